/*
 * Stand-in for the app's server (http://<host>:10889/app/API.jhtml), which cannot be had.
 * A small local replacement: one POST URL dispatching on requestId, users, synced records and
 * uploaded files kept in memory (optionally in a JSON file), uploaded files served by GET.
 * It also serves the WeChat web API stand-in (Weixin) with TLS on port 443, with the key in
 * stubs/server/tls.p12 (password "localserver"), which the test JVM trusts.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {

    public static final int PORT = 10889;
    public static final int TLS_PORT = 443;
    static final File KEY_STORE = new File("stubs/server/tls.p12");
    static final char[] KEY_PASSWORD = "localserver".toCharArray();

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    /** Keys every RequestData carries; they are not part of a stored record. */
    static final List<String> COMMON = Arrays.asList("requestId", "appType", "osType", "apiVersion",
            "appVersion", "packageVersion", "mobileId", "token");

    /** users, codes, devices, owners (per owner: collections, images, orders), feedback, hello, windmill. */
    JSONObject db = new JSONObject();
    private final File dataFile;
    private final File filesDir;
    private HttpServer server;
    private HttpsServer tlsServer;
    private int port = PORT;
    private final Accounts accounts = new Accounts(this);
    private final Sync sync = new Sync(this);
    private final Weixin weixin = new Weixin(this);

    public LocalServer() throws IOException {
        this(null);
    }

    /** dataFile (may be null) keeps the store between runs; uploaded files go next to it in <dataFile>.files. */
    public LocalServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        if (dataFile != null) {
            filesDir = new File(dataFile.getPath() + ".files");
            if (dataFile.exists()) {
                try {
                    db = new JSONObject(new String(read(new FileInputStream(dataFile)), UTF_8));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        } else {
            filesDir = Files.createTempDirectory("localserver-files").toFile();
        }
        filesDir.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(args.length > 0 ? new File(args[0]) : null);
        server.start(PORT);
        System.out.println("LocalServer on port " + PORT + " and, with TLS, " + TLS_PORT + (args.length > 0 ? ", data in " + args[0] : ""));
    }

    public synchronized void start(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            tlsServer = HttpsServer.create(new InetSocketAddress(TLS_PORT), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tlsServer.createContext("/", weixin::handle);
        tlsServer.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            tlsServer.stop(0);
            server = null;
        }
    }

    /** Feedback received by 1042, oldest first: content, contact, insertTime, type, mobileId, userId, file. */
    public synchronized List<JSONObject> getFeedback() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = db.optJSONArray("feedback");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** What 2120 answers. url is absolute, or the name returned by saveFile. */
    public synchronized void setHelloImage(String url, String link, String text) {
        try {
            db.put("hello", new JSONObject().put("url", url).put("link", link).put("text", text));
            save();
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What 3000 answers as count. */
    public synchronized void setWindmillCount(int count) {
        try {
            db.put("windmill", count);
            save();
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code 1002 issued for this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        JSONObject codes = db.optJSONObject("codes");
        return codes == null || !codes.has(phone) ? null : codes.optString(phone);
    }

    /** Stores a file to be served at http://<host>/files/<returned name>. */
    public synchronized String saveFile(String fileName, byte[] data) throws IOException {
        int dot = fileName.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? fileName.substring(dot) : "");
        Files.write(new File(filesDir, name).toPath(), data);
        return name;
    }

    // ================== HTTP ==================

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                File file = new File(filesDir, name);
                if (name.contains("/") || name.contains("..") || !file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(name);
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.endsWith("/API.jhtml")) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            Request r = new Request();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "localhost:" + port : host;
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject reply;
            try {
                if (type != null && type.startsWith("multipart/")) {
                    parseMultipart(body, type, r);
                } else {
                    r.json = new JSONObject(new String(body, UTF_8));
                }
                synchronized (this) {
                    reply = dispatch(r);
                }
            } catch (JSONException e) {
                reply = errorReply("请求数据格式错误");
            }
            send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject dispatch(Request r) {
        try {
            int id = r.json.optInt("requestId");
            JSONObject reply = accounts.handle(id, r);
            if (reply == null) {
                reply = sync.handle(id, r);
            }
            if (reply == null) {
                reply = result(1, "不支持的请求：" + id);
            }
            save();
            return reply;
        } catch (ApiError e) {
            return errorReply(e.result, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return errorReply("服务器错误：" + e);
        }
    }

    private static JSONObject errorReply(String message) {
        return errorReply(1, message);
    }

    private static JSONObject errorReply(int result, String message) {
        try {
            return result(result, message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Fills r.json from the "json" field and r.files from the parts that carry a filename. */
    private static void parseMultipart(byte[] body, String contentType, Request r) throws JSONException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        String delim = "--" + b.group(1);
        String s = new String(body, LATIN_1); // one char per byte, so indexes are byte offsets
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length() + 2;
            int end = s.indexOf("\r\n" + delim, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (end < 0 || headEnd < 0 || headEnd > end) {
                break;
            }
            String head = s.substring(start, headEnd);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            Part part = new Part();
            part.name = param(head, "name");
            part.fileName = param(head, "filename");
            part.data = data;
            if (part.fileName == null) {
                if ("json".equals(part.name)) {
                    r.json = new JSONObject(new String(data, UTF_8));
                }
            } else {
                r.files.add(part);
            }
            pos = end + 2;
        }
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    void save() throws IOException {
        if (dataFile != null) {
            Files.write(dataFile.toPath(), db.toString().getBytes(UTF_8));
        }
    }

    // ================== helpers for the handlers ==================

    static JSONObject result(int result, String message) throws JSONException {
        return new JSONObject().put("result", result).put("message", message);
    }

    /** The child object under key, created when missing. */
    static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject o = parent.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            parent.put(key, o);
        }
        return o;
    }

    JSONObject obj(String key) throws JSONException {
        return child(db, key);
    }

    JSONArray array(String key) throws JSONException {
        JSONArray a = db.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            db.put(key, a);
        }
        return a;
    }

    /** The first stored user matching the test, or null. */
    JSONObject findUser(Predicate<JSONObject> test) throws JSONException {
        JSONObject users = obj("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject u = users.optJSONObject(it.next());
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    JSONObject userByToken(String token) throws JSONException {
        return token.isEmpty() ? null : findUser(u -> token.equals(u.optString("token")));
    }

    /** The logged-in user; no token is an error, an unknown token forces a logout (100). */
    JSONObject user(Request r) throws JSONException, ApiError {
        String token = r.json.optString("token");
        if (token.isEmpty()) {
            throw new ApiError(1, "未登录");
        }
        JSONObject u = userByToken(token);
        if (u == null) {
            throw new ApiError(100, "登录已失效，请重新登录");
        }
        return u;
    }

    /** Whose records a request touches: "u<id>" for a token, "m<mobileId>" for a tourist. */
    String owner(Request r) throws JSONException, ApiError {
        return r.json.optString("token").isEmpty() ? "m" + r.json.optString("mobileId")
                : "u" + user(r).optInt("id");
    }

    /** The request's fields without the common ones. */
    static JSONObject fields(JSONObject json) throws JSONException {
        JSONObject item = new JSONObject();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!COMMON.contains(key)) {
                item.put(key, json.get(key));
            }
        }
        return item;
    }

    String store(Part part) throws IOException {
        return saveFile(part.fileName, part.data);
    }

    /** Absolute URL for a stored file name, using the host the request came to; URLs pass through. */
    static String url(Request r, String value) {
        if (value == null || value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value == null ? "" : value;
        }
        return "http://" + r.host + "/files/" + value;
    }

    static class Request {
        JSONObject json = new JSONObject();
        List<Part> files = new ArrayList<>();
        String host;
    }

    static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    static class ApiError extends Exception {
        final int result;

        ApiError(int result, String message) {
            super(message);
            this.result = result;
        }
    }
}
