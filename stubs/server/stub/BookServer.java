// Stand-in for the book server: replaces https://books.example/api/ (and its mirror
// https://mirror.books.example/api/), the geo-IP lookup https://api.ipgeolocation.io/ipgeo and the
// image host. Every answer is computed from the request and the plain files in stubs/data.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class BookServer {

    static final int PAGE_SIZE = 2;

    private final HttpServer server;
    private final Path data = Paths.get(System.getProperty("letsread.stubdata", "stubs/data"));
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private BookServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BookServer start() {
        try {
            return new BookServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Paths with their queries, as requested, in arrival order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw));
        try {
            if (path.startsWith("/images/")) {
                Path file = data.resolve("images").resolve(Paths.get(path.substring(8)).getFileName());
                send(ex, Files.exists(file) ? 200 : 404, "image/png", Files.exists(file) ? Files.readAllBytes(file) : new byte[0]);
                return;
            }
            // The geo-IP lookup ignores the query and always answers with the one stored file,
            // whereas the public ipgeolocation.io service answers with the location of the
            // caller's address, or of the address the query names.
            JsonElement answer = path.equals("/ipgeo") ? read("ipgeo.json") : api(path.replaceFirst("^/mirror/", "/"), params(raw));
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    (answer == null ? "{}" : new Gson().toJson(absolute(answer))).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(String path, Map<String, List<String>> q) throws IOException {
        if (!path.startsWith("/api/")) return null;
        String route = path.substring(5);
        String[] p = route.split("/");
        switch (route) {
            case "books":
                return page(filter(inLanguages(q.get("languageId"))), first(q, "cursor"), "other");
            case "books/featured":
                return page(filter(inLanguages(q.get("languageId")).and(BookServer::featured)), first(q, "cursor"), "featured");
            case "books/search":
                return page(filter(search(q)), first(q, "cursor"), "other");
            case "books/featured/search":
                return page(filter(search(q).and(BookServer::featured)), first(q, "cursor"), "featured");
            case "languages":
                return read("languages.json");
            case "languages/ui":
                return read("ui-languages.json");
            case "tags":
                return read("tags.json");
        }
        if (p.length == 3 && p[0].equals("books")) {
            for (JsonElement b : read("books.json").getAsJsonArray()) {
                if (str(b, "masterBookId").equals(p[1]) && str(b, "languageId").equals(p[2])) return b;
            }
        } else if (p.length == 3 && p[0].equals("collaborators") && p[2].equals("books")) {
            return collaborator(p[1], first(q, "cursor"));
        } else if (p.length == 2 && p[0].equals("localisation")) {
            Path file = data.resolve("localisation").resolve(p[1].replaceFirst("^localization_android_", "").replaceFirst("::.*$", "") + ".json");
            return Files.exists(file) ? new JsonParser().parse(Files.readString(file)) : null;
        }
        return null;
    }

    private Predicate<JsonObject> inLanguages(List<String> ids) {
        return b -> ids == null || ids.contains(str(b, "languageId"));
    }

    /** lId: a language id or "" (any); q: part of the title, any case; level: "0".."5" or "" (any); tId: any one of the tags. */
    private Predicate<JsonObject> search(Map<String, List<String>> q) {
        String lId = first(q, "lId"), text = first(q, "q").toLowerCase(), level = first(q, "level");
        List<String> tags = q.getOrDefault("tId", Collections.emptyList());
        return b -> (lId.isEmpty() || lId.equals(str(b, "languageId")))
                && str(b, "name").toLowerCase().contains(text)
                && (level.isEmpty() || level.equals(str(b, "readingLevel")))
                && (tags.isEmpty() || ids(b.getAsJsonArray("tags")).stream().anyMatch(tags::contains));
    }

    /** Featured in its own language. */
    private static boolean featured(JsonObject b) {
        return ids(b.getAsJsonArray("featuredLanguages")).contains(str(b, "languageId"));
    }

    private JsonElement collaborator(String id, String cursor) throws IOException {
        JsonElement found = null;
        Set<JsonObject> books = new LinkedHashSet<>();
        for (JsonObject b : filter(x -> true)) {
            for (Map.Entry<String, JsonElement> role : b.getAsJsonObject("collaboratorsByRole").entrySet()) {
                for (JsonElement c : role.getValue().getAsJsonArray()) {
                    if (str(c, "id").equals(id)) {
                        found = c;
                        books.add(b);
                    }
                }
            }
        }
        if (found == null) return null;
        JsonObject page = page(new ArrayList<>(books), cursor, "items");
        JsonObject answer = new JsonObject();
        answer.add("collaborator", found);
        page.add("next", page.remove("cursorWebSafeString"));
        answer.add("books", page);
        return answer;
    }

    /** One book per master book, without its pages: the first version in the data file that passes the test. */
    private List<JsonObject> filter(Predicate<JsonObject> test) throws IOException {
        Map<String, JsonObject> books = new LinkedHashMap<>();
        for (JsonElement e : read("books.json").getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            b.remove("pages");
            if (test.test(b)) books.putIfAbsent(str(b, "masterBookId"), b);
        }
        return new ArrayList<>(books.values());
    }

    /** The cursor is the offset of the page's first book; "" on the last page. */
    private static JsonObject page(List<JsonObject> books, String cursor, String key) {
        int from = cursor.isEmpty() ? 0 : Integer.parseInt(cursor), to = Math.min(books.size(), from + PAGE_SIZE);
        JsonArray items = new JsonArray();
        books.subList(Math.min(from, to), to).forEach(items::add);
        JsonObject page = new JsonObject();
        page.addProperty("cursorWebSafeString", to < books.size() ? String.valueOf(to) : "");
        page.add(key, items);
        return page;
    }

    /** Strings written relative in the data ("images/...") become URLs of this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(absolute(m.getValue()));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("images/")) {
            return new JsonPrimitive(url() + e.getAsString());
        }
        return e;
    }

    private static List<String> ids(JsonArray a) {
        List<String> ids = new ArrayList<>();
        if (a != null) a.forEach(t -> ids.add(str(t, "id")));
        return ids;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String first(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : "";
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.computeIfAbsent(URLDecoder.decode(p[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private JsonElement read(String name) throws IOException {
        return new JsonParser().parse(Files.readString(data.resolve(name)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
