// Stand-in for the app's API server: a JDK HTTP server on a loopback port (system property
// "api.port", default 8866, the same setting util.ApiConfig reads) that answers every call of
// util.ApiConfig.Urls with {code, message, data} computed from ApiState. Code 200 is success, 400
// means "log in first", 300 is a refused request whose message the app shows. SMS codes are made
// per request and written to the log. Uploaded files are kept under target/apistub-uploads
// (setting "api.uploads") and served back at /uploads/; seed data is read from
// stubs/apistub/seed.json (setting "api.seed"), files under stubs/apistub/static are served at
// /static/, and the app's web pages (util.ApiConfig.WEB_BASE_URL) from its web/ at /web/. A
// follow, collect or comment that reaches another user is pushed to that user (alias = user id)
// through the push stand-in, com.igexin.push.core.LocalPushServer, unless the user turned
// notices off (setting basic_notify 0).
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds its state once in start(): the seed JSON, with "{base}" replaced by this server's own
 * root URL, becomes an ApiState, the route table is filled the first time in each class loader,
 * and a loopback HttpServer with daemon threads is bound. The "apistub.running" system property
 * stops a second class loader from binding the same port again. serve() strips a picture-style
 * suffix from the path and answers /uploads/, /static/ and /web/ with files. Any other path goes
 * to the handler registered for /api/<route>, with parameters merged from the query and from a
 * multipart, JSON or form body. Each handler runs under the ApiServer class lock, with the user
 * found through the APISESSION cookie; an ApiError becomes its code and message, and any other
 * exception becomes code 500. The views, such as thread, channel and person, turn state objects
 * into the field maps that each route returns.
 */
public class ApiServer {

    private static final int PAGE_SIZE = 10;
    private static final String COOKIE = "APISESSION";

    private static HttpServer server;
    private static ExecutorService executor;
    private static ApiState state;
    private static String base;
    private static File uploadDir;
    private static File staticDir;
    private static final Gson gson = new Gson();
    private static final Random random = new Random();
    private static final Map<String, Handler> routes = new HashMap<>();
    private static volatile EventListener eventListener = ApiServer::push;

