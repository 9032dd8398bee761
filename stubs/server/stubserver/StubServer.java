/*
 * Stand-in for the app's server, which can't be had here. It answers the app's three requests
 * (branding, data, images) on 127.0.0.1 from a JSON data file (stubs/server/sample-data.json, or
 * data a test hands in) and an image folder (stubs/server/images). Started in-process by the tests
 * and by the start (AppStart).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    public static final File SAMPLE_DATA = new File("stubs/server/sample-data.json");
    public static final File IMAGES = new File("stubs/server/images");

    private final HttpServer http;
    private final File images;
    private volatile JSONObject data;

    public StubServer(int port, JSONObject data, File images) throws IOException {
        this.data = data;
        this.images = images;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/branding", exchange -> answer(exchange, this::branding));
        http.createContext("/api/data", exchange -> answer(exchange, this::entries));
        http.createContext("/images", this::image);
        http.start();
    }

    public static JSONObject readSampleData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8));
    }

    /** Tests change the data between syncs. */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public void stop() {
        http.stop(0);
    }

    private interface Answer {
        JSONObject answer(Map<String, String> query) throws Exception;
    }

    private void answer(HttpExchange exchange, Answer answer) throws IOException {
        try {
            send(exchange, 200, answer.answer(query(exchange)).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"MandantId": id, "Branding": {"Content": {...}}}; MandantId 0 for an unknown code. */
    private JSONObject branding(Map<String, String> query) throws JSONException {
        JSONObject mandant = mandantFor(query.get("code"));
        JSONObject result = new JSONObject();
        result.put("MandantId", mandant == null ? 0 : mandant.getInt("Id"));
        if (mandant != null) {
            result.put("Branding", new JSONObject().put("Content", mandant.getJSONObject("Branding")));
        }
        return result;
    }

    /**
     * {"MandantId": id, "Entries": [...], "Deleted": [...]}: the mandant's entries and the shared
     * offers changed after lastUpdate, and the ids deleted after it.
     */
    private JSONObject entries(Map<String, String> query) throws Exception {
        JSONObject mandant = mandantFor(query.get("code"));
        int mandantId = mandant == null ? 0 : mandant.getInt("Id");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        long since = format.parse(query.get("lastUpdate")).getTime();

        JSONArray entries = new JSONArray();
        JSONArray deleted = new JSONArray();
        if (mandant != null) {
            JSONArray all = data.getJSONArray("entries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject entry = all.getJSONObject(i);
                if (belongsTo(entry, mandantId) && millis(entry.getString("LastUpdate")) > since) {
                    JSONObject sent = new JSONObject(entry.toString());
                    sent.remove("Mandant");
                    entries.put(sent);
                }
            }
            JSONArray gone = data.getJSONArray("deleted");
            for (int i = 0; i < gone.length(); i++) {
                JSONObject entry = gone.getJSONObject(i);
                if (belongsTo(entry, mandantId) && millis(entry.getString("Deleted")) > since) {
                    deleted.put(entry.getLong("Id"));
                }
            }
        }
        return new JSONObject().put("MandantId", mandantId).put("Entries", entries).put("Deleted", deleted);
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/images".length());
        File file = new File(images, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private JSONObject mandantFor(String code) throws JSONException {
        JSONArray mandants = data.getJSONArray("mandants");
        for (int i = 0; i < mandants.length(); i++) {
            if (mandants.getJSONObject(i).getString("Code").equals(code)) {
                return mandants.getJSONObject(i);
            }
        }
        return null;
    }

    /** Offers (Infotyp "Angebot") and entries without a Mandant belong to every mandant. */
    private static boolean belongsTo(JSONObject entry, int mandantId) {
        return "Angebot".equals(entry.optString("Infotyp")) || entry.optInt("Mandant", mandantId) == mandantId;
    }

    /** "/Date(milliseconds)/" as the app reads it. */
    private static long millis(String date) {
        return Long.parseLong(date.replace("/Date(", "").replace(")/", ""));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
