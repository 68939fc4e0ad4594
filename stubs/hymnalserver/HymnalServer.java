package hymnalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server, written from the app's calls alone. POST
 * /app/system-comment/save keeps a comment whose JSON has an app, a type and a non-blank message,
 * answering {"success": true}, and refuses any other body with {"success": false}; kept comments
 * are printed and held for comments(). Every GET serves the file at that path under the folder,
 * or 404.
 */
public class HymnalServer {

    private final HttpServer server;
    private final File folder;
    private final List<JSONObject> comments = new ArrayList<>();

    public HymnalServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/system-comment/save", this::saveComment);
        server.createContext("/", this::serveFile);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<JSONObject> comments() {
        return new ArrayList<>(comments);
    }

    public void stop() {
        server.stop(0);
    }

    private void saveComment(HttpExchange exchange) throws IOException {
        boolean kept = false;
        if (exchange.getRequestMethod().equals("POST")) {
            try {
                JSONObject comment = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (comment.has("app") && comment.has("type") && !comment.optString("message").trim().isEmpty()) {
                    synchronized (this) {
                        comments.add(comment);
                    }
                    System.out.println("kept comment: " + comment);
                    kept = true;
                }
            } catch (Exception e) {
                System.out.println("refused comment: " + e.getMessage());
            }
        }
        byte[] answer = ("{\"success\": " + kept + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, answer);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (exchange.getRequestMethod().equals("GET") && file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** Arguments: the port, and the folder whose files GET serves. */
    public static void main(String[] args) throws IOException {
        HymnalServer server = new HymnalServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("hymnal server on http://127.0.0.1:" + server.getPort() + "/ serving " + args[1]);
    }
}
