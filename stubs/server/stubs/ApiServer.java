/*
 * Stand-in for the sports API server that the app talks to, which can't be had here. It serves
 * the data files under stubs/data and computes every answer from the request's path and query.
 * The app keeps its hosts: the JVM's http.proxyHost/http.proxyPort and a jdk.net.hosts.file bring
 * all of them to this one server on 127.0.0.1:80.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
  static final Path STUBS = Paths.get(System.getProperty("stubs.dir", "stubs"));
  private static final Pattern STORY = Pattern.compile("/api/news/(\\d+)\\.json");
  private static final Pattern PROVIDERS = Pattern.compile("/api/providers/([^/]+)\\.json");
  private static final Pattern TEAM_LOGO = Pattern.compile("/images/teams/80x80/(\\d+)\\.gif");
  private static final Pattern STATION_LOGO = Pattern.compile("/images/stations/(\\d+)_(c|sm)\\.gif");

  /** Game and story times are offsets in minutes from the moment the server starts. */
  private final long m_now = System.currentTimeMillis();
  private final JSONObject m_teams;
  private final JSONArray m_games, m_events, m_news, m_providers;
  private HttpServer m_server;

  /** Every request's URI, in arrival order. */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  /** Alert subscriptions by device token, as the last register request gave them. */
  public final Map<String, JSONArray> alerts = new ConcurrentHashMap<>();
  /** Google TV receivers by account hash: receiver id to name. */
  public final Map<String, Map<String, String>> receivers = new ConcurrentHashMap<>();
  /** Tune commands sent to Google TV receivers: "receiverID callSign channel". */
  public final List<String> sentCommands = new CopyOnWriteArrayList<>();

  public ApiServer() throws IOException, JSONException {
    m_teams = new JSONObject(read(Paths.get("src/main/res/raw/teams_by_id.json")));
    m_games = new JSONArray(read(STUBS.resolve("data/games.json")));
    m_events = new JSONArray(read(STUBS.resolve("data/events.json")));
    m_news = new JSONArray(read(STUBS.resolve("data/news.json")));
    m_providers = new JSONArray(read(STUBS.resolve("data/providers.json")));
  }

  public static ApiServer start() throws IOException, JSONException {
    ApiServer api = new ApiServer();
    api.m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    api.m_server.createContext("/", api::handle);
    api.m_server.start();
    return api;
  }

  public void stop() {
    m_server.stop(0);
  }

  private static String read(Path path) throws IOException {
    return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
  }

  private void handle(HttpExchange exchange) throws IOException {
    requests.add(exchange.getRequestURI().toString());
    String path = exchange.getRequestURI().getPath();
    Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
    try {
      Matcher m;
      if ((m = TEAM_LOGO.matcher(path)).matches())
        sendFile(exchange, STUBS.resolve("images/team_" + m.group(1) + ".png"));
      else if ((m = STATION_LOGO.matcher(path)).matches())
        sendFile(exchange, STUBS.resolve("images/station_" + m.group(1) + ".png"));
      else if ((m = STORY.matcher(path)).matches())
        send(exchange, 200, story(Integer.parseInt(m.group(1))));
      else if ((m = PROVIDERS.matcher(path)).matches()) {
        JSONArray providers = providers(m.group(1));
        send(exchange, providers.length() == 0 ? 404 : 200, providers);
      } else if (path.equals("/api/games.json"))
        send(exchange, 200, games(query));
      else if (path.equals("/api/headlines.json"))
        send(exchange, 200, headlines(query));
      else if (path.equals("/api/events.json"))
        send(exchange, 200, events(first(query, "gameID")));
      else if (path.equals("/api/news.json"))
        send(exchange, 200, news(query));
      else if (path.equals("/api/stations.json"))
        send(exchange, 200, provider(first(query, "providerID")).optJSONArray("stations"));
      else if (path.equals("/api/alerts") && query.containsKey("register")) {
        String status = first(query, "status");
        alerts.put(first(query, "deviceToken"), status == null ? new JSONArray() : new JSONArray(status));
        send(exchange, 200, new JSONArray());
      } else if (path.startsWith("/api/broadcastreceivers"))
        send(exchange, 200, broadcastReceivers(query));
      else
        send(exchange, 404, null);
    } catch (Exception e) {
      reply(exchange, 500, new byte[0]);
    }
  }

  private static Map<String, List<String>> parse(String rawQuery) {
    Map<String, List<String>> query = new LinkedHashMap<>();
    if (rawQuery == null)
      return query;
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
    return query;
  }

  private static String first(Map<String, List<String>> query, String key) {
    return query.containsKey(key) ? query.get(key).get(0) : null;
  }

  private static void send(HttpExchange exchange, int code, JSONArray results) throws IOException, JSONException {
    byte[] body = results == null ? new byte[0]
        : new JSONObject().put("results", results).toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    reply(exchange, code, body);
  }

  private static void sendFile(HttpExchange exchange, Path file) throws IOException {
    if (!Files.exists(file)) {
      reply(exchange, 404, new byte[0]);
      return;
    }
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    reply(exchange, 200, Files.readAllBytes(file));
  }

  private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private String at(JSONObject item, String offsetKey) {
    return Long.toString(m_now + item.optLong(offsetKey) * 60000L);
  }

  private JSONObject provider(String providerID) throws JSONException {
    for (int i = 0; i < m_providers.length(); i++)
      if (m_providers.getJSONObject(i).getString("providerID").equals(providerID))
        return m_providers.getJSONObject(i);
    return new JSONObject().put("stations", new JSONArray());
  }

  /** A game as the app reads it; airings are those of its stations that the provider carries. */
  private JSONObject game(JSONObject raw, String providerID) throws JSONException {
    JSONObject game = new JSONObject();
    for (String key : new String[] {"gameID", "sport", "location", "timeLeft", "pointsLevel", "rationale",
        "headline", "newsStoryID", "team1Ranking", "team2Ranking", "team1Score", "team2Score"})
      if (raw.has(key))
        game.put(key, raw.get(key));
    for (String team : new String[] {"team1", "team2"}) {
      if (!raw.has(team + "ID"))
        continue;
      JSONObject info = m_teams.getJSONObject(raw.get(team + "ID").toString());
      game.put(team + "ID", info.getInt("teamID")).put(team + "City", info.getString("city"))
          .put(team + "Name", info.getString("name"))
          .put(team + "Initials", info.getString("city").replace(" ", "").substring(0, 3).toUpperCase());
    }
    game.put("time", at(raw, "start")).put("date", at(raw, "start"));
    if (raw.has("headline"))
      game.put("headlineDate", at(raw, "headlineAt"));
    if (providerID != null) {
      JSONArray airings = new JSONArray();
      JSONArray stations = provider(providerID).getJSONArray("stations");
      for (int s = 0; s < stations.length(); s++)
        for (int c = 0; c < raw.getJSONArray("stations").length(); c++)
          if (stations.getJSONObject(s).getString("callSign").equals(raw.getJSONArray("stations").get(c))) {
            JSONObject airing = new JSONObject(stations.getJSONObject(s).toString());
            airing.remove("name");
            airings.put(airing);
          }
      game.put("airings", airings);
    }
    return game;
  }

  private List<JSONObject> allGames(String providerID) throws JSONException {
    List<JSONObject> games = new ArrayList<>();
    for (int i = 0; i < m_games.length(); i++)
      games.add(game(m_games.getJSONObject(i), providerID));
    games.sort(Comparator.comparingLong(g -> Long.parseLong(g.optString("time"))));
    return games;
  }

  private JSONArray games(Map<String, List<String>> query) throws JSONException {
    List<JSONObject> games = new ArrayList<>();
    String gameID = first(query, "gameID"), teamID = first(query, "teamID");
    for (JSONObject game : allGames(first(query, "providerID"))) {
      if (gameID != null && !game.get("gameID").toString().equals(gameID))
        continue;
      if (teamID != null && !teamID.equals(game.opt("team1ID") + "") && !teamID.equals(game.opt("team2ID") + ""))
        continue;
      if (query.containsKey("showJustTelevisedGames") && game.optJSONArray("airings").length() == 0)
        continue;
      games.add(game);
    }
    if (query.containsKey("nearbyCount")) {
      int count = Integer.parseInt(first(query, "nearbyCount"));
      List<JSONObject> nearest = new ArrayList<>(games);
      nearest.sort(Comparator.comparingLong(g -> Math.abs(Long.parseLong(g.optString("time")) - m_now)));
      games.retainAll(nearest.subList(0, Math.min(count, nearest.size())));
    }
    return new JSONArray(games);
  }

  private JSONArray headlines(Map<String, List<String>> query) throws JSONException {
    List<String> sports = query.getOrDefault("sport", Collections.emptyList());
    List<String> teams = query.getOrDefault("teamID", Collections.emptyList());
    List<JSONObject> started = new ArrayList<>(), coming = new ArrayList<>();
    for (JSONObject game : allGames(first(query, "providerID"))) {
      boolean wanted = sports.contains(game.getString("sport"))
          || teams.contains(game.opt("team1ID") + "") || teams.contains(game.opt("team2ID") + "");
      if (wanted && game.has("headline"))
        (game.has("timeLeft") ? started : coming).add(game);
    }
    started.addAll(coming);
    return new JSONArray(started);
  }

  private JSONArray events(String gameID) throws JSONException {
    JSONArray events = new JSONArray();
    for (int i = 0; i < m_events.length(); i++) {
      JSONObject event = new JSONObject(m_events.getJSONObject(i).toString());
      if (event.remove("gameID").toString().equals(gameID))
        events.put(event);
    }
    return events;
  }

  private JSONObject storyItem(JSONObject raw) throws JSONException {
    return new JSONObject().put("newsStoryID", raw.getInt("newsStoryID")).put("title", raw.getString("title"))
        .put("sport", raw.getString("sport")).put("date", at(raw, "at"))
        .putOpt("pointsLevel", raw.optString("pointsLevel", null));
  }

  private JSONArray news(Map<String, List<String>> query) throws JSONException {
    List<String> teams = query.getOrDefault("teamID", Collections.emptyList());
    String sport = first(query, "sport");
    List<JSONObject> stories = new ArrayList<>();
    for (int i = 0; i < m_news.length(); i++) {
      JSONObject raw = m_news.getJSONObject(i);
      boolean teamMatch = false;
      for (int t = 0; t < raw.getJSONArray("teamIDs").length(); t++)
        teamMatch |= teams.contains(raw.getJSONArray("teamIDs").get(t).toString());
      if ((teams.isEmpty() || teamMatch) && (sport == null || sport.equals(raw.getString("sport"))))
        stories.add(raw);
    }
    stories.sort(Comparator.comparingLong(s -> -s.optLong("at")));
    JSONArray results = new JSONArray();
    for (JSONObject raw : stories)
      results.put(storyItem(raw));
    return results;
  }

  private JSONArray story(int newsStoryID) throws JSONException {
    JSONArray results = new JSONArray();
    for (int i = 0; i < m_news.length(); i++)
      if (m_news.getJSONObject(i).getInt("newsStoryID") == newsStoryID)
        results.put(storyItem(m_news.getJSONObject(i)).put("body", m_news.getJSONObject(i).getString("body")));
    return results;
  }

  private JSONArray providers(String postalCode) throws JSONException {
    JSONArray results = new JSONArray();
    for (int i = 0; i < m_providers.length(); i++) {
      JSONObject provider = m_providers.getJSONObject(i);
      for (int c = 0; c < provider.getJSONArray("postalCodes").length(); c++)
        if (provider.getJSONArray("postalCodes").get(c).equals(postalCode))
          results.put(new JSONObject().put("providerID", provider.get("providerID")).put("name", provider.get("name"))
              .put("device", provider.get("device")).put("community", provider.get("community")));
    }
    return results;
  }

  private JSONArray broadcastReceivers(Map<String, List<String>> query) throws JSONException {
    Map<String, String> account = receivers.computeIfAbsent(String.valueOf(first(query, "hash")), h -> new ConcurrentHashMap<>());
    JSONArray results = new JSONArray();
    if (query.containsKey("add"))
      account.put(first(query, "deviceID"), first(query, "name"));
    else if (query.containsKey("delete"))
      account.remove(first(query, "deviceID"));
    else if (query.containsKey("send") && account.containsKey(first(query, "broadcastReceiverID")))
      sentCommands.add(first(query, "broadcastReceiverID") + " " + first(query, "callSign") + " " + first(query, "channel"));
    else if (query.containsKey("list"))
      for (Map.Entry<String, String> receiver : account.entrySet())
        results.put(new JSONObject().put("broadcastReceiverID", receiver.getKey()).put("name", receiver.getValue()));
    return results;
  }
}
