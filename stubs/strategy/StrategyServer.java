// Stand-in for the strategy server: answers the SDK's strategy request on loopback from a data file of ad positions.
package strategy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * POST (any path): the strategy request; "adpid" names the positions (comma-separated). Each position
 * in the data answers with its entry, any other with resCode {@link #POSITION_NOT_FOUND}.
 * GET (any path): 200, with a 1x1 PNG for paths ending in ".png" (for creatives and tracking URLs).
 * In the data, "{base}" stands for this server's base URL.
 */
public class StrategyServer {
    public static final String DEFAULT_DATA = "strategy/positions.json";
    public static final String POSITION_NOT_FOUND = "3001";

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private final JSONObject positions;
    private HttpServer server;

    /** The positions of the default data file ({@value #DEFAULT_DATA} on the class path). */
    public StrategyServer() {
        this(readResource(DEFAULT_DATA));
    }

    /** @param positionsJson an object: position id to its entry (interval, resCode, adorder). */
    public StrategyServer(String positionsJson) {
        try {
            positions = new JSONObject(positionsJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds or replaces one position. */
    public synchronized StrategyServer putPosition(String positionId, String entryJson) {
        try {
            positions.put(positionId, new JSONObject(entryJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Starts on 127.0.0.1 at a free port. */
    public StrategyServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL, ending in "/"; the strategy request may go to any path under it. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void shutdown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = answer(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            body = exchange.getRequestURI().getPath().endsWith(".png") ? PNG : new byte[0];
            type = body.length > 0 ? "image/png" : "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String request) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject params = new JSONObject(request);
            JSONObject data = new JSONObject();
            data.put("requestId", params.optString("requestId"));
            for (String id : params.optString("adpid").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                JSONObject entry = positions.optJSONObject(id);
                if (entry == null) {
                    entry = new JSONObject().put("resCode", POSITION_NOT_FOUND).put("resMsg", "position not found");
                }
                data.put(id, new JSONObject(entry.toString().replace("{base}", getUrl())));
            }
            answer.put("result", 1).put("code", 0).put("msg", "").put("data", data);
        } catch (JSONException e) {
            try {
                answer.put("result", 0).put("code", 2000).put("msg", "bad request");
            } catch (JSONException ignored) {
            }
        }
        try {
            answer.put("logId", UUID.randomUUID().toString());
        } catch (JSONException ignored) {
        }
        return answer.toString();
    }

    private static String readResource(String name) {
        try (InputStream in = StrategyServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("no " + name + " on the class path");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
