/*
 * Stand-in for the game's server (the real one is not available here). It answers the endpoints that
 * the app calls, keeps its state in memory, reads its seed data from seed.json beside it, and prints
 * every one-time code it makes to its log. Run on its own: Backend.main(port); tests start it in-process.
 */
package gotstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** Answers one endpoint; the returned JSON (object or array) is the response body. */
    public interface Handler {
        JsonElement handle(Request request) throws Exception;
    }

    /** A form POST or a multipart upload, with its fields and files. */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String endpoint) {
            this.endpoint = endpoint;
        }

        /** The field's value, or "" when it was not sent. */
        public String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    public final JsonObject seed;
    /** Registered users by userid; each holds the fields that profile/ and login/ return, and "password". */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Joined teams: team_id, contest_id, userid, type ("script" or "ohlc"), and its picks. */
    public final List<JsonObject> teams = new ArrayList<>();
    /** Ledger rows: userid, date (yyyy-MM-dd), amount, type, description. */
    public final List<JsonObject> ledger = new ArrayList<>();
    /** Every one-time code made, newest last: "mobileno:code". */
    public final List<String> codes = new ArrayList<>();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextId = 1000;

    public Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AccountApi.register(this);
        HomeApi.register(this);
        ContestApi.register(this);
        MyContestApi.register(this);
        ProfileApi.register(this);
        MoreApi.register(this);
    }

    /** Routes an endpoint path such as "login/" (HandleApiUrl's constant less its baseUrl). */
    public void on(String endpoint, Handler handler) {
        handlers.put(endpoint, handler);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The baseUrl that points the app at this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/got/api-V1/";
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** A random one-time code for the mobile number, logged and kept in codes. */
    public String newCode(String mobileno) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.add(mobileno + ":" + code);
        System.out.println("[backend] one-time code for " + mobileno + ": " + code);
        return code;
    }

    /** The user named by the request's userid field, or null. */
    public JsonObject user(Request request) {
        return users.get(request.get("userid"));
    }

    public JsonObject userByMobile(String mobileno) {
        for (JsonObject user : users.values()) {
            if (mobileno.equals(user.get("mobileno").getAsString())) return user;
        }
        return null;
    }

    public static JsonObject status(String status, String msg) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        object.addProperty("msg", msg);
        return object;
    }

    /** Seed dates are day offsets from today; this gives the yyyy-MM-dd date. */
    public static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    public static double number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? 0 : value.getAsDouble();
    }

    public static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item.deepCopy());
        return array;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String endpoint = path.replaceFirst("^/got/api-V1/", "");
        if (!endpoint.endsWith("/")) endpoint += "/";
        Request request = new Request(endpoint);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, request.form);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.form);
        }
        Handler handler = handlers.get(endpoint);
        int code = 200;
        String answer;
        try {
            if (handler == null) {
                code = 404;
                answer = status("0", "Unknown endpoint " + endpoint).toString();
            } else {
                synchronized (this) {
                    answer = new Gson().toJson(handler.handle(request));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = status("0", String.valueOf(e)).toString();
        }
        System.out.println("[backend] " + endpoint + " " + request.form.keySet() + " -> " + code);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                request.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening at " + backend.baseUrl());
    }
}
