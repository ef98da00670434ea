// Stand-in game server for the music quiz: the real quiz game server can't be had, so this small
// local server answers the app's requests in-process, on the loopback address only. The questions come from
// its data file (stubs/gameserver/questions.json); every image is the placeholder.png beside it.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import loveplayer.ads.crypto.Codec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
  public static final String DEFAULT_DATA = "stubs/gameserver/questions.json";

  private final int requestedPort;
  private final JSONObject data;
  private final byte[] image;
  private final Set<String> imageNames = new HashSet<>();
  private HttpServer server;

  /** Uses the default data file, relative to the working directory (the project root). */
  public GameServer(int port) throws IOException {
    this(port, DEFAULT_DATA);
  }

  /** port 0 picks a free port; the placeholder image is read from the data file's directory. */
  public GameServer(int port, String dataPath) throws IOException {
    File file = new File(dataPath);
    requestedPort = port;
    image = Files.readAllBytes(new File(file.getAbsoluteFile().getParentFile(), "placeholder.png").toPath());
    try {
      data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      JSONArray cats = data.getJSONArray("categories");
      for (int i = 0; i < cats.length(); i++) {
        JSONArray qs = cats.getJSONObject(i).getJSONArray("questions");
        for (int j = 0; j < qs.length(); j++) {
          String img = qs.getJSONObject(j).optString("img", "");
          if (!img.isEmpty()) imageNames.add(img);
        }
      }
    } catch (JSONException e) {
      throw new IOException("bad data file " + dataPath, e);
    }
  }

  public GameServer start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
    server.createContext("/api", this::handleApi);
    server.createContext("/images/", this::handleImage);
    server.start();
    return this;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String url() {
    return "http://localhost:" + getPort() + "/api";
  }

  public void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  private void handleApi(HttpExchange ex) throws IOException {
    String encoded = "";
    try {
      JSONObject req = new JSONObject(Codec.decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim()));
      JSONObject inner = answer(req.optString("action"), req.optString("cat"));
      if (inner != null) encoded = Codec.encode(inner.toString());
    } catch (Exception e) {
      encoded = ""; // undecodable body: empty data means failure to the app
    }
    byte[] body = ("{\"data\":" + JSONObject.quote(encoded) + "}").getBytes(StandardCharsets.UTF_8);
    send(ex, 200, "application/json; charset=utf-8", body);
  }

  /** The inner reply for an action, or null if the action or category is unknown. */
  private JSONObject answer(String action, String catName) throws Exception {
    JSONArray cats = data.getJSONArray("categories");
    if ("category".equals(action)) {
      JSONArray list = new JSONArray();
      for (int i = 0; i < cats.length(); i++) {
        JSONObject c = cats.getJSONObject(i);
        list.put(new JSONObject().put("cat", c.getString("cat")).put("title", c.getString("title"))
            .put("type", c.getInt("type")).put("ver", c.getInt("ver")));
      }
      return new JSONObject().put("ver", data.getInt("version")).put("data_list", list);
    }
    if ("view_list".equals(action)) {
      for (int i = 0; i < cats.length(); i++) {
        JSONObject c = cats.getJSONObject(i);
        if (c.getString("cat").equals(catName)) {
          JSONObject list = new JSONObject()
              .put("sub_url", "http://localhost:" + getPort() + "/images")
              .put("list_question", c.getJSONArray("questions"));
          return new JSONObject().put("data_list", list);
        }
      }
    }
    return null;
  }

  private void handleImage(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring("/images/".length());
    if (imageNames.contains(name)) {
      send(ex, 200, "image/png", image);
    } else {
      send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
    return buf.toByteArray();
  }

  /** Starts on port 8765 (or args[0]) with the default data file and keeps running. */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    GameServer gs = new GameServer(port).start();
    System.out.println("Stand-in game server running at " + gs.url());
  }
}
