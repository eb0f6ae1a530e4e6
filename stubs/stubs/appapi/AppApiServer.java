// Stand-in for the app's API server (AppConstants.API_BASE_URL) and its connectivity check, which
// can't be had. It runs on this machine (127.0.0.1) and answers from data.json beside this file;
// the files the content points at are the placeholders in media/.
//
// Endpoints (each takes the JSON body the app posts):
//   /RegisterUser      {country, deviceToken, ...}  keeps the device (one entry per token), answers a bare true
//   /GetVersionNumber  {versionNumber}              answers the verdict as a JSON string: "0" below the
//                                                   minimum version (forced), "1" below the current one
//                                                   (optional), "2" up to date
//   /GetAdBanner       {country}                    {"ValidFlag":"true","appBanner":[data.Banner...]}
//   /GetContent        {country, contentType}       {"ValidFlag":"true","appContent":[data.Content...]}
//   /GetFreeContent    {country}                    the same shape, from the free list
//   /GetComic          {country}                    the same shape, the country's items of ContentType
//                                                   "Comic" (data.Issue: Period is MMyyyy, Price and
//                                                   ContentCode set on paid issues, Price "0" on free ones)
// A request without a field it needs gets {"ValidFlag":"false","OutputMessage":...}.
// GET /files/<name>.<ext> serves media/placeholder.<ext>; GET / answers the connectivity check.
// Item fields that start with "/" are paths on this server and are answered as full URLs.
package stubs.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renvotra.boboiboy.config.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppApiServer {

    /** The loaded data file. A test may change it; each answer reads it anew. */
    public final JsonObject data;
    /** The registered devices, as posted to RegisterUser; a token posted again replaces its entry. */
    public final List<JsonObject> devices = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The path of every request, in the order received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private AppApiServer(int port) throws IOException {
        try (InputStream in = open("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static AppApiServer start(int port) throws IOException {
        return new AppApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's API settings and its connectivity check at this server. */
    public void pointSettings() {
        String base = baseUrl();
        AppSettings.API_BASE_URL = base;
        AppSettings.REGISTER_USER_URL = base + "/RegisterUser";
        AppSettings.VERSION_NUMBER_URL = base + "/GetVersionNumber";
        AppSettings.AD_BANNER_URL = base + "/GetAdBanner";
        AppSettings.CONTENT_URL = base + "/GetContent";
        AppSettings.FREE_CONTENT_URL = base + "/GetFreeContent";
        AppSettings.COMIC_URL = base + "/GetComic";
        AppSettings.CONNECTIVITY_CHECK_URL = base + "/";
    }

    /** The registered device with this token, or null. */
    public JsonObject device(String token) {
        synchronized (devices) {
            for (JsonObject device : devices) {
                if (token.equals(text(device, "deviceToken"))) {
                    return device;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.equals("/")) {
                reply(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path);
            } else {
                JsonObject body;
                try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement parsed = JsonParser.parseReader(reader);
                    body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    body = new JsonObject();
                }
                String answer = answer(path, body);
                if (answer == null) {
                    reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, JsonObject body) {
        String country = text(body, "country");
        switch (path) {
            case "/RegisterUser": {
                String token = text(body, "deviceToken");
                if (token == null || token.isEmpty() || country == null) {
                    return failure("deviceToken and country are required");
                }
                synchronized (devices) {
                    devices.remove(device(token));
                    devices.add(body);
                }
                return "true";
            }
            case "/GetVersionNumber": {
                int[] posted = version(text(body, "versionNumber"));
                if (posted == null) {
                    return failure("versionNumber is required");
                }
                String verdict = compare(posted, version(text(data, "minimumVersion"))) < 0 ? "0"
                        : compare(posted, version(text(data, "currentVersion"))) < 0 ? "1" : "2";
                return "\"" + verdict + "\"";
            }
            case "/GetAdBanner":
                return country == null ? failure("country is required") : list("appBanner", "banners", country, null);
            case "/GetContent": {
                String type = text(body, "contentType");
                return country == null || type == null ? failure("country and contentType are required") : list("appContent", "content", country, type);
            }
            case "/GetFreeContent":
                return country == null ? failure("country is required") : list("appContent", "freeContent", country, null);
            case "/GetComic":
                return country == null ? failure("country is required") : list("appContent", "content", country, "Comic");
            default:
                return null;
        }
    }

    /** The items of data[key] for the country (and content type, when given), paths made full URLs. */
    private String list(String replyKey, String key, String country, String type) {
        JsonArray items = new JsonArray();
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray(key)) {
                JsonObject item = element.getAsJsonObject();
                if (country.equalsIgnoreCase(text(item, "AppCountryName"))
                        && (type == null || type.equalsIgnoreCase(text(item, "ContentType")))) {
                    JsonObject copy = new JsonObject();
                    for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                        String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : null;
                        copy.add(field.getKey(), value != null && value.startsWith("/") ? new JsonPrimitive(baseUrl() + value) : field.getValue());
                    }
                    items.add(copy);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ValidFlag", "true");
        reply.addProperty("OutputMessage", "Success");
        reply.add(replyKey, items);
        return reply.toString();
    }

    private static String failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ValidFlag", "false");
        reply.addProperty("OutputMessage", message);
        return reply.toString();
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String type = TYPES.get(ext);
        if (type == null || name.contains("..")) {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = open("media/placeholder." + ext)) {
            reply(exchange, 200, type, in.readAllBytes());
        }
    }

    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "mp3", "audio/mpeg", "mp4", "video/mp4", "pdf", "application/pdf", "html", "text/html; charset=utf-8");

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A file shipped beside this class: from the class path, else from the project's stubs folder. */
    private static InputStream open(String name) throws IOException {
        InputStream in = AppApiServer.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream(new File("stubs/stubs/appapi", name));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** "1.0.57" as {1, 0, 57}; null when missing or not numeric. */
    private static int[] version(String text) {
        if (text == null) {
            return null;
        }
        try {
            String[] parts = text.trim().split("\\.");
            int[] numbers = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
            return numbers;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }
}
