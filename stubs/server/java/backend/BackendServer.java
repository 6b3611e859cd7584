// Part of the backend stand-in (stubs/server): the app's real backend cannot be had.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which cannot be had: answers the app's {@code POST /api/<path>} calls
 * with {@code {"code","msg","data"}} computed from in-memory state seeded by backend-seed.json, and serves
 * uploaded files under {@code /files/}. Sign-in ({@code login}: mobile + password against the seed users,
 * answering a fresh token) is a plain stand-in for the real account service.
 */
public class BackendServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refused request, answered as {"code":code,"msg":msg,"data":null}. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its form fields, its uploaded files ({name, filename, bytes}) and its user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Object[]> files = new ArrayList<>();
        JSONObject user;
        /** Sent beside data as "hasnextpage" when the answer holds a page of a list. */
        Boolean hasnextpage;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String msg) {
            if (s(k).isEmpty()) throw new Refusal(0, msg);
            return s(k);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String uid() {
            return user.getString("id");
        }
    }

    static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    final int port0;
    HttpServer server;
    String base;
    JSONObject db;
    long today;
    long seq = 10000;
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    public BackendServer(int port) {
        port0 = port;
        Account.register(this);
        Booking.register(this);
        Records.register(this);
        Care.register(this);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + getPort();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
        db = (JSONObject) conv(JSON.parseObject(readSeed().replace("{base}", base)));
        for (Object name : db.getJSONArray("images")) files.put((String) name, picture(name.hashCode()));
        Booking.load(this);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        s.start();
        System.out.println("backend stand-in on " + s.base + "/api/");
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ---------------------------------------------------------------- HTTP

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            byte[] f = files.get(path.substring(7).replaceAll("_\\d+x\\d+(\\.\\w+)$", "$1"));
            send(ex, f == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", f == null ? new byte[0] : f);
            return;
        }
        Handler h = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
        if (h == null || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String api = path.substring(5);
        int code = 1;
        String msg = "";
        Object data = null;
        Req r = new Req();
        try {
            r = parse(ex);
            String uid = tokens.get(r.s("token"));
            if (uid != null) r.user = find("users", "id", uid);
            else if (!api.startsWith("auth/")) r.user = userOf(r);
            if (r.user == null && !"login".equals(api)) throw new Refusal(-501, "账号验证失败，请重新登录!");
            data = h.handle(r);
        } catch (Refusal e) {
            code = e.code;
            msg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = 0;
            msg = "服务器错误：" + e;
        }
        String out = "{\"code\":" + code + ",\"msg\":" + JSON.toJSONString(msg) + ",\"data\":"
                + JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect)
                + (r.hasnextpage == null ? "" : ",\"hasnextpage\":" + r.hasnextpage) + "}";
        send(ex, 200, "application/json;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    /** Upload and other token-less calls name their user by sn, uid or id. */
    JSONObject userOf(Req r) {
        JSONObject u = r.s("sn").isEmpty() ? null : find("users", "sn", r.s("sn"));
        if (u == null && !r.s("uid").isEmpty()) u = find("users", "id", r.s("uid"));
        return u != null || r.s("id").isEmpty() ? u : find("users", "id", r.s("id"));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = read(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery(), r);
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r);
        return r;
    }

    static void form(String s, Req r) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String n = name.find() ? name.group(1) : "";
            if (file.find()) {
                if (data.length > 0) r.files.add(new Object[]{n, file.group(1), data});
            } else {
                r.p.put(n, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    String readSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/data/backend-seed.json"));
        try {
            return new String(read(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** A plain coloured square standing for a seeded picture. */
    static byte[] picture(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (seed & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- seed dates

    /**
     * Seed strings starting with "@" are dates relative to the start day: "@d-3 09:30" (ms, days from today),
     * "@s-3" ("yyyy-MM-dd"), "@h-2" (ms, hours from now), "@y-4" (ms, years from today), "@t1985-03-15" (ms).
     */
    Object conv(Object v) {
        if (v instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) e.setValue(conv(e.getValue()));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) a.set(i, conv(a.get(i)));
        } else if (v instanceof String && ((String) v).startsWith("@")) {
            String s = (String) v;
            String[] part = s.substring(2).split(" ");
            switch (s.charAt(1)) {
                case 't':
                    return parseDate(part[0], "yyyy-MM-dd");
                case 'h':
                    return System.currentTimeMillis() + Long.parseLong(part[0]) * 3600000L;
                case 'y':
                    return add(today, Calendar.YEAR, Integer.parseInt(part[0]));
                case 's':
                    return fmt(add(today, Calendar.DAY_OF_MONTH, Integer.parseInt(part[0])), "yyyy-MM-dd");
                default:
                    long t = add(today, Calendar.DAY_OF_MONTH, Integer.parseInt(part[0]));
                    return part.length < 2 ? t : t + parseDate("1970-01-01 " + part[1], "yyyy-MM-dd HH:mm") - parseDate("1970-01-01", "yyyy-MM-dd");
            }
        }
        return v;
    }

    static long add(long ms, int field, int n) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.add(field, n);
        return c.getTimeInMillis();
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(ms);
    }

    static long parseDate(String s, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new Refusal(0, "日期格式不正确：" + s);
        }
    }

    /** A date field sent as "yyyy-MM-dd" or as ms; not after today. */
    long pastDate(String s, String msg) {
        long t = s.matches("-?\\d+") ? Long.parseLong(s) : parseDate(s, "yyyy-MM-dd");
        if (t >= add(today, Calendar.DAY_OF_MONTH, 1)) throw new Refusal(0, msg);
        return t;
    }

    static int age(long birth) {
        if (birth <= 0) return 0;
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birth);
        Calendar n = Calendar.getInstance();
        int a = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        return n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? a - 1 : a;
    }

    // ---------------------------------------------------------------- state helpers

    JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) db.put(name, a = new JSONArray());
        return a;
    }

    List<JSONObject> where(String name, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(name)) if (p.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    JSONObject find(String name, String key, Object value) {
        List<JSONObject> l = where(name, o -> String.valueOf(value).equals(String.valueOf(o.get(key))));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Rows of a list that belong to the request's user. */
    List<JSONObject> mine(String name, Req r) {
        return where(name, o -> r.uid().equals(o.getString("uid")));
    }

    JSONObject mineBy(String name, Req r, String key, String value, String missing) {
        for (JSONObject o : mine(name, r)) if (value.equals(o.getString(key))) return o;
        throw new Refusal(0, missing);
    }

    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject out = new JSONObject();
        for (String k : keys) if (o.containsKey(k)) out.put(k, o.get(k));
        return out;
    }

    static <T> List<T> sorted(List<T> l, Comparator<T> c) {
        l.sort(c);
        return l;
    }

    static Comparator<JSONObject> by(String key, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparingLong(o -> o.getLongValue(key));
        return desc ? c.reversed() : c;
    }

    /**
     * One page of a list: start is the page number (0 and 1 both mean the first), length its size.
     * Whether a later page has rows goes into the answer as hasnextpage.
     */
    static <T> JSONArray page(List<T> l, Req r, String startKey, String lengthKey) {
        int length = Math.max(1, r.i(lengthKey, 20));
        int from = (Math.max(1, r.i(startKey, 1)) - 1) * length;
        r.hasnextpage = from + length < l.size();
        JSONArray out = new JSONArray();
        for (int i = from; i < l.size() && i < from + length; i++) out.add(l.get(i));
        return out;
    }

    static <T> JSONArray page(List<T> l, Req r) {
        return page(l, r, "start", "length");
    }

    long nextId() {
        return ++seq;
    }

    String saveFile(Object[] f) {
        String n = (String) f[1];
        String name = "up" + nextId() + (n.contains(".") ? n.substring(n.lastIndexOf('.')) : ".jpg");
        files.put(name, (byte[]) f[2]);
        return base + "/files/" + name;
    }

    void message(String uid, int kinds, String title, String content) {
        JSONObject m = new JSONObject();
        m.put("id", nextId());
        m.put("uid", uid);
        m.put("kinds", kinds);
        m.put("title", title);
        m.put("content", content);
        m.put("createdate", System.currentTimeMillis());
        m.put("read", 0);
        list("messages").add(m);
    }

    static boolean empty(Object o) {
        return o == null || String.valueOf(o).trim().isEmpty();
    }
}
