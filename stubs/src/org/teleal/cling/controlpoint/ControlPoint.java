/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.controlpoint;

import android.net.wifi.WifiManager;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ControlPoint {
  private static final String SSDP_ADDRESS = "239.255.255.250";
  private static final int SSDP_PORT = 1900;
  private static final int SEARCH_MILLIS = 4000;
  private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");

  private final AndroidUpnpServiceConfiguration m_configuration;
  private final Registry m_registry;
  private volatile boolean m_shutdown;

  public ControlPoint(AndroidUpnpServiceConfiguration configuration, Registry registry) {
    m_configuration = configuration;
    m_registry = registry;
  }

  /** Sends an SSDP M-SEARCH and reports each device that answers, on a background thread. */
  public void search(final UpnpHeader header) {
    // Each search listens on its own thread for SEARCH_MILLIS, four seconds, and then stops; in
    // the library, answers arrive through the service's router for as long as it runs.
    new Thread() {
      @Override
      public void run() {
        WifiManager.MulticastLock lock = m_configuration.createMulticastLock();
        lock.acquire();
        try {
          MulticastSocket socket = new MulticastSocket();
          try {
            NetworkInterface networkInterface = m_configuration.getNetworkInterface();
            if (networkInterface != null)
              socket.setNetworkInterface(networkInterface);
            socket.setSoTimeout(250);
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + header.getString() + "\r\n\r\n").getBytes("UTF-8");
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT));
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[2048];
            while (!m_shutdown && System.currentTimeMillis() < end) {
              DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
              try {
                socket.receive(answer);
              } catch (SocketTimeoutException e) {
                continue;
              }
              Matcher location = LOCATION.matcher(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
              if (location.find() && !m_registry.hasLocation(location.group(1)))
                describe(new URL(location.group(1)));
            }
          } finally {
            socket.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          lock.release();
        }
      }
    }.start();
  }

  /** Ends a search that is still listening, as the service's shutdown does. */
  public void shutdown() {
    m_shutdown = true;
  }

  private void describe(URL location) {
    try {
      // Only remoteDeviceAdded follows from here; remoteDeviceDiscoveryStarted is never called,
      // though the library calls it before fetching a description.
      InputStream in = location.openStream();
      Document description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      in.close();
      String base = text(description, "URLBase");
      m_registry.addRemoteDevice(location.toString(), new RemoteDevice(text(description, "friendlyName"),
          text(description, "modelDescription"), base != null ? new URL(base) : new URL(location, "/")));
    } catch (Exception e) {
      // A description that fails is only printed; the library tells the listeners through
      // remoteDeviceDiscoveryFailed.
      e.printStackTrace();
    }
  }

  private static String text(Document document, String tag) {
    NodeList nodes = document.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }
}
