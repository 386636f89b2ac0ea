// Stand-in for the game API server: serves GameApi's four endpoints from a data file of games,
// records play-time and reward reports, and serves the files of a folder (web-game zips).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    // Each recorded report's parameters plus "type" ("playtime" or "reward").
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Long> sessionTimes = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final File filesDir;
    private final JsonArray games;

    public static ApiServer start(int port, File dataFile, File filesDir) throws IOException {
        ApiServer server = new ApiServer(port, dataFile, filesDir);
        server.http.start();
        return server;
    }

    private ApiServer(int port, File dataFile, File filesDir) throws IOException {
        this.filesDir = filesDir.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // "{base}" in the data file stands for this server's own base URL.
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        games = gson.fromJson(text.replace("{base}", baseUrl()), JsonArray.class);
        http.createContext("/games/list", ex -> {
            int maxId = Integer.parseInt(params(ex).get("maxId"));
            JsonArray list = new JsonArray();
            for (JsonElement game : games) {
                if (game.getAsJsonObject().get("id").getAsInt() > maxId) list.add(game);
            }
            send(ex, 200, 0, "ok", list);
        });
        http.createContext("/games/info", ex -> {
            int id = Integer.parseInt(params(ex).get("id"));
            for (JsonElement game : games) {
                if (game.getAsJsonObject().get("id").getAsInt() == id) {
                    send(ex, 200, 0, "ok", game);
                    return;
                }
            }
            send(ex, 404, 404, "no such game", JsonNull.INSTANCE);
        });
        http.createContext("/games/playtime", ex -> {
            Map<String, String> p = record(ex, "playtime");
            // playTime is the session's elapsed seconds so far, so its largest value is the total.
            long total = sessionTimes.merge(String.valueOf(p.get("sessionId")), Long.parseLong(p.get("playTime")), Math::max);
            send(ex, 200, 0, "ok", new JsonPrimitive(String.valueOf(total)));
        });
        http.createContext("/games/reward", ex -> {
            Map<String, String> p = record(ex, "reward");
            send(ex, 200, 0, "ok", new JsonPrimitive(p.get("count")));
        });
        http.createContext("/files/", ex -> {
            File file = new File(this.filesDir, ex.getRequestURI().getPath().substring("/files/".length())).getCanonicalFile();
            if (!file.getPath().startsWith(this.filesDir.getPath() + File.separator) || !file.isFile()) {
                send(ex, 404, 404, "no such file", JsonNull.INSTANCE);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // Query parameters, and for a POST also the form fields of the body.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String text = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            text = text == null ? body : text + "&" + body;
        }
        if (text == null) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private Map<String, String> record(HttpExchange ex, String type) throws IOException {
        Map<String, String> p = params(ex);
        p.put("type", type);
        reports.add(p);
        return p;
    }

    private void send(HttpExchange ex, int status, int code, String message, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Args: port [dataFile filesDir]; prints the base URL and keeps serving.
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = new File(args.length > 2 ? args[1] : "stubs/server/games.json");
        File filesDir = new File(args.length > 2 ? args[2] : "stubs/server/files");
        System.out.println(start(port, dataFile, filesDir).baseUrl());
    }
}
