/*
 * Plain stand-in for a TiVo on the home network, which can't be had here. It announces itself
 * over multicast DNS on 127.0.0.1 and takes telnet lines (SETCH n) on 127.0.0.1:31339,
 * remembering each.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class Tivo {
  private final ServerSocket m_server;
  private JmDNS m_jmdns;
  /** The lines received, in order. */
  public final List<String> lines = new CopyOnWriteArrayList<>();

  private Tivo() throws IOException {
    m_server = new ServerSocket(31339, 5, InetAddress.getByName("127.0.0.1"));
  }

  public static Tivo start() throws IOException {
    Tivo tivo = new Tivo();
    Thread accept = new Thread(tivo::serve, "tivo");
    accept.setDaemon(true);
    accept.start();
    return tivo;
  }

  /** Announces "_tivo-device._tcp.local." with its platformName. */
  public void announce() throws IOException {
    m_jmdns = JmDNS.create(InetAddress.getByName("127.0.0.1"));
    m_jmdns.registerService(ServiceInfo.create("_tivo-device._tcp.local.", "Living Room", 31339, 0, 0,
        Collections.singletonMap("platformName", "TiVo Stand-in")));
  }

  public void stop() throws IOException {
    m_server.close();
    if (m_jmdns != null)
      m_jmdns.close();
  }

  private void serve() {
    while (!m_server.isClosed()) {
      try (Socket client = m_server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // Lines are only recorded and nothing is written back, unlike a TiVo, which answers a
        // channel change with a CH_STATUS or CH_FAILED line.
        for (String line; (line = in.readLine()) != null;)
          lines.add(line);
      } catch (IOException e) {
        // The connection ended; take the next.
      }
    }
  }
}
