/*
 * Stand-in for the game's web servers (scores.example, blipstar.example, and www.rumblex.com of
 * the MIDP 1 build), which are not rebuilt: one small HTTP server that answers the URLs the game
 * names from what it was sent: score upload, online top scores and the portal's login. The game's
 * URLs stay as written; the JVM that runs the MIDlet points its HTTP proxy setting
 * (http.proxyHost, http.proxyPort) at this server on 127.0.0.1, so requests arrive with the full URL.
 *
 *   java -cp target/test-classes StubServer [port]      (default port 8089)
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StubServer implements HttpHandler {

    /** Scores kept for each game id, as name and score pairs. */
    final Map<String, List<String[]>> scores = new HashMap<String, List<String[]>>();

    /** Registered users: user name to password, and sub id to user name. */
    final Map<String, String> passwords = new HashMap<String, String>();

    final Map<String, String> subIds = new HashMap<String, String>();

    public static HttpServer start(final int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StubServer());
        server.start();
        return server;
    }

    public static void main(final String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on 127.0.0.1");
    }

    public synchronized void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> form = readForm(exchange.getRequestBody());
        String reply = null;
        if (path.equalsIgnoreCase("/Phone/submitscore.asp")) {
            final String name = subIds.get(form.get("subid"));
            keepScore(form.get("gameID"), name != null ? name : form.get("subid"), form.get("score"));
            reply = "OK\n";
        } else if (path.equals("/scores/submit")) {
            keepScore(form.get("gameID"), form.get("name"), form.get("score"));
            reply = "OK\n";
        } else if (path.equalsIgnoreCase("/Phone/topscores.asp")) {
            reply = topScores(form.get("gameID"));
        } else if (path.equalsIgnoreCase("/Phone/login.asp")) {
            reply = login(form.get("user"), form.get("password"));
            if (reply == null) {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            final byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * A new user name is registered with the password given; a known one must give its password.
     * The answer is the "<sub id>, <hash>" line, or null for a refusal.
     */
    private String login(final String user, final String password) {
        if (user == null || user.trim().length() == 0 || password == null) {
            return null;
        }
        if (!passwords.containsKey(user)) {
            passwords.put(user, password);
            subIds.put(String.valueOf(1000 + subIds.size()), user);
        } else if (!passwords.get(user).equals(password)) {
            return null;
        }
        for (final Map.Entry<String, String> entry : subIds.entrySet()) {
            if (entry.getValue().equals(user)) {
                return entry.getKey() + ", " + Integer.toHexString((entry.getKey() + user).hashCode()) + "\n";
            }
        }
        return null;
    }

    private void keepScore(final String gameId, final String name, final String score) {
        List<String[]> kept = scores.get(gameId);
        if (kept == null) {
            kept = new ArrayList<String[]>();
            scores.put(gameId, kept);
        }
        kept.add(new String[] {name, String.valueOf(Integer.parseInt(score.trim()))});
    }

    /** The five best, one value a line: name, score; empty lines where fewer were kept. */
    private String topScores(final String gameId) {
        final List<String[]> best = new ArrayList<String[]>();
        if (scores.containsKey(gameId)) {
            best.addAll(scores.get(gameId));
        }
        best.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        final StringBuilder text = new StringBuilder();
        for (int row = 0; row < 5; row++) {
            text.append(row < best.size() ? best.get(row)[0] + "\n" + best.get(row)[1] + "\n" : "\n\n");
        }
        return text.toString();
    }

    static Map<String, String> readForm(final InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        final Map<String, String> form = new HashMap<String, String>();
        for (final String pair : bytes.toString("UTF-8").split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
