/*
 * Stand-in for the company server that the app talks to, written from the app's side alone.
 * It speaks the app's wire format (form field "json" = TextCodec twice over the request JSON, a sign
 * header over it; reply "<encoded>,<checksum>" around {"head":{errCode,errMsg},"body":...}), keeps its
 * state in memory, seeded from seed.json beside it, and computes every answer from the request and that
 * state. SMS codes cannot be sent from here: they go to the outbox and are printed.
 * Start: java server.EcjServer [port]  (prints the port it listens on, 127.0.0.1).
 */
package server;

import com.garnofen.ecj.security.Crypto;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class EcjServer {
    /** A request as the app sends it. */
    public static class Request {
        public final JsonElement json;
        public final Headers headers;
        /** The user of the request's token, null without a valid one. */
        public final JsonObject user;
        public final String host;
        /** The files of a multipart request, by field name. */
        public final Map<String, byte[]> files;

        Request(JsonElement json, Headers headers, JsonObject user, String host, Map<String, byte[]> files) {
            this.json = json;
            this.headers = headers;
            this.user = user;
            this.host = host;
            this.files = files;
        }

        public JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        public String str(String key) {
            JsonElement value = obj().get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    /** The answer to a request: errCode, errMsg and a body (null = ""). */
    public static class Reply {
        final int code;
        final String msg;
        final JsonElement body;

        public Reply(int code, String msg, JsonElement body) {
            this.code = code;
            this.msg = msg;
            this.body = body;
        }
    }

    public interface Endpoint {
        Reply handle(Request request);
    }

    public final JsonObject state;
    public final List<String[]> smsOutbox = new ArrayList<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** The endpoints called, in order. */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The bytes of the uploaded files, by file id. */
    public final Map<String, byte[]> fileData = new HashMap<>();
    /** Concurrent: a test may set an endpoint while the server thread serves. */
    private final Map<String, Endpoint> endpoints = new java.util.concurrent.ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    public EcjServer() {
        InputStream seed = EcjServer.class.getResourceAsStream("seed.json");
        state = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        LoginEndpoints.register(this);
        ListEndpoints.register(this);
        RecordEndpoints.register(this);
        PhotoEndpoints.register(this);
        UploadEndpoints.register(this);
        InventoryEndpoints.register(this);
        AccountEndpoints.register(this);
        HistoryEndpoints.register(this);
        ShapeSearchEndpoints.register(this);
        CrossCheckEndpoints.register(this);
    }

    /** Sets the endpoint of the name; returns the one it replaces. */
    public Endpoint add(String name, Endpoint endpoint) {
        return endpoints.put(name, endpoint);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ecj/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** host:port/ecj, the address the app's setting takes. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort() + "/ecj";
    }

    public static Reply ok(JsonElement body) {
        return new Reply(200, "成功", body);
    }

    public static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    public JsonArray array(String key) {
        return state.getAsJsonArray(key);
    }

    public JsonObject find(String key, String field, String value) {
        for (JsonElement item : array(key)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.(json|html)$", "");
        calls.add(name);
        try {
            if (name.equals("getLogoImg")) {
                send(exchange, 200, "image/png", logo());
                return;
            }
            if (path.startsWith("/ecj/download/")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> form = form(exchange, files);
            String jsonValue = form.get("json");
            Headers headers = exchange.getRequestHeaders();
            Endpoint endpoint = endpoints.get(name);
            Reply reply;
            if (endpoint == null) {
                reply = fail(404, "接口不存在: " + name);
            } else if (!signOk(headers, jsonValue)) {
                reply = fail(403, "签名校验失败");
            } else {
                String plain = jsonValue == null ? null : Crypto.decodeTwice(jsonValue);
                JsonElement json = plain == null || plain.isEmpty() ? null : JsonParser.parseString(plain);
                String userName = tokens.get(headers.getFirst("token"));
                JsonObject user = userName == null ? null : find("users", "userName", userName);
                reply = endpoint.handle(new Request(json, headers, user, headers.getFirst("Host"), files));
            }
            send(exchange, 200, "text/plain; charset=utf-8", encode(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 200, "text/plain; charset=utf-8", encode(fail(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The sign header: Crypto.combineSegments(deviceCode, timestamp, nonce, json value as sent); a
     * request without a json field is signed over "{}".
     */
    private boolean signOk(Headers headers, String jsonValue) {
        String sign = Crypto.combineSegments(headers.getFirst("deviceCode"), headers.getFirst("timestamp"),
                headers.getFirst("nonce"), jsonValue == null ? "{}" : jsonValue);
        return sign.length() > 0 && sign.equals(headers.getFirst("sign"));
    }

    /** The reply text: E,C with E = TextCodec twice over the reply JSON and C its checksum. */
    public String encode(Reply reply) {
        JsonObject head = new JsonObject();
        head.addProperty("errCode", reply.code);
        head.addProperty("errMsg", reply.msg);
        JsonObject inner = new JsonObject();
        inner.add("head", head);
        inner.addProperty("body", reply.body == null ? "" : reply.body.isJsonPrimitive() ? reply.body.getAsString() : gson.toJson(reply.body));
        String encoded = Crypto.encodeTwice(gson.toJson(inner));
        return encoded + "," + Crypto.checksum(encoded);
    }

    private static Map<String, String> form(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), form, files);
            return form;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Splits a multipart body into its text fields and its files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name, data);
            } else {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The company logo: a plain banner in the company's colour, as wide as the app draws it. */
    private byte[] logo() throws IOException {
        JsonObject company = state.getAsJsonObject("company");
        BufferedImage image = new BufferedImage(180, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(company.get("logoColor").getAsString()));
        g.fillRect(0, 0, 180, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The update package of the offered version (a stand-in: the version's description). */
    private byte[] apk() {
        return gson.toJson(state.get("appVersion")).getBytes(StandardCharsets.UTF_8);
    }

    public String newToken(String userName) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        return token;
    }

    public String smsCode(String phone) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsOutbox.add(new String[]{phone, code});
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    public static void main(String[] args) throws IOException {
        EcjServer server = new EcjServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server listening on 127.0.0.1:" + port + " (app setting: " + server.address() + ")");
    }
}
