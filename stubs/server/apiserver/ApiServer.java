// Stand-in of the app's API server for local runs and tests (not the real service).
// JDK HttpServer + Gson; all state lives in memory and starts empty.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    public static class User {
        public int id;
        public String mobile, token, name, avatar;
        public int member_type;
        public String member_time; // epoch seconds as a string, or null
        public int remain_num, upimg_num, upvideo_num, login_num, is_tourist;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    // Paths that answer -99 "登录失效" for an unknown or missing token.
    private static final List<String> TOKEN_PATHS = Arrays.asList(
            "/api/user", "/api/user/detail", "/api/user/edit", "/api/user/logout", "/api/upnum", "/api/vip");

    private final int port;
    private HttpServer server;
    private ExecutorService pool;
    private final List<User> users = new ArrayList<>();
    private final List<String> notices = new ArrayList<>();
    private final List<String> bookings = new ArrayList<>();
    private final Map<String, JsonObject> channels = new HashMap<>(); // code -> {status, statusNum, isAudit}
    private int nextId = 1;

    private ApiServer(int port) {
        this.port = port;
    }

    public static ApiServer start(int port) {
        ApiServer s = new ApiServer(port);
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.server.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8310;
        start(port);
        System.out.println("ApiServer stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public synchronized User user(String token) {
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    public synchronized List<String> bookings() {
        return new ArrayList<>(bookings);
    }

    public synchronized void setChannel(String code, int status, int statusNum, boolean isAudit) {
        channels.put(code, channelRow(status, statusNum, isAudit));
    }

    private static JsonObject channelRow(int status, int statusNum, boolean isAudit) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusNum", statusNum);
        o.addProperty("isAudit", isAudit);
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/h5/")) {
            String name = path.substring(4);
            String title = name.equals("function") ? "全部功能" : name.equals("engineer") ? "预约工程师" : name;
            send(ex, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>");
            return;
        }
        // GET takes the URL query, POST a JSON body; an empty or broken body counts as {}.
        JsonObject body = new JsonObject();
        if (ex.getRequestMethod().equals("GET")) {
            body = query(ex.getRequestURI().getRawQuery());
        } else {
            try {
                JsonElement e = JsonParser.parseString(readBody(ex.getRequestBody()));
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        JsonObject reply;
        synchronized (this) {
            reply = route(path, body);
        }
        send(ex, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    // Called with the lock held. Unknown paths get HTTP 200 with status -1, msg "not found".
    private JsonObject route(String path, JsonObject b) {
        switch (path) {
            case "/api/login": return login(str(b, "mobile"));
            case "/api/open_time":
                JsonObject t = new JsonObject();
                t.addProperty("open_time", String.valueOf(System.currentTimeMillis() / 1000));
                return ok(t);
            case "/api/channel":
                JsonArray rows = new JsonArray();
                rows.add(channels.containsKey(str(b, "code")) ? channels.get(str(b, "code")) : channelRow(1, 3, true));
                return ok(rows);
            case "/api/scroll_bar":
                JsonArray a = new JsonArray();
                for (int i = notices.size() - 1; i >= 0 && a.size() < 10; i--) a.add(notices.get(i));
                return ok(a);
            case "/api/engurl": return ok(GSON.toJsonTree("http://127.0.0.1:" + port + "/h5/" + str(b, "name")));
            case "/api/setshsms":
                String mobile = str(b, "mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) return reply(-1, "手机号格式错误", null);
                bookings.add(mobile);
                return reply(1, "预约成功", null);
        }
        if (!TOKEN_PATHS.contains(path)) return reply(-1, "not found", null);
        User u = user(str(b, "token"));
        if (u == null) return reply(-99, "登录失效", null);
        switch (path) {
            case "/api/user/edit":
                u.name = str(b, "name");
                if (str(b, "avatar") != null) u.avatar = str(b, "avatar");
                return ok(null);
            case "/api/user/logout":
                if (!String.valueOf(u.id).equals(str(b, "id"))) return reply(-1, "id 不匹配", null);
                users.remove(u);
                return ok(null);
            case "/api/upnum":
                return upnum(u, b);
            case "/api/vip":
                u.member_type = 1;
                u.member_time = String.valueOf(System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
                return ok(null);
            default: // /api/user, /api/user/detail
                JsonObject d = GSON.toJsonTree(u).getAsJsonObject();
                d.remove("mobile");
                d.remove("token");
                return ok(d);
        }
    }

    private JsonObject login(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) return reply(-1, "手机号格式错误", null);
        User u = null;
        for (User x : users) if (x.mobile.equals(mobile)) u = x;
        if (u != null) {
            u.login_num++;
        } else {
            u = new User();
            u.id = nextId++;
            u.mobile = mobile;
            u.token = UUID.randomUUID().toString();
            u.name = "用户" + mobile.substring(7);
            u.avatar = "";
            u.remain_num = u.upimg_num = u.upvideo_num = 3;
            u.login_num = 1;
            users.add(u);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("name", u.name);
        user.addProperty("avatar", u.avatar);
        JsonObject d = new JsonObject();
        d.addProperty("token", u.token);
        d.add("user", user);
        return ok(d);
    }

    private JsonObject upnum(User u, JsonObject b) {
        boolean img = b.has("upimg_num");
        String raw = str(b, img ? "upimg_num" : "upvideo_num");
        int n = raw != null && raw.matches("\\d{1,9}") ? Integer.parseInt(raw) : 0;
        if (n <= 0 || n > (img ? u.upimg_num : u.upvideo_num)) return reply(-1, "次数不足", null);
        if (img) u.upimg_num -= n; else u.upvideo_num -= n;
        String masked = u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
        notices.add(masked + "成功导出了" + n + (img ? "张照片" : "个视频"));
        return ok(null);
    }

    private static JsonObject ok(JsonElement data) {
        return reply(1, "ok", data);
    }

    private static JsonObject reply(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    // A field as a string (numbers too); null when missing or JSON null.
    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject query(String raw) throws IOException {
        JsonObject q = new JsonObject();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                    URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
