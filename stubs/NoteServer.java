/*
 * Stand-in for cnote's web server (notebook.example), which cannot be had here: the five
 * endpoints that log, reg and panel call, answering from accounts and notes kept in memory.
 * Run: java stubs/NoteServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class NoteServer {
    /** The longest note, in characters, that an account may keep. */
    public static final int LIMIT = 20000;
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, String> notes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public NoteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve("/appsign.php", f -> {
            if (passwords.putIfAbsent(f.get("e"), f.get("p")) != null) return "0";
            notes.put(f.get("e"), "\n");
            return "1";
        });
        serve("/applogin.php", f -> loggedIn(f) ? "1" : "0");
        Function<Map<String, String>, String> note = f -> loggedIn(f) ? notes.get(f.get("e")) : "";
        serve("/apprefresh.php", note);
        serve("/apprefresh2.php", note);
        serve("/appsave.php", f -> {
            if (!loggedIn(f) || !f.containsKey("txt")) return "2";
            if (f.get("txt").length() > LIMIT) return "0";
            notes.put(f.get("e"), f.get("txt"));
            return "1";
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private boolean loggedIn(Map<String, String> form) {
        return form.containsKey("e") && passwords.containsKey(form.get("e"))
                && passwords.get(form.get("e")).equals(form.get("p"));
    }

    /** Answers a path with what the endpoint makes of the request's form: the query, or a POST's body. */
    private void serve(String path, Function<Map<String, String>, String> endpoint) {
        server.createContext(path, exchange -> {
            String answer;
            try {
                answer = endpoint.apply(form(exchange));
            } catch (IllegalArgumentException | NullPointerException malformed) {
                answer = "2";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String encoded = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        new NoteServer(Integer.parseInt(args[0]));
        System.out.println("cnote's server stand-in on 127.0.0.1:" + args[0]);
    }
}