    /** What a follow, collect or comment does to another user (for the push stand-in). */
    public interface EventListener {
        void onEvent(String type, String toUserId, Map<String, String> payload);
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    static class Req {
        final Map<String, String> params = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        ApiState.User user;
        String message = "成功";
        String setCookie;

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        double number(String key) {
            try {
                return Double.parseDouble(param(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(param("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        ApiState.User needUser() throws ApiError {
            if (user == null) throw new ApiError(400, "请先登录");
            return user;
        }
    }

    public static synchronized void start() {
        if (server != null) return;
        String portSetting = System.getProperty("api.port", "8866");
        // Already started from another class loader (e.g. another Robolectric sandbox) of this JVM.
        if (portSetting.equals(System.getProperty("apistub.running"))) return;
        int port = Integer.parseInt(portSetting);
        base = "http://127.0.0.1:" + port + "/";
        try {
            String seedText = new String(Files.readAllBytes(
                    new File(System.getProperty("api.seed", "stubs/apistub/seed.json")).toPath()), StandardCharsets.UTF_8);
            state = new ApiState(seedText.replace("{base}", base));
            uploadDir = new File(System.getProperty("api.uploads", "target/apistub-uploads"));
            uploadDir.mkdirs();
            staticDir = new File(System.getProperty("api.static", "stubs/apistub/static"));
            if (routes.isEmpty()) register();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ApiServer::serve);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apistub");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            System.setProperty("apistub.running", portSetting);
            log("listening on " + base);
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("API stand-in could not start on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("apistub.running");
        server = null;
        state = null;
    }

    /** The last SMS code sent to this phone, or null (kept in a system property, seen by every class loader). */
    public static String lastCode(String phone) {
        return System.getProperty("apistub.code." + phone);
    }

    /** The default listener: the event goes, as a JSON notice ("push_type" plus the payload), through the push cloud stand-in to the device bound to the user's id as alias. */
    static void push(String type, String toUserId, Map<String, String> payload) {
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("push_type", type);
        notice.putAll(payload);
        com.igexin.push.core.LocalPushServer.send(toUserId, gson.toJson(notice));
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static void log(String s) {
        System.out.println("[apistub] " + s);
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // The app asks for picture styles by suffix (-small, -middle, -large, -detail, -blur):
            // every style is served the picture as uploaded.
            path = path.replaceFirst("-(small|middle|large|detail|blur)$", "");
            if (path.startsWith("/uploads/")) {
                sendFile(ex, new File(uploadDir, path.substring("/uploads/".length())));
                return;
            }
            if (path.startsWith("/static/")) {
                sendFile(ex, new File(staticDir, path.substring("/static/".length())));
                return;
            }
            if (path.startsWith("/web/")) {
                sendFile(ex, new File(staticDir, path.substring(1)));
                return;
            }
            Handler handler = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
            if (handler == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (type != null && type.startsWith("application/json") && body.length > 0) {
                JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                    r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (ApiServer.class) {
                if (state == null) return;
                r.user = sessionUser(ex.getRequestHeaders().getFirst("Cookie"));
                try {
                    Object data = handler.handle(r);
                    reply.put("code", 200);
                    reply.put("message", r.message);
                    reply.put("data", data == null ? "" : data);
                } catch (ApiError e) {
                    reply.put("code", e.code);
                    reply.put("message", e.getMessage());
                    reply.put("data", "");
                }
            }
            log(path + " " + r.params + " -> " + reply.get("code") + " " + reply.get("message"));
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String json = "{\"code\":500,\"message\":\"服务器错误\",\"data\":\"\"}";
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static ApiState.User sessionUser(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String c : cookieHeader.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) {
                String id = state.sessions.get(kv[1]);
                if (id != null) return state.users.get(id);
            }
        }
        return null;
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile() || f.getName().contains("..")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String s : type.split(";")) {
            s = s.trim();
            if (s.startsWith("boundary=")) boundary = s.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) continue;
                for (String attr : line.split(";")) {
                    attr = attr.trim();
                    if (attr.startsWith("name=")) part.name = attr.substring(5).replace("\"", "");
                    if (attr.startsWith("filename=")) part.filename = attr.substring(9).replace("\"", "");
                }
            }
            part.data = data;
            if (part.filename != null) r.files.add(part);
            else if (part.name != null) r.params.put(part.name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String today() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String age(String birthday) {
        if (birthday == null || birthday.length() < 4) return "";
        try {
            int year = Integer.parseInt(birthday.substring(0, 4));
            return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    static String store(Part f) throws IOException {
        String name = UUID.randomUUID().toString().substring(0, 8) + "_" + new File(f.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(uploadDir, name).toPath(), f.data);
        return base + "uploads/" + name;
    }

    static ApiState.Post post(String id) throws ApiError {
        ApiState.Post p = state.posts.get(id);
        if (p == null) throw new ApiError(300, "帖子不存在");
        return p;
    }

    static ApiState.Group group(String id) throws ApiError {
        ApiState.Group g = state.groups.get(id);
        if (g == null) throw new ApiError(300, "社群不存在");
        return g;
    }

    static ApiState.Comment comment(String id) throws ApiError {
        ApiState.Comment c = state.comments.get(id);
        if (c == null) throw new ApiError(300, "评论不存在");
        return c;
    }

    static ApiState.User other(String id) throws ApiError {
        ApiState.User u = state.users.get(id);
        if (u == null) throw new ApiError(300, "用户不存在");
        return u;
    }

    static String uid(Req r, String key) {
        String id = r.param(key);
        return id.isEmpty() && r.user != null ? r.user.id : id;
    }

    static boolean isMaster(ApiState.User u, String groupId) {
        ApiState.Group g = groupId == null ? null : state.groups.get(groupId);
        return u != null && g != null && u.id.equals(g.ownerId);
    }

    static void event(String type, String toUserId, ApiState.User from, Map<String, String> extra) {
        EventListener listener = eventListener;
        ApiState.User to = state.users.get(toUserId);
        boolean notify = to == null || !"0".equals(to.settings.get("basic_notify"));
        if (listener == null || toUserId.equals(from.id) || !notify) return;
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("user_id", from.id);
        payload.put("username", from.username);
        payload.put("avatar", from.avatar);
        payload.put("sex", from.sex);
        payload.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        payload.putAll(extra);
        listener.onEvent(type, toUserId, payload);
    }

    /** Marks a daily task done and adds its points the first time today. */
    static void award(ApiState.User u, String key) {
        Set<String> done = u.tasksDone.computeIfAbsent(today(), k -> new java.util.HashSet<>());
        if (done.contains(key)) return;
        for (JsonElement e : state.seedArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("key").getAsString().equals(key)) {
                done.add(key);
                u.score += t.get("score").getAsInt();
                log("task " + key + " done by " + u.id + ", score " + u.score);
            }
        }
    }

    static void checkProfile(ApiState.User u) {
        if (!u.profileAwarded && !u.avatar.isEmpty() && !u.describe.isEmpty() && !u.birthday.isEmpty()) {
            u.profileAwarded = true;
            award(u, "profile");
        }
    }

    // ---------------------------------------------------------------- views (bean shapes)

    static Map<String, Object> userInfo(ApiState.User u) {
        return map("id", u.id, "avatar", u.avatar, "username", u.username, "describe", u.describe,
                "sex", u.sex, "mobile", str(u.mobile), "password", u.password);
    }

    static Map<String, Object> person(ApiState.User u) {
        JsonObject advice = state.seedObject("advice");
        return map("id", u.id, "username", u.username, "avatar", u.avatar, "describe", u.describe,
                "sex", u.sex, "birthday", u.birthday, "mobile", str(u.mobile),
                "follow_num", str(u.following.size()), "fans_num", str(state.fans(u.id)),
                "thread_num", str(state.threadCount(u.id)), "collect_num", str(u.collects.size()),
                "score_1", str(u.score), "unused_num", str(state.unusedCards(u)),
                "advice_id", advice.has("id") ? advice.get("id").getAsString() : "",
                "advice_name", advice.has("name") ? advice.get("name").getAsString() : "",
                "advice_url", advice.has("url") ? advice.get("url").getAsString() : "");
    }

    static Map<String, Object> userRow(ApiState.User u, ApiState.User viewer) {
        return map("id", u.id, "username", u.username, "avatar", u.avatar, "describe", u.describe,
                "sex", u.sex, "state", viewer != null && viewer.following.contains(u.id) ? 1 : 0);
    }

    static Map<String, Object> thread(ApiState.Post p, ApiState.User viewer, Req r) {
        ApiState.User author = state.users.get(p.userId);
        ApiState.Group g = p.groupId == null ? null : state.groups.get(p.groupId);
        String text = str(p.content);
        Map<String, Object> view = map("id", p.id, "user_id", p.userId, "username", author.username, "avatar", author.avatar,
                "sex", author.sex, "age", age(author.birthday), "sketch", text.length() > 40 ? text.substring(0, 40) : text,
                "content", text, "type", p.type, "top", p.top, "create_time", fmt(p.created, "MM-dd"),
                "lat", str(p.lat), "lng", str(p.lng), "video_url", str(p.videoUrl),
                "share_url", base + "share/thread/" + p.id,
                "group_id", str(p.groupId), "group_name", g == null ? "" : g.name,
                "is_praise", flag(viewer != null && p.praises.contains(viewer.id)),
                "is_collect", flag(viewer != null && p.collectors.contains(viewer.id)),
                "is_follow", flag(viewer != null && viewer.following.contains(p.userId)),
                "is_group_master", flag(isMaster(viewer, p.groupId)),
                "praise_num", str(p.praises.size()), "comment_num", str(state.commentCount(p.id)),
                "share_num", str(p.shares), "collect_num", str(p.collectors.size()), "image_url", p.images);
        if (r != null && r.params.containsKey("lat") && (p.lat != 0 || p.lng != 0))
            view.put("distance", str(Math.round(distance(r.number("lat"), r.number("lng"), p.lat, p.lng))));
        return view;
    }

    static List<Object> threads(List<ApiState.Post> list, Req r) {
        List<Object> out = new ArrayList<>();
        for (ApiState.Post p : list) out.add(thread(p, r.user, r));
        return out;
    }

    static List<ApiState.Post> newestFirst(java.util.function.Predicate<ApiState.Post> keep) {
        List<ApiState.Post> list = new ArrayList<>();
        for (ApiState.Post p : state.posts.values()) if (keep.test(p)) list.add(p);
        Collections.reverse(list);
        return list;
    }

    static Map<String, Object> commentRow(ApiState.Comment c, ApiState.User viewer) {
        ApiState.User author = state.users.get(c.userId);
        return map("id", c.id, "user_id", c.userId, "username", author.username, "avatar", author.avatar,
                "content", c.content, "create_time", fmt(c.created, "MM-dd HH:mm"),
                "reply_num", str(state.replyCount(c.id)), "is_praise", flag(viewer != null && c.praises.contains(viewer.id)),
                "praise_num", str(c.praises.size()), "image_url", c.images);
    }

    static String typeName(String typeId) {
        for (JsonElement e : state.seedArray("group_types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(typeId)) return t.get("name").getAsString();
            if (t.has("second")) for (JsonElement second : t.getAsJsonArray("second")) {
                if (second.getAsJsonObject().get("id").getAsString().equals(typeId))
                    return second.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    static Map<String, Object> channel(ApiState.Group g, ApiState.User viewer, Req r) {
        List<Object> followers = new ArrayList<>();
        for (String id : g.members) {
            ApiState.User u = state.users.get(id);
            followers.add(map("id", u.id, "avatar", u.avatar, "username", u.username));
        }
        Map<String, Object> view = map("id", g.id, "name", g.name, "group_type_id", g.typeId, "local", str(g.local),
                "area_num", str(g.areaNum), "lat", str(g.lat), "lng", str(g.lng), "create_time", fmt(g.created, "yyyy-MM-dd"),
                "desc", g.desc, "logo", g.logo, "user_id", g.ownerId, "follow_num", str(g.members.size()),
                "thread_num", str(state.groupThreadCount(g.id)), "group_second_type", typeName(g.typeId),
                "is_follow", flag(viewer != null && g.members.contains(viewer.id)),
                "is_group_master", flag(viewer != null && viewer.id.equals(g.ownerId)),
                "allow_post", flag(viewer == null || !g.banned.contains(viewer.id)),
                "share_url", base + "share/group/" + g.id, "follow_list", followers);
        if (r != null && r.params.containsKey("lat"))
            view.put("distance", str(Math.round(distance(r.number("lat"), r.number("lng"), g.lat, g.lng))));
        return view;
    }

    static List<Object> channels(List<ApiState.Group> list, Req r) {
        List<Object> out = new ArrayList<>();
        for (ApiState.Group g : list) out.add(channel(g, r.user, r));
        return out;
    }

    // ---------------------------------------------------------------- routes

    private static void register() {
        // ---- account
        routes.put("sendCode", r -> {
            String mobile = r.param("mobile");
            if (mobile.length() < 11) throw new ApiError(300, "请输入正确的手机号");
            String code = String.format("%06d", random.nextInt(1000000));
            state.codes.put(mobile, code);
            System.setProperty("apistub.code." + mobile, code);
            log("SMS code for " + mobile + ": " + code);
            r.message = "验证码已发送";
            return null;
        });
        routes.put("login", r -> {
            String type = r.param("login_type");
            ApiState.User u;
            if (type.equals("4")) {
                String code = state.codes.get(r.param("mobile"));
                if (code == null || !code.equals(r.param("password"))) throw new ApiError(300, "验证码错误");
                state.codes.remove(r.param("mobile"));
                u = state.userByMobile(r.param("mobile"));
                if (u == null) {
                    u = state.newUser();
                    u.mobile = r.param("mobile");
                    u.username = "用户" + u.mobile.substring(u.mobile.length() - 4);
                }
            } else if (type.equals("1")) {
                u = state.userByMobile(r.param("mobile"));
                if (u == null) throw new ApiError(300, "该手机号未注册");
                if (u.password == null) throw new ApiError(300, "尚未设置密码，请用验证码登录");
                if (!u.password.equals(r.param("password"))) throw new ApiError(300, "密码错误");
            } else {
                if (r.param("openid").isEmpty()) throw new ApiError(300, "登录失败");
                String openid = type + ":" + r.param("openid");
                u = null;
                for (ApiState.User x : state.users.values()) if (openid.equals(x.openid)) u = x;
                if (u == null) {
                    u = state.newUser();
                    u.openid = openid;
                    u.username = r.param("username").isEmpty() ? "用户" + u.id : r.param("username");
                    u.avatar = r.param("avatar");
                    if (!r.param("sex").isEmpty()) u.sex = r.param("sex");
                }
            }
            String token = UUID.randomUUID().toString();
            state.sessions.put(token, u.id);
            r.setCookie = COOKIE + "=" + token + "; Path=/";
            r.message = "登录成功";
            return map("userinfo", userInfo(u));
        });
        routes.put("logout", r -> {
            state.sessions.values().removeIf(id -> r.user != null && id.equals(r.user.id));
            r.setCookie = COOKIE + "=; Path=/; Max-Age=0";
            r.message = "已退出登录";
            return null;
        });
        routes.put("setPassword", r -> {
            String code = state.codes.get(r.param("mobile"));
            if (code == null || !code.equals(r.param("captcha"))) throw new ApiError(300, "验证码错误");
            if (r.param("password").isEmpty()) throw new ApiError(300, "请输入密码");
            state.codes.remove(r.param("mobile"));
            ApiState.User u = state.userByMobile(r.param("mobile"));
            if (u == null) {
                u = state.newUser();
                u.mobile = r.param("mobile");
                u.username = "用户" + u.mobile.substring(Math.max(0, u.mobile.length() - 4));
            }
            u.password = r.param("password");
            r.message = "密码设置成功";
            return null;
        });
        routes.put("myHome", r -> person(r.needUser()));
        routes.put("hisHome", r -> {
            ApiState.User u = other(r.param("user_id"));
            return map("id", u.id, "username", u.username, "avatar", u.avatar, "sex", u.sex, "birthday", u.birthday,
                    "describe", u.describe, "fans_num", str(state.fans(u.id)), "follow_num", str(u.following.size()),
                    "thread_num", str(state.threadCount(u.id)),
                    "follow_state", flag(r.user != null && r.user.following.contains(u.id)),
                    "shareUserInfo", base + "share/user/" + u.id);
        });
        routes.put("setUserInfo", r -> {
            ApiState.User u = r.needUser();
            if (r.params.containsKey("username")) {
                if (r.param("username").trim().isEmpty()) throw new ApiError(300, "昵称不能为空");
                u.username = r.param("username");
            }
            if (r.params.containsKey("describe")) u.describe = r.param("describe");
            if (r.params.containsKey("sex")) u.sex = r.param("sex");
            if (r.params.containsKey("birthday")) u.birthday = r.param("birthday");
            checkProfile(u);
            r.message = "修改成功";
            return null;
        });
        routes.put("setUserAvatar", r -> {
            ApiState.User u = r.needUser();
            if (r.files.isEmpty()) throw new ApiError(300, "请选择图片");
            u.avatar = store(r.files.get(0));
            checkProfile(u);
            r.message = "修改成功";
            return map("image_path", u.avatar);
        });
        routes.put("querySetting", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("basic_notify", "1");
            out.putAll(r.needUser().settings);
            return out;
        });
        routes.put("modifySetting", r -> {
            ApiState.User u = r.needUser();
            JsonObject settings = new JsonParser().parse(r.param("setting").isEmpty() ? "{}" : r.param("setting")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : settings.entrySet()) u.settings.put(e.getKey(), e.getValue().getAsString());
            r.message = "设置成功";
            return map("basic_notify", u.settings.containsKey("basic_notify") ? u.settings.get("basic_notify") : "1");
        });
        routes.put("authUpload", r -> {
            r.needUser();
            List<Object> out = new ArrayList<>();
            for (Part f : r.files) {
                String aid = state.newId();
                String url = store(f);
                state.attachments.put(aid, url);
                out.add(map("aid", aid, "image_path", url));
            }
            if (out.isEmpty()) throw new ApiError(300, "请选择图片");
            return out;
        });
        routes.put("authSubmit", r -> {
            ApiState.User u = r.needUser();
            if (r.param("real_name").isEmpty() || r.param("id_card").isEmpty() || r.param("mobile").isEmpty())
                throw new ApiError(300, "请填写完整信息");
            if (!r.param("id_card").matches("\\d{17}[\\dXx]|\\d{15}")) throw new ApiError(300, "身份证号格式不正确");
            if (!r.param("mobile").matches("1\\d{10}")) throw new ApiError(300, "手机号格式不正确");
            if (!state.attachments.containsKey(r.param("front_aid")) || !state.attachments.containsKey(r.param("back_aid")))
                throw new ApiError(300, "请上传证件照片");
            Map<String, String> verification = new LinkedHashMap<>(r.params);
            verification.put("user_id", u.id);
            verification.put("status", "1");
            state.verifications.add(verification);
            r.message = "提交成功，请等待审核";
            return null;
        });
        routes.put("feedback", r -> {
            if (r.param("content").trim().isEmpty()) throw new ApiError(300, "请填写内容");
            Map<String, String> feedback = new LinkedHashMap<>(r.params);
            if (r.user != null) feedback.put("user_id", r.user.id);
            state.feedbacks.add(feedback);
            log("feedback: " + feedback);
            r.message = "感谢您的反馈";
            return null;
        });
        routes.put("checkUpdate", r -> {
            JsonObject update = state.seedObject("update");
            String latest = update.has("version") ? update.get("version").getAsString() : "";
            boolean newer = compareVersions(latest, r.param("version")) > 0;
            return map("isShow", newer, "isForce", newer && update.has("force") && update.get("force").getAsBoolean(),
                    "msg", update.has("msg") ? update.get("msg").getAsString() : "",
                    "updateAddr", update.has("updateAddr") ? update.get("updateAddr").getAsString() : "");
        });
        routes.put("coverAdvert", r -> state.seedObject("cover_advert"));

        // ---- threads
        routes.put("imageUpload", r -> {
            r.needUser();
            if (r.files.isEmpty()) throw new ApiError(300, "请选择文件");
            StringBuilder sb = new StringBuilder(), aids = new StringBuilder();
            for (Part f : r.files) {
                String url = store(f), aid = state.newId();
                state.attachments.put(aid, url); // also named by "[img:aid]" in a comment's text
                sb.append(sb.length() > 0 ? "," : "").append(url);
                aids.append(aids.length() > 0 ? "," : "").append(aid);
            }
            r.message = "上传成功";
            return map("image_path", sb.toString(), "aid", aids.toString());
        });
        routes.put("postThread", r -> {
            ApiState.User u = r.needUser();
            String groupId = r.param("group_id");
            if (!groupId.isEmpty() && state.groups.containsKey(groupId) && state.groups.get(groupId).banned.contains(u.id))
                throw new ApiError(300, "你已被禁止在该社群发帖");
            if (r.param("content").trim().isEmpty() && r.param("image_url").isEmpty() && r.param("video_url").isEmpty())
                throw new ApiError(300, "内容不能为空");
            ApiState.Post p = new ApiState.Post();
            p.id = state.newId();
            p.userId = u.id;
            p.groupId = groupId.isEmpty() || !state.groups.containsKey(groupId) ? null : groupId;
            p.type = r.param("type").isEmpty() ? "1" : r.param("type");
            p.content = r.param("content");
            p.videoUrl = r.param("video_url");
            p.lat = r.number("lat");
            p.lng = r.number("lng");
            p.created = System.currentTimeMillis();
            for (String img : r.param("image_url").split(",")) if (!img.trim().isEmpty()) p.images.add(img.trim());
            state.posts.put(p.id, p);
            award(u, "post");
            r.message = "发布成功";
            return thread(p, u, r);
        });
        routes.put("deleteThread", r -> {
            ApiState.User u = r.needUser();
            ApiState.Post p = post(r.param("thread_id"));
            if (!u.id.equals(p.userId) && !isMaster(u, p.groupId)) throw new ApiError(300, "无权删除该帖子");
            state.posts.remove(p.id);
            state.comments.values().removeIf(c -> p.id.equals(c.threadId));
            for (ApiState.User x : state.users.values()) x.collects.remove(p.id);
            r.message = "删除成功";
            return null;
        });
        routes.put("topThread", r -> {
            ApiState.User u = r.needUser();
            ApiState.Post p = post(r.param("thread_id"));
            if (!isMaster(u, p.groupId)) throw new ApiError(300, "只有群主可以置顶");
            p.top = r.param("type").equals("1") ? "1" : "0";
            r.message = p.top.equals("1") ? "置顶成功" : "已取消置顶";
            return null;
        });
        routes.put("rejectThread", r -> {
            ApiState.User u = r.needUser();
            ApiState.Post p = post(r.param("thread_id"));
            if (!isMaster(u, p.groupId)) throw new ApiError(300, "只有群主可以移除帖子");
            p.groupId = null;
            p.top = "0";
            r.message = "已移出社群";
            return null;
        });
        routes.put("praiseThread", r -> {
            ApiState.User u = r.needUser();
            ApiState.Post p = post(r.param("thread_id"));
            if (!p.praises.remove(u.id)) p.praises.add(u.id);
            r.message = p.praises.contains(u.id) ? "点赞成功" : "已取消点赞";
            return map("is_praise", flag(p.praises.contains(u.id)), "praise_num", str(p.praises.size()));
        });
        routes.put("collectThread", r -> {
            ApiState.User u = r.needUser();
            ApiState.Post p = post(r.param("thread_id"));
            if (u.id.equals(p.userId)) throw new ApiError(300, "不能收藏自己的帖子");
            if (p.collectors.remove(u.id)) {
                u.collects.remove(p.id);
                r.message = "取消收藏";
            } else {
                p.collectors.add(u.id);
                u.collects.add(p.id);
                r.message = "收藏成功";
                event("collect", p.userId, u, collectPayload(p));
            }
            return map("is_collect", flag(p.collectors.contains(u.id)));
        });
        routes.put("shareThread", r -> {
            ApiState.Post p = post(r.param("thread_id"));
            p.shares++;
            if (r.user != null) award(r.user, "share");
            return map("share_num", str(p.shares));
        });
        routes.put("reportThread", r -> {
            post(r.param("thread_id"));
            if (r.param("reason").trim().isEmpty()) throw new ApiError(300, "请选择举报原因");
            Map<String, String> report = new LinkedHashMap<>(r.params);
            if (r.user != null) report.put("user_id", r.user.id);
            state.reports.add(report);
            r.message = "举报成功";
            return null;
        });
        routes.put("threadDetail", r -> {
            ApiState.Post p = post(r.param("thread_id"));
            p.views++;
            return thread(p, r.user, r);
        });
        routes.put("pictureDetail", r -> {
            ApiState.Post p = post(r.param("thread_id").isEmpty() ? r.param("id") : r.param("thread_id"));
            p.views++;
            ApiState.User author = state.users.get(p.userId);
            List<Object> imgs = new ArrayList<>();
            for (String url : p.images) imgs.add(map("url", url, "desc", ""));
            return map("id", p.id, "user_id", p.userId, "username", author.username, "avatar", author.avatar, "title", str(p.content),
                    "collect_state", flag(r.user != null && p.collectors.contains(r.user.id)),
                    "follow_state", flag(r.user != null && r.user.following.contains(p.userId)),
                    "praise_state", flag(r.user != null && p.praises.contains(r.user.id)),
                    "count_follow", str(state.fans(p.userId)), "count_praise", str(p.praises.size()),
                    "count_comment", str(state.commentCount(p.id)), "img_url", imgs);
        });
        routes.put("distanceThreadList", r -> {
            double lat = r.number("lat"), lng = r.number("lng"), dist = r.number("distance"), hours = r.number("time");
            int ageMin = (int) r.number("age_min"), ageMax = (int) r.number("age_max");
            boolean ageDefault = !r.params.containsKey("age_min") || (ageMin <= 15 && ageMax >= 100);
            String sex = r.param("sex");
            long now = System.currentTimeMillis();
            return threads(page(newestFirst(p -> {
                ApiState.User author = state.users.get(p.userId);
                if (dist > 0 && ((p.lat == 0 && p.lng == 0) || distance(lat, lng, p.lat, p.lng) > dist)) return false;
                if (hours > 0 && now - p.created > hours * 3600000L) return false;
                if (!sex.isEmpty() && !sex.equals("2") && !sex.equals(author.sex)) return false;
                if (!ageDefault) {
                    String userAge = age(author.birthday);
                    if (userAge.isEmpty() || Integer.parseInt(userAge) < ageMin || Integer.parseInt(userAge) > ageMax) return false;
                }
                return true;
            }), r.page()), r);
        });
        routes.put("newsList", r -> {
            int since = (int) r.number("since_id");
            List<Object> out = new ArrayList<>();
            List<ApiState.Post> list = newestFirst(p -> Integer.parseInt(p.id) > since);
            if (r.params.containsKey("since_id")) Collections.reverse(list); // oldest first: the app puts each on top in turn
            for (ApiState.Post p : r.params.containsKey("since_id") ? list : page(list, r.page())) {
                ApiState.User author = state.users.get(p.userId);
                List<Object> imgs = new ArrayList<>();
                for (String url : p.images) imgs.add(map("url", url));
                out.add(map("id", p.id, "title", str(p.content), "type", p.type.equals("2") ? 1 : 0,
                        "avatar_url", author.avatar, "count_view", str(p.views), "img_url", imgs));
            }
            return out;
        });
        routes.put("userThreadList", r -> {
            String id = uid(r, "user_id");
            return threads(page(newestFirst(p -> id.equals(p.userId)), r.page()), r);
        });
        routes.put("userThreadCollectList", r -> {
            ApiState.User u = r.param("user_id").isEmpty() ? r.needUser() : other(r.param("user_id"));
            List<ApiState.Post> list = new ArrayList<>();
            for (String id : u.collects) if (state.posts.containsKey(id)) list.add(0, state.posts.get(id));
            return threads(page(list, r.page()), r);
        });
        routes.put("groupThreadList", r -> {
            String gid = r.param("group_id");
            List<ApiState.Post> list = newestFirst(p -> gid.equals(p.groupId));
            list.sort(Comparator.comparing((ApiState.Post p) -> p.top).reversed());
            return threads(page(list, r.page()), r);
        });

        // ---- comments
        routes.put("threadCommentList", r -> {
            String tid = r.param("thread_id");
            List<Object> out = new ArrayList<>();
            List<ApiState.Comment> list = new ArrayList<>();
            for (ApiState.Comment c : state.comments.values()) if (tid.equals(c.threadId) && c.commentId == null) list.add(c);
            Collections.reverse(list); // newest first; sort "0" (not by time): most liked first
            if (r.param("sort").equals("0")) list.sort(Comparator.comparingInt((ApiState.Comment c) -> c.praises.size()).reversed());
            for (ApiState.Comment c : page(list, r.page())) out.add(commentRow(c, r.user));
            return out;
        });
        routes.put("replyThread", r -> {
            ApiState.User u = r.needUser();
            ApiState.Post p = post(r.param("thread_id"));
            ApiState.Comment c = newComment(r, u);
            c.threadId = p.id;
            state.comments.put(c.id, c);
            award(u, "comment");
            event("comment", p.userId, u, commentPayload(p, c));
            r.message = "评论成功";
            return commentRow(c, u);
        });
        routes.put("commentDetail", r -> {
            String cid = r.param("comment_id");
            List<Object> out = new ArrayList<>();
            List<ApiState.Comment> list = new ArrayList<>();
            list.add(comment(cid)); // the comment itself heads its replies
            for (ApiState.Comment c : state.comments.values()) if (cid.equals(c.commentId)) list.add(c);
            for (ApiState.Comment c : page(list, r.page())) out.add(commentRow(c, r.user));
            return out;
        });
        routes.put("replyComment", r -> {
            ApiState.User u = r.needUser();
            ApiState.Comment parent = comment(r.param("comment_id"));
            ApiState.Comment c = newComment(r, u);
            c.threadId = parent.threadId;
            c.commentId = parent.id;
            state.comments.put(c.id, c);
            ApiState.Post p = state.posts.get(parent.threadId);
            if (p != null) event("comment", parent.userId, u, commentPayload(p, c));
            r.message = "回复成功";
            return commentRow(c, u);
        });
        routes.put("praiseComment", r -> {
            ApiState.User u = r.needUser();
            ApiState.Comment c = comment(r.param("comment_id"));
            if (!c.praises.remove(u.id)) c.praises.add(u.id);
            r.message = c.praises.contains(u.id) ? "点赞成功" : "已取消点赞";
            return map("is_praise", flag(c.praises.contains(u.id)), "praise_num", str(c.praises.size()));
        });

        // ---- groups
        routes.put("groupTypeList", r -> state.seedArray("group_types"));
        routes.put("cityList", r -> state.seedArray("cities"));
        routes.put("hotCityList", r -> state.seedArray("hot_cities"));
        routes.put("createGroup", r -> {
            ApiState.User u = r.needUser();
            if (r.param("name").trim().isEmpty()) throw new ApiError(300, "请填写社群名称");
            if (r.param("group_type_id").isEmpty()) throw new ApiError(300, "请选择社群分类");
            int[] card = null;
            for (int[] c : u.cards.values()) if (c[0] > c[1]) card = c;
            if (card == null) throw new ApiError(300, "没有可用的社群卡");
            card[1]++;
            ApiState.Group g = new ApiState.Group();
            g.id = state.newId();
            g.name = r.param("name").trim();
            g.typeId = r.param("group_type_id");
            g.logo = r.param("logo");
            g.local = r.param("local");
            g.lat = r.number("lat");
            g.lng = r.number("lng");
            g.areaNum = r.param("area_num").isEmpty() ? state.seedString("default_area_num", "") : r.param("area_num");
            g.ownerId = u.id;
            g.created = System.currentTimeMillis();
            g.members.add(u.id);
            state.groups.put(g.id, g);
            r.message = "创建成功";
            return channel(g, u, r);
        });
        routes.put("setGroup", r -> {
            ApiState.User u = r.needUser();
            ApiState.Group g = group(r.param("group_id"));
            if (!u.id.equals(g.ownerId)) throw new ApiError(300, "只有群主可以修改");
            if (r.params.containsKey("name")) g.name = r.param("name");
            if (r.params.containsKey("desc")) g.desc = r.param("desc");
            if (r.params.containsKey("local")) g.local = r.param("local");
            r.message = "修改成功";
            return null;
        });
        routes.put("setGroupImage", r -> {
            ApiState.User u = r.needUser();
            ApiState.Group g = group(r.param("group_id"));
            if (!u.id.equals(g.ownerId)) throw new ApiError(300, "只有群主可以修改");
            if (r.files.isEmpty()) throw new ApiError(300, "请选择图片");
            g.logo = store(r.files.get(0));
            r.message = "修改成功";
            return map("image_path", g.logo);
        });
        routes.put("groupDetail", r -> channel(group(r.param("group_id")), r.user, r));
        routes.put("followGroup", r -> {
            ApiState.User u = r.needUser();
            ApiState.Group g = group(r.param("group_id"));
            if (r.param("type").equals("1")) {
                g.members.add(u.id);
                r.message = "关注成功";
            } else {
                g.members.remove(u.id);
                r.message = "已退出社群";
            }
            return map("is_follow", flag(g.members.contains(u.id)), "follow_num", str(g.members.size()));
        });
        routes.put("userGroupFollowList", r -> {
            String id = uid(r, "user_id");
            if (id.isEmpty()) throw new ApiError(400, "请先登录");
            List<ApiState.Group> list = new ArrayList<>();
            for (ApiState.Group g : state.groups.values()) if (g.members.contains(id)) list.add(g);
            return channels(list, r);
        });
        routes.put("userGroupList", r -> {
            String id = uid(r, "user_id");
            if (id.isEmpty()) throw new ApiError(400, "请先登录");
            List<ApiState.Group> list = new ArrayList<>();
            for (ApiState.Group g : state.groups.values()) if (id.equals(g.ownerId)) list.add(0, g);
            return channels(list, r);
        });
        routes.put("groupUserList", r -> {
            ApiState.Group g = group(r.param("group_id"));
            List<Object> out = new ArrayList<>();
            for (String id : page(new ArrayList<>(g.members), r.page())) {
                ApiState.User u = state.users.get(id);
                out.add(map("id", u.id, "avatar", u.avatar, "username", u.username, "describe", u.describe,
                        "allow_post", flag(!g.banned.contains(u.id))));
            }
            return out;
        });
        routes.put("distanceGroupList", r -> {
            double lat = r.number("lat"), lng = r.number("lng");
            List<ApiState.Group> list = new ArrayList<>(state.groups.values());
            list.sort(Comparator.comparingDouble(g -> distance(lat, lng, g.lat, g.lng)));
            return channels(page(list, r.page()), r);
        });
        routes.put("hotGroupList", r -> {
            String area = r.param("area_num");
            List<ApiState.Group> list = new ArrayList<>();
            for (ApiState.Group g : state.groups.values()) if (area.isEmpty() || area.equals(g.areaNum)) list.add(g);
            list.sort(Comparator.comparingInt((ApiState.Group g) -> g.members.size() + state.groupThreadCount(g.id)).reversed());
            return channels(page(list, r.page()), r);
        });
        routes.put("disablePost", r -> {
            ApiState.User u = r.needUser();
            ApiState.Group g = group(r.param("group_id"));
            if (!u.id.equals(g.ownerId)) throw new ApiError(300, "只有群主可以操作");
            other(r.param("user_id"));
            if (r.param("type").equals("1")) {
                g.banned.add(r.param("user_id"));
                r.message = "已禁止发帖";
            } else {
                g.banned.remove(r.param("user_id"));
                r.message = "已取消禁止";
            }
            return map("allow_post", flag(!g.banned.contains(r.param("user_id"))));
        });

        // ---- people
        routes.put("doFollowUser", r -> {
            ApiState.User u = r.needUser();
            ApiState.User followed = other(r.param("follow_id"));
            if (followed.id.equals(u.id)) throw new ApiError(300, "不能关注自己");
            if (u.following.remove(followed.id)) {
                r.message = "已取消关注";
            } else {
                u.following.add(followed.id);
                r.message = "关注成功";
                event("follow", followed.id, u, new HashMap<>());
            }
            return map("follow_state", flag(u.following.contains(followed.id)));
        });
        routes.put("userFollowList", r -> {
            ApiState.User u = r.param("user_id").isEmpty() ? r.needUser() : other(r.param("user_id"));
            List<Object> out = new ArrayList<>();
            List<String> ids = new ArrayList<>(u.following);
            Collections.reverse(ids);
            for (String id : page(ids, r.page())) out.add(userRow(state.users.get(id), u));
            return out;
        });
        routes.put("userFansList", r -> {
            ApiState.User u = r.param("user_id").isEmpty() ? r.needUser() : other(r.param("user_id"));
            List<ApiState.User> fans = new ArrayList<>();
            for (ApiState.User x : state.users.values()) if (x.following.contains(u.id)) fans.add(x);
            List<Object> out = new ArrayList<>();
            for (ApiState.User x : page(fans, r.page())) out.add(userRow(x, u));
            return out;
        });

        // ---- points and cards
        routes.put("myTaskList", r -> {
            ApiState.User u = r.needUser();
            Set<String> done = u.tasksDone.getOrDefault(today(), Collections.emptySet());
            List<Object> list = new ArrayList<>();
            int got = 0, left = 0, doneCount = 0;
            String latest = "";
            for (ApiState.Post p : state.posts.values()) latest = p.id;
            String someGroup = "";
            for (ApiState.Group g : state.groups.values()) if (g.members.contains(u.id) && !g.banned.contains(u.id)) someGroup = g.id;
            for (JsonElement e : state.seedArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                String key = t.get("key").getAsString();
                boolean isDone = key.equals("profile") ? u.profileAwarded : done.contains(key);
                int score = t.get("score").getAsInt();
                if (isDone) {
                    got += score;
                    doneCount++;
                } else {
                    left += score;
                }
                String value = key.equals("post") ? someGroup : key.equals("profile") ? "" : latest;
                list.add(map("name", t.get("name").getAsString(), "desc", t.get("desc").getAsString(),
                        "logo", t.get("logo").getAsString(), "is_done", flag(isDone),
                        "done_rate", (isDone ? 1 : 0) + "/1", "value", value));
            }
            return map("list", list, "top", map("done_rate", doneCount + "/" + list.size(),
                    "integral_true", str(got), "integral_false", str(left)));
        });
        routes.put("cardList", r -> state.seedArray("cards"));
        routes.put("exchangeCard", r -> {
            ApiState.User u = r.needUser();
            JsonObject card = null;
            for (JsonElement e : state.seedArray("cards"))
                if (e.getAsJsonObject().get("id").getAsString().equals(r.param("card_id"))) card = e.getAsJsonObject();
            if (card == null) throw new ApiError(300, "卡片不存在");
            int price = card.get("pay_score").getAsInt();
            if (u.score < price) throw new ApiError(300, "积分不足");
            u.score -= price;
            u.cards.computeIfAbsent(card.get("id").getAsString(), k -> new int[2])[0]++;
            r.message = "兑换成功";
            return map("score_1", str(u.score), "unused_num", str(state.unusedCards(u)));
        });
        routes.put("myCard", r -> {
            ApiState.User u = r.needUser();
            List<Object> out = new ArrayList<>();
            for (JsonElement e : state.seedArray("cards")) {
                JsonObject card = e.getAsJsonObject();
                int[] c = u.cards.get(card.get("id").getAsString());
                if (c == null) continue;
                out.add(map("id", card.get("id").getAsString(), "card_name", card.get("name").getAsString(),
                        "desc", card.get("desc").getAsString(), "logo", card.get("logo").getAsString(),
                        "total_num", str(c[0]), "used_num", str(c[1]), "unused_num", str(c[0] - c[1])));
            }
            return out;
        });
    }

    private static ApiState.Comment newComment(Req r, ApiState.User u) throws ApiError {
        if (r.param("content").trim().isEmpty() && r.param("image_url").isEmpty()) throw new ApiError(300, "评论内容不能为空");
        ApiState.Comment c = new ApiState.Comment();
        c.id = state.newId();
        c.userId = u.id;
        c.content = r.param("content");
        c.created = System.currentTimeMillis();
        for (String img : r.param("image_url").split(",")) if (!img.trim().isEmpty()) c.images.add(img.trim());
        java.util.regex.Matcher tag = java.util.regex.Pattern.compile("\\[img:([^\\]]*)\\]").matcher(c.content);
        while (tag.find()) if (state.attachments.containsKey(tag.group(1))) c.images.add(state.attachments.get(tag.group(1)));
        c.content = c.content.replaceAll("\\[img:[^\\]]*\\]", "");
        return c;
    }

    private static Map<String, String> collectPayload(ApiState.Post p) {
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("thread_id", p.id);
        payload.put("sketch", str(p.content));
        payload.put("type", p.type);
        payload.put("video_url", str(p.videoUrl));
        payload.put("image_url", p.images.isEmpty() ? "" : p.images.get(0));
        return payload;
    }

    private static Map<String, String> commentPayload(ApiState.Post p, ApiState.Comment c) {
        Map<String, String> payload = collectPayload(p);
        payload.put("coment_conent", c.content);
        payload.put("coment_image_url", c.images.isEmpty() ? "" : c.images.get(0));
        return payload;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
