/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class AndroidUpnpServiceConfiguration {
  private final WifiManager m_wifiManager;

  public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
    m_wifiManager = wifiManager;
  }

  /** The interface that holds the Wi-Fi address, where the search is sent. */
  public NetworkInterface getNetworkInterface() throws Exception {
    int ip = m_wifiManager.getConnectionInfo().getIpAddress();
    byte[] address = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
    return NetworkInterface.getByInetAddress(InetAddress.getByAddress(address));
  }

  public WifiManager.MulticastLock createMulticastLock() {
    return m_wifiManager.createMulticastLock("cling");
  }
}
