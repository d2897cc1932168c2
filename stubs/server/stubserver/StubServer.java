// Stand-in for the wallpaper and upload servers that the app calls over HTTPS, which can't be had
// here. One HTTPS server on port 443 of this machine answers every host name of the app (the JVM
// maps them to 127.0.0.1 through stubs/hosts) from the wallpapers in data/wallpapers.csv, and keeps
// the users' uploads in a folder of its own. Its certificate is made by keytool in the build.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    static final int PAGE = 12;
    static final String FILES_URL = "https://msg.app-host.example/api/";
    static final String PICS_URL = "https://wallpapers.example/pics/";

    static final class Wallpaper {
        final int id;
        final String date;
        final int views;
        final String page;
        final List<String> keywords;
        final String image;

        Wallpaper(int id, String date, int views, String page, List<String> keywords, String image) {
            this.id = id;
            this.date = date;
            this.views = views;
            this.page = page;
            this.keywords = keywords;
            this.image = image;
        }
    }

    private static HttpsServer server;
    private final Path data;
    private final Path uploads;
    private final List<Wallpaper> wallpapers = new ArrayList<>();

    StubServer(Path data, Path uploads) throws IOException {
        this.data = data;
        this.uploads = uploads;
        for (String line : Files.readAllLines(data.resolve("wallpapers.csv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";");
            wallpapers.add(new Wallpaper(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), f[3],
                    keywords(f[4]), PICS_URL + f[5]));
        }
    }

    /**
     * Starts the server once for this JVM; a second call, or one from another class loader while
     * the port is taken by the first, leaves the running one in place.
     */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/server/data")),
                Files.createTempDirectory("stub-uploads"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", exchange -> {
                try {
                    stub.handle(exchange);
                } catch (Exception e) {
                    stub.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            });
            https.start();
            server = https;
        } catch (BindException alreadyRunning) {
            // Another class loader of this JVM started it.
        }
    }

    /** Stops the server, as a lost connection would; start() brings it back. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443");
    }

    static List<String> keywords(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/pics/")) {
            sendFile(exchange, data.resolve("pics").resolve(Paths.get(path).getFileName()));
        } else if (path.startsWith("/api/")) {
            sendFile(exchange, uploads.resolve(path.substring("/api/".length())).normalize());
        } else if (path.endsWith("api_walls_new.php")) {
            sendJson(exchange, feed(query));
        } else if (path.endsWith("dvclient.php")) {
            client(exchange, query);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized String feed(Map<String, String> query) {
        String op = query.getOrDefault("op", "");
        List<Wallpaper> sorted = new ArrayList<>(wallpapers);
        sorted.sort(Comparator.comparingInt(w -> -w.id));
        switch (op) {
            case "1": {
                int lastId = Integer.parseInt(query.getOrDefault("lastId", "0"));
                return json(sorted.stream().filter(w -> lastId == 0 || w.id < lastId).limit(PAGE));
            }
            case "2": {
                int lastId = Integer.parseInt(query.getOrDefault("lastId", "0"));
                return json(wallpapers.stream().sorted(Comparator.comparingInt(w -> w.id))
                        .filter(w -> w.id > lastId).limit(PAGE));
            }
            case "3":
                return "[{\"count\": " + wallpapers.size() + "}]";
            case "4": {
                List<String> words = keywords(query.getOrDefault("q", ""));
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                return json(sorted.stream()
                        .filter(w -> w.keywords.stream().anyMatch(k -> words.stream().anyMatch(k::startsWith)))
                        .skip(offset).limit(PAGE));
            }
            default:
                return "[]";
        }
    }

    static String json(Stream<Wallpaper> page) {
        return page.map(w -> "{\"lid\": " + w.id + ", \"image\": " + quote(w.image) + ", \"file\": "
                        + quote(w.image) + ", \"date\": " + quote(w.date) + ", \"views\": " + w.views
                        + ", \"page\": " + quote(w.page) + "}")
                .collect(Collectors.joining(", ", "[", "]"));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    void client(HttpExchange exchange, Map<String, String> query) throws IOException {
        String op = query.getOrDefault("op", "") + "/" + query.getOrDefault("api", "");
        if (op.startsWith("18/")) {
            String user = query.getOrDefault("u", "");
            StringBuilder html = new StringBuilder("<html><body><h1>" + user + "</h1><ul>");
            for (String file : files(user)) {
                html.append("<li><a href=\"").append(FILES_URL).append(user).append('/').append(file)
                        .append("\">").append(file).append("</a></li>");
            }
            send(exchange, 200, "text/html; charset=utf-8",
                    html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String answer;
        switch (op) {
            case "14/upload":
                answer = upload(Multipart.parse(type, body));
                break;
            case "14/delete":
                answer = delete(form(new String(body, StandardCharsets.UTF_8)));
                break;
            case "15/upload":
                answer = publish(form(new String(body, StandardCharsets.UTF_8)));
                break;
            default:
                answer = result(true, "unknown request " + op);
        }
        sendJson(exchange, answer);
    }

    static String result(boolean error, String fileLink) {
        return "{\"file_link\": " + quote(fileLink) + ", \"error\": " + error + "}";
    }

    static boolean safeName(String name) {
        return name != null && name.matches("[A-Za-z0-9_.-]+") && !name.startsWith(".");
    }

    List<String> files(String user) throws IOException {
        Path dir = uploads.resolve(user);
        if (!safeName(user) || !Files.isDirectory(dir)) return List.of();
        try (Stream<Path> list = Files.list(dir)) {
            return list.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    String upload(Map<String, Multipart.Part> parts) throws IOException {
        Multipart.Part name = parts.get("name");
        Multipart.Part pic = parts.get("pic");
        String user = name == null ? null : new String(name.content, StandardCharsets.UTF_8);
        if (!safeName(user)) return result(true, "Не указан пользователь");
        if (pic == null || pic.content.length == 0) return result(true, "Файл не получен");
        if (!safeName(pic.fileName) || !pic.fileName.toLowerCase(Locale.ROOT).endsWith(".png")) {
            return result(true, "Допускаются только файлы PNG");
        }
        Files.createDirectories(uploads.resolve(user));
        String file = "screen_" + System.nanoTime() + ".png";
        Files.write(uploads.resolve(user).resolve(file), pic.content);
        return result(false, file);
    }

    String delete(Map<String, String> form) throws IOException {
        String user = form.get("send_id");
        String file = form.get("send_screen");
        if (!safeName(user) || !safeName(file) || !Files.deleteIfExists(uploads.resolve(user).resolve(file))) {
            return result(true, "Файл не найден");
        }
        return result(false, file);
    }

    synchronized String publish(Map<String, String> form) throws IOException {
        String user = form.get("send_id");
        String screen = form.getOrDefault("send_screen", "");
        String prefix = FILES_URL + user + "/";
        if (!safeName(user) || !screen.startsWith(prefix) || !files(user).contains(screen.substring(prefix.length()))) {
            return result(true, "Файл не найден");
        }
        int id = wallpapers.stream().mapToInt(w -> w.id).max().orElse(0) + 1;
        SimpleDateFormat moscow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        moscow.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        String words = form.getOrDefault("send_title", "") + "," + form.getOrDefault("send_desc", "");
        wallpapers.add(new Wallpaper(id, moscow.format(new Date()), 0, "https://wallpapers.example/wallpaper/" + id,
                keywords(words.replaceAll("[\\s#\\[\\]=/.:]+", ",")), screen));
        return result(false, screen);
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(uploads) && !file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        }
    }

    void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The parts of a multipart/form-data body, by field name.
     */
    static final class Multipart {
        static final class Part {
            final String fileName;
            final byte[] content;

            Part(String fileName, byte[] content) {
                this.fileName = fileName;
                this.content = content;
            }
        }

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new HashMap<>();
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (b < 0) return parts;
            byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "").trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                String name = attribute(headers, "name");
                if (name != null) {
                    byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                    parts.put(name, new Part(attribute(headers, "filename"), content));
                }
                start = next;
            }
            return parts;
        }

        static String attribute(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) i = headers.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
