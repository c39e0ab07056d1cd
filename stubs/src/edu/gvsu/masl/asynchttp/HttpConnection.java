/*
 * Stand-in for the asynchronous HTTP helper library that the app was built with, which can't be
 * had here: a GET on its own thread that reports to the caller's Handler.
 */
package edu.gvsu.masl.asynchttp;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection implements Runnable {

  public static final int DID_START = 0;
  public static final int DID_ERROR = 1;
  public static final int DID_SUCCEED = 2;
  /** The server answered 404: it has nothing for the request. */
  public static final int DID_NOT_FIND = 3;

  /** Asks for an empty result list without a request. */
  private static final String EMPTY_JSON_ARRAY_REQUEST = "url_empty_json_array_request";

  private final Handler m_handler;
  private String m_url;

  public HttpConnection() {
    this(null);
  }

  public HttpConnection(Handler handler) {
    m_handler = handler;
  }

  public void get(String url) {
    m_url = url;
    // Each request gets its own thread here; the library queues it in its ConnectionManager, which
    // runs only a limited number at once.
    new Thread(this).start();
  }

  @Override
  public void run() {
    reply(DID_START, null);
    if (m_url.startsWith(EMPTY_JSON_ARRAY_REQUEST)) {
      reply(DID_SUCCEED, "{\"results\":[]}");
      return;
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
      try {
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
          reply(DID_NOT_FIND, null);
          return;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;)
          body.write(buffer, 0, n);
        reply(DID_SUCCEED, body.toString("UTF-8"));
      } finally {
        connection.disconnect();
      }
    } catch (Exception e) {
      reply(DID_ERROR, e);
    }
  }

  private void reply(int what, Object obj) {
    if (m_handler != null)
      m_handler.sendMessage(Message.obtain(m_handler, what, obj));
  }
}
