/*
 * Plain stand-in for a DIRECTV receiver on the home network, which can't be had here. It answers
 * the UPnP search on the loopback interface, serves its description, and takes /tv/tune on
 * 127.0.0.1:8080, remembering each channel.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DirectvReceiver {
  private static final String DESCRIPTION = "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
      + "<URLBase>http://127.0.0.1:8080</URLBase><device><friendlyName>DIRECTV Stand-in</friendlyName>"
      + "<modelDescription>DIRECTV HR34 (stand-in)</modelDescription></device></root>";

  private final HttpServer m_http;
  private final MulticastSocket m_ssdp;
  /** The channels tuned, in order. */
  public final List<String> tuned = new CopyOnWriteArrayList<>();
  /** The status code /tv/tune answers with. */
  public volatile int statusCode = 200;

  private DirectvReceiver() throws IOException {
    m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
    m_http.createContext("/tv/tune", exchange -> {
      String query = String.valueOf(exchange.getRequestURI().getQuery());
      String major = query.replaceAll(".*major=([^&]*).*", "$1");
      if (statusCode == 200)
        tuned.add(major);
      reply(exchange, "{\"status\":{\"code\":" + statusCode + ",\"query\":\"/tv/tune?major=" + major + "\"}}");
    });
    m_http.createContext("/description.xml", exchange -> reply(exchange, DESCRIPTION));
    m_ssdp = new MulticastSocket(1900);
    NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
    m_ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 1900), loopback);
  }

  public static DirectvReceiver start() throws IOException {
    DirectvReceiver receiver = new DirectvReceiver();
    receiver.m_http.start();
    Thread ssdp = new Thread(receiver::answerSearches, "directv-ssdp");
    ssdp.setDaemon(true);
    ssdp.start();
    return receiver;
  }

  public void stop() {
    m_http.stop(0);
    m_ssdp.close();
  }

  private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void answerSearches() {
    byte[] buffer = new byte[2048];
    while (!m_ssdp.isClosed()) {
      try {
        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
        m_ssdp.receive(request);
        // Every M-SEARCH gets the same rootdevice answer, whatever its ST header asks for, unlike
        // a UPnP device, which answers only searches whose target it matches.
        if (!new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH"))
          continue;
        // The answer lacks the EXT and SERVER headers that the UPnP device architecture requires
        // in a search response.
        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
            + "USN: uuid:directv-stand-in::upnp:rootdevice\r\nLOCATION: http://127.0.0.1:8080/description.xml\r\n\r\n")
            .getBytes(StandardCharsets.UTF_8);
        m_ssdp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
      } catch (IOException e) {
        return;
      }
    }
  }
}
