/*
 * Stand-in for the shop's web server (Constants.WEB_SERVER, "/api/*.ashx"), written for this project:
 * the real server can't be had here. It answers every request the app makes, in the FeedBackModel
 * envelope {"status", "message", "value", "valueList"}, from data seeded by stubs/data/seed.json and
 * changed by the requests (members, SMS codes, addresses, comments, stock, orders, payments).
 * The app reaches it unchanged through the JVM's http.proxyHost/http.proxyPort, so requests arrive
 * with absolute URIs; a small relay in front of the HttpServer escapes what Java's HttpURLConnection
 * sends raw (spaces, non-ASCII text such as a search word), as a device's HTTP stack would.
 * Image paths are answered with solid-colour PNGs, page links with short HTML pages.
 * The online-payment page stands in for a bank: it never pays; tests mark a payment paid in paidOnline.
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {

    /** Tracking code ("orderId/salt", or "paymentId/random" for a wallet top-up) -> paid at the bank.
     *  No server code puts true here: the bank stand-in never pays, a test does. */
    public final Map<String, Boolean> paidOnline = new ConcurrentHashMap<>();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String LOGIN_NEEDED = "لطفا وارد حساب کاربری خود شوید";

    private final JsonObject db;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final long offerEnd;
    private int nextId = 1001;
    private HttpServer http;
    private ServerSocket front;

    public ShopServer() {
        this("stubs/data/seed.json");
    }

    public ShopServer(String seedFile) {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        offerEnd = System.currentTimeMillis() / 1000 + 3600L * i(db.getAsJsonObject("specialOffer"), "endsInHours");
        if (!db.has("topups"))
            db.add("topups", new JsonArray());
        for (JsonObject o : objs(db, "orders"))
            nextId = Math.max(nextId, i(o, "ordID") + 1);
    }

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public int start() {
        return start(0);
    }

    public synchronized int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        ServerSocket listening = front;
        daemon(() -> {
            try {
                while (true) {
                    Socket client = listening.accept();
                    daemon(() -> relay(client));
                }
            } catch (IOException closed) {
            }
        });
        return front.getLocalPort();
    }

    public synchronized void stop() {
        if (http == null)
            return;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        http = null;
    }

    /** The last SMS login code sent to this phone number, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone(phone));
    }

    // ---------------------------------------------------------------- HTTP

    /** Passes one client connection to the HttpServer, each request line with its spaces, controls
     *  and non-ASCII bytes %-escaped (the HttpServer answers 400 to them). */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            Thread answers = daemon(() -> {
                try {
                    back.getInputStream().transferTo(c.getOutputStream());
                    client.close();
                } catch (IOException ignored) {
                }
            });
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = back.getOutputStream();
            for (String line = readLine(in); line != null; line = readLine(in)) {
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || a == b)
                    continue;
                StringBuilder request = new StringBuilder(line.substring(0, a + 1));
                for (char ch : line.substring(a + 1, b).toCharArray())
                    request.append(ch <= ' ' || ch >= 127 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
                request.append(line.substring(b)).append("\r\n");
                int length = 0;
                for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:"))
                        length = Integer.parseInt(header.substring(15).trim());
                    request.append(header).append("\r\n");
                }
                out.write(request.append("\r\n").toString().getBytes(ISO_8859_1));
                out.write(in.readNBytes(length));
                out.flush();
            }
            back.shutdownOutput();
            answers.join();
        } catch (IOException | InterruptedException | RuntimeException ignored) {
        }
    }

    /** A line of bytes as ISO-8859-1 chars, without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0)
                return line.length() == 0 ? null : line.toString();
            if (ch != '\r')
                line.append((char) ch);
        }
        return line.toString();
    }

    private static Thread daemon(Runnable task) {
        Thread t = new Thread(task, "shop-stub");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/api/")) {
                byte[] json;
                synchronized (this) {
                    json = GSON.toJson(api(lower.substring(5), q, body)).getBytes(UTF_8);
                }
                send(ex, 200, "application/json; charset=utf-8", json);
            } else if (lower.contains("/images/") || lower.endsWith(".png") || lower.endsWith(".jpg")) {
                send(ex, 200, "image/png", png(path));
            } else {
                String[] page;
                synchronized (this) {
                    page = page(lower, q);
                }
                String html = "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>" + esc(page[0])
                        + "</title></head><body><h1>" + esc(page[0]) + "</h1><p>" + esc(page[1]) + "</p></body></html>";
                send(ex, page.length > 2 ? 404 : 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Query parameters with lower-case names; the last of a repeated name wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty())
                    q.put(decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String file, Map<String, String> q, String body) {
        String what = q.getOrDefault("do", "").toLowerCase(Locale.ROOT);
        switch (file) {
            case "groups.ashx":
                return groups(what, q);
            case "products.ashx":
                return products(what, q, body);
            case "documents.ashx":
                return list(items("articles", q));
            case "news.ashx":
                return list(items("news", q));
            case "pages.ashx":
                return list(items("pages", q));
            case "authentication.ashx":
                return authentication(what, q, body);
            case "users.ashx":
                return what.equals("edit") ? editProfile(member(q), body) : error("درخواست نامعتبر است");
            case "comments.ashx":
                return comments(what, q, body);
            case "shop.ashx":
                return shop(what, q, body);
            case "orders.ashx":
                return orders(what, q, body);
            default:
                return error("درخواست نامعتبر است");
        }
    }

    private JsonObject groups(String what, Map<String, String> q) {
        JsonArray out = new JsonArray();
        if (what.equals("slides")) {
            for (JsonObject s : objs(db, "slides"))
                if (i(s, "groupId") == num(q, "groupid"))
                    out.add(copy(s, "groupId"));
        } else if (what.equals("lists")) {
            for (JsonObject l : objs(db, "homeLists")) {
                JsonObject o = copy(l, "id", "productIds");
                o.addProperty("link", "/api/products.ashx?listid=" + i(l, "id"));
                out.add(o);
            }
        } else {
            for (JsonObject g : objs(db, "groups")) {
                JsonObject o = g.deepCopy();
                o.addProperty("kalaCount", inGroup(i(g, "id"), 0).size());
                out.add(o);
            }
        }
        return list(limit(out, num(q, "count")));
    }

    /** Articles, news or drawer pages, in a group (and its subgroups) when groupid is given. */
    private JsonArray items(String kind, Map<String, String> q) {
        Set<Integer> tree = tree(num(q, "groupid"));
        JsonArray out = new JsonArray();
        for (JsonObject o : objs(db, kind))
            if (num(q, "groupid") <= 0 || tree.contains(i(o, "groupId")))
                out.add(copy(o, "body", "groupId", "pageId"));
        return out;
    }

    private JsonObject products(String what, Map<String, String> q, String body) {
        int id = q.containsKey("id") ? num(q, "id") : num(q, "productid");
        switch (what) {
            case "technicalspecifications":
                return specs(product(id));
            case "specialoffer":
                return specialOffer();
            case "flist":
                return filterSpecs(num(q, "groupid"));
            case "filter":
                return filter(q, body);
            case "checkqty":
                return checkQuantities(body);
            default:
                if (what.equals("get") || q.containsKey("productid"))
                    return details(product(id));
                return productList(q);
        }
    }

    private JsonObject productList(Map<String, String> q) {
        List<JsonObject> found = inGroup(num(q, "groupid"), num(q, "listid"));
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        found.removeIf(p -> !s(p, "title").toLowerCase(Locale.ROOT).contains(search));
        sort(found, num(q, "sortby"));
        JsonArray out = new JsonArray();
        for (JsonObject p : found)
            out.add(listItem(p));
        return list(limit(out, num(q, "count")));
    }

    /** Products of a group and its subgroups (all when gid is 0), or of a home list. */
    private List<JsonObject> inGroup(int gid, int listId) {
        Set<Integer> tree = tree(gid);
        JsonArray listed = null;
        for (JsonObject l : objs(db, "homeLists"))
            if (i(l, "id") == listId)
                listed = l.getAsJsonArray("productIds");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : objs(db, "products"))
            if ((gid <= 0 || tree.contains(i(p, "groupId"))) && (listId == 0 || listed != null && listed.contains(p.get("id"))))
                found.add(p);
        return found;
    }

    private Set<Integer> tree(int gid) {
        Set<Integer> tree = new TreeSet<>();
        tree.add(gid);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject g : objs(db, "groups"))
                if (tree.contains(i(g, "parentId")))
                    grew |= tree.add(i(g, "id"));
        }
        return tree;
    }

    /** sortby 2: newest first; 5: best-selling first; otherwise by id. */
    private static void sort(List<JsonObject> products, int sortBy) {
        if (sortBy == 2)
            products.sort(Comparator.comparing((JsonObject p) -> s(p, "added")).reversed());
        else if (sortBy == 5)
            products.sort(Comparator.comparingInt((JsonObject p) -> i(p, "sold")).reversed());
        else
            products.sort(Comparator.comparingInt(p -> i(p, "id")));
    }

    private JsonObject listItem(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "groupId", "title", "englishTitle", "desc", "thumbnail", "availability"})
            o.add(k, p.get(k));
        o.addProperty("link", "/api/products.ashx?do=get&id=" + i(p, "id"));
        o.addProperty("price", s(p, "price"));
        o.addProperty("prevPrice", s(p, "prevPrice"));
        return o;
    }

    private JsonObject specialOffer() {
        JsonObject offer = db.getAsJsonObject("specialOffer");
        long left = offerEnd - System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement id : offer.getAsJsonArray("productIds")) {
            JsonObject o = listItem(product(id.getAsInt()));
            o.addProperty("offerTitle", s(offer, "offerTitle"));
            o.addProperty("endDateMS", String.valueOf(left));
            if (left > 0)
                out.add(o);
        }
        return list(out);
    }

    private JsonObject details(JsonObject p) {
        if (p == null)
            return error("کالا یافت نشد");
        JsonObject m = copy(p, "specs", "comments", "related", "added", "sold", "thumbnail", "colorList");
        m.addProperty("price", s(p, "price"));
        m.addProperty("prevPrice", s(p, "prevPrice"));
        m.addProperty("hasTechSpec", p.getAsJsonArray("specs").size() > 0);
        m.addProperty("callForPrice", s(p, "callForPrice").equals("true"));
        m.addProperty("shareLink", "/products/show.aspx?id=" + i(p, "id"));
        JsonArray colors = new JsonArray(), sizes = new JsonArray(), sizesLeft = new JsonArray(), materialsLeft = new JsonArray();
        Set<String> sizeTitles = new TreeSet<>(), materialTitles = new TreeSet<>();
        int total = 0;
        for (JsonObject c : objs(p, "colorList"))
            total += stock(c);
        for (JsonObject c : objs(p, "colorList")) {
            JsonObject color = copy(c, "size");
            color.addProperty("qty", stock(c));
            color.addProperty("sumQty", total);
            if (c.has("size")) {
                JsonArray colorSizes = new JsonArray();
                for (JsonObject s : objs(c, "size")) {
                    JsonObject size = s.deepCopy();
                    size.addProperty("qyt", stock(s));
                    colorSizes.add(size);
                    sizes.add(size);
                    if (stock(s) > 0 && sizeTitles.add(s(s, "title")))
                        sizesLeft.add(size);
                    for (JsonObject mt : objs(s, "materials"))
                        if (i(mt, "qyt") > 0 && materialTitles.add(s(mt, "title")))
                            materialsLeft.add(mt.deepCopy());
                }
                color.add("size", colorSizes);
            }
            colors.add(color);
        }
        m.add("colorList", colors);
        m.add("allSizes", sizes);
        m.add("sizesAvailable", sizesLeft);
        m.add("materialsAvailable", materialsLeft);
        JsonArray related = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("related"))
            related.add(listItem(product(id.getAsInt())));
        m.add("relatedProducts", related);
        return value(m);
    }

    private JsonObject specs(JsonObject p) {
        if (p == null)
            return error("کالا یافت نشد");
        if (p.getAsJsonArray("specs").size() == 0)
            return answer(2, "مشخصات فنی این کالا ثبت نشده است");
        JsonArray out = new JsonArray();
        int h = 0;
        for (JsonObject header : objs(p, "specs")) {
            String hid = String.valueOf(++h);
            out.add(spec(hid, "0", s(header, "title"), "", "-1"));
            int r = 0;
            for (JsonObject row : objs(header, "rows"))
                out.add(spec(hid + "." + ++r, hid, s(row, "property"), s(row, "value"), s(row, "propertyType")));
        }
        return list(out);
    }

    private static JsonObject spec(String id, String parentId, String property, String value, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("parentId", parentId);
        o.addProperty("property", property);
        o.addProperty("value", value);
        o.addProperty("propertyType", type);
        return o;
    }

    /** The filterable specs of a group's products, each with its values (TechnicalSpecMadel). */
    private JsonObject filterSpecs(int gid) {
        Map<Integer, JsonObject> filters = new TreeMap<>();
        Map<Integer, Set<String>> values = new HashMap<>();
        for (JsonObject p : inGroup(gid, 0))
            for (JsonObject header : objs(p, "specs"))
                for (JsonObject row : objs(header, "rows"))
                    if (i(row, "filter") != 0) {
                        JsonObject f = new JsonObject();
                        f.addProperty("id", i(row, "filter"));
                        f.addProperty("title", s(row, "property"));
                        filters.putIfAbsent(i(row, "filter"), f);
                        values.computeIfAbsent(i(row, "filter"), k -> new TreeSet<>()).add(s(row, "value"));
                    }
        JsonArray out = new JsonArray();
        for (JsonObject f : filters.values()) {
            f.add("values", GSON.toJsonTree(values.get(i(f, "id"))));
            out.add(f);
        }
        return list(out);
    }

    /** A group's products within the price range whose specs hold every chosen value. */
    private JsonObject filter(Map<String, String> q, String body) {
        long min = num(q, "minprice"), max = num(q, "maxprice") > 0 ? num(q, "maxprice") : Long.MAX_VALUE;
        JsonArray chosen = parseArray(body);
        List<JsonObject> found = inGroup(num(q, "gid"), 0);
        found.removeIf(p -> i(p, "price") < min || i(p, "price") > max);
        for (JsonObject f : objs(chosen)) {
            String wanted = s(f, "selectedValue");
            if (!wanted.isEmpty())
                found.removeIf(p -> !hasSpec(p, i(f, "id"), wanted));
        }
        sort(found, num(q, "sortby"));
        JsonArray out = new JsonArray();
        for (JsonObject p : found)
            out.add(listItem(p));
        return list(out);
    }

    private static boolean hasSpec(JsonObject p, int filter, String value) {
        for (JsonObject header : objs(p, "specs"))
            for (JsonObject row : objs(header, "rows"))
                if (i(row, "filter") == filter && s(row, "value").equals(value))
                    return true;
        return false;
    }

    /** Body: the ids of the chosen variants; value: each with its stock (SentModelForCheckCount). */
    private JsonObject checkQuantities(String body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : parseArray(body)) {
            int id = e.isJsonPrimitive() ? toInt(e.getAsString()) : 0;
            JsonObject v = null;
            for (JsonObject p : objs(db, "products"))
                v = v != null ? v : variant(p, id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("count", v == null ? 0 : stock(v));
            out.add(o);
        }
        return value(out);
    }

    // ---------------------------------------------------------------- members

    private JsonObject authentication(String what, Map<String, String> q, String body) {
        String phone = phone(q.get("phonenumber"));
        switch (what) {
            case "login": {
                JsonObject in = parseObject(body);
                JsonObject u = userBy("email", s(in, "email"));
                if (u == null || !s(u, "password").equals(s(in, "password")))
                    return error("ایمیل یا رمز عبور اشتباه است");
                return value(publicUser(u));
            }
            case "register":
                return register(parseObject(body));
            case "sendcode":
            case "sendretrycode": {
                if (userBy("mobile", phone) == null)
                    return error("کاربری با این شماره موبایل ثبت نشده است");
                String code = String.valueOf(1000 + random.nextInt(9000));
                smsCodes.put(phone, code);
                JsonObject a = answer(1, "کد ورود به شماره " + phone + " پیامک شد");
                a.addProperty("value", phone);
                return a;
            }
            case "verfiylogin": {
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(digits(q.get("code"))))
                    return error("کد وارد شده درست نیست");
                smsCodes.remove(phone);
                return value(publicUser(userBy("mobile", phone)));
            }
            case "credit": {
                JsonObject m = member(q);
                if (m == null)
                    return answer(21, LOGIN_NEEDED);
                JsonObject c = new JsonObject();
                c.addProperty("credit", i(m, "credit"));
                c.addProperty("debt", i(m, "debt"));
                return value(c);
            }
            default:
                return error("درخواست نامعتبر است");
        }
    }

    private JsonObject register(JsonObject in) {
        if (s(in, "fullName").trim().isEmpty() || s(in, "email").trim().isEmpty() || s(in, "password").isEmpty())
            return error("نام، ایمیل و رمز عبور را وارد کنید");
        if (userBy("email", s(in, "email")) != null)
            return error("این ایمیل قبلا ثبت شده است");
        if (!s(in, "mobile").isEmpty() && userBy("mobile", phone(s(in, "mobile"))) != null)
            return error("این شماره موبایل قبلا ثبت شده است");
        JsonObject u = new JsonObject();
        int n = db.getAsJsonArray("users").size() + 1;
        u.addProperty("userId", String.valueOf(n));
        u.addProperty("membershipId", String.valueOf(70000 + n));
        // What the request leaves out stays absent, so the member's answer has it as null.
        for (String k : new String[]{"fullName", "email", "password", "address", "postalCode", "tell", "mobile", "cityName", "provinceName", "nationalId"})
            if (in.has(k) && !in.get(k).isJsonNull())
                u.addProperty(k, s(in, k).trim());
        u.addProperty("mobile", phone(s(in, "mobile")));
        for (String k : new String[]{"cityId", "provinceId", "credit", "debt"})
            u.addProperty(k, 0);
        u.addProperty("lat", d(in, "lat"));
        u.addProperty("lon", d(in, "lon"));
        u.addProperty("isEnable", true);
        u.add("addresses", new JsonArray());
        db.getAsJsonArray("users").add(u);
        return value(publicUser(u));
    }

    private JsonObject editProfile(JsonObject m, String body) {
        if (m == null)
            return answer(21, LOGIN_NEEDED);
        JsonObject in = parseObject(body);
        if (s(in, "fullName").trim().isEmpty() || s(in, "email").trim().isEmpty())
            return error("نام و ایمیل را وارد کنید");
        JsonObject other = userBy("email", s(in, "email"));
        if (other != null && other != m)
            return error("این ایمیل قبلا ثبت شده است");
        for (String k : new String[]{"fullName", "email", "address", "postalCode", "tell", "mobile", "cityName", "cityId", "provinceName", "provinceId", "nationalId"})
            if (in.has(k) && !in.get(k).isJsonNull())
                m.add(k, in.get(k));
        m.addProperty("mobile", phone(s(m, "mobile")));
        if (d(in, "lat") != 0 || d(in, "lon") != 0) {
            m.addProperty("lat", d(in, "lat"));
            m.addProperty("lon", d(in, "lon"));
        }
        if (!s(in, "password").isEmpty() && !s(in, "password").equals("Nothing"))
            m.addProperty("password", s(in, "password"));
        JsonObject a = value(publicUser(m));
        a.addProperty("message", "اطلاعات شما ذخیره شد");
        return a;
    }

    private JsonObject member(Map<String, String> q) {
        String id = q.getOrDefault("membershipid", "");
        return id.isEmpty() ? null : userBy("membershipId", id);
    }

    private JsonObject userBy(String key, String val) {
        for (JsonObject u : objs(db, "users"))
            if (!val.isEmpty() && s(u, key).equalsIgnoreCase(val.trim()))
                return u;
        return null;
    }

    private static JsonObject publicUser(JsonObject u) {
        return copy(u, "password", "addresses");
    }

    /** Digits only, with +98/0098 turned into a leading 0. */
    private static String phone(String raw) {
        return digits(raw).replaceFirst("^(00)?98(?=9)", "0");
    }

    /** The digits of raw (Persian digits as ASCII); "" for null. */
    private static String digits(String raw) {
        StringBuilder b = new StringBuilder();
        for (char c : (raw == null ? "" : raw).toCharArray())
            if (Character.isDigit(c))
                b.append(Character.getNumericValue(c));
        return b.toString();
    }

    private JsonObject comments(String what, Map<String, String> q, String body) {
        if (what.equals("addcomment")) {
            JsonObject in = parseObject(body);
            JsonObject p = product(i(in, "objId"));
            if (p == null || s(in, "text").trim().isEmpty())
                return error("متن نظر را وارد کنید");
            JsonObject c = new JsonObject();
            for (String k : new String[]{"author", "title", "text", "email"})
                c.addProperty(k, s(in, k));
            c.add("subReviews", new JsonArray());
            p.getAsJsonArray("comments").add(c);
            JsonObject a = value(c);
            a.addProperty("message", "نظر شما ثبت شد");
            return a;
        }
        JsonObject p = product(num(q, "objid"));
        return p == null ? error("کالا یافت نشد") : list(p.getAsJsonArray("comments").deepCopy());
    }

    // ---------------------------------------------------------------- checkout

    private JsonObject shop(String what, Map<String, String> q, String body) {
        if (what.equals("settings"))
            return answer(1, db.getAsJsonObject("settings").get("inventoryControlOff").getAsBoolean() ? "True" : "False");
        JsonObject m = member(q);
        if (m == null)
            return answer(21, LOGIN_NEEDED);
        if (what.equals("shippingmethods")) {
            if (parseArray(body).size() == 0 || db.getAsJsonArray("shippingMethods").size() == 0)
                return answer(11, "روش ارسالی برای سبد خرید شما وجود ندارد");
            JsonArray out = new JsonArray();
            for (JsonObject s : objs(db, "shippingMethods"))
                out.add(copy(s, "payOnDelivery"));
            return list(out);
        }
        if (what.equals("paymentmethods")) {
            String code = q.getOrDefault("orderid", "");
            JsonObject o = byCode(code, m, true);
            if (o == null)
                return error("سفارش یافت نشد");
            if (o.get("paid").getAsBoolean())
                return error("این سفارش قبلا پرداخت شده است");
            boolean order = o.has("ordID");
            JsonObject ship = shippingMethod(i(o, "shippingId"));
            if (order && (i(o, "total") == 0 || ship != null && ship.has("payOnDelivery")))
                return answer(4, "سفارش شما ثبت شد و هزینه آن هنگام تحویل دریافت می‌شود");
            JsonArray out = new JsonArray();
            for (JsonObject pm : objs(db, "paymentMethods")) {
                JsonObject c = pm.deepCopy();
                if (!s(pm, "url").isEmpty())
                    c.addProperty("url", s(pm, "url") + "?orderid=" + URLEncoder.encode(code, UTF_8));
                if (order || !s(pm, "url").isEmpty())
                    out.add(c);
            }
            return list(out);
        }
        return error("درخواست نامعتبر است");
    }

    private JsonObject orders(String what, Map<String, String> q, String body) {
        if (what.equals("trackpayment"))
            return trackPayment(q.getOrDefault("trackingcode", ""));
        JsonObject m = member(q);
        if (m == null)
            return answer(21, LOGIN_NEEDED);
        String mid = s(m, "membershipId");
        switch (what) {
            case "neworder":
                return newOrder(m, q, parseArray(body));
            case "userorders": {
                List<JsonObject> mine = objs(db, "orders");
                mine.removeIf(o -> !s(o, "membershipId").equals(mid));
                mine.sort(Comparator.comparingInt((JsonObject o) -> i(o, "ordID")).reversed());
                JsonArray out = new JsonArray();
                for (JsonObject o : mine)
                    out.add(copy(o, "lines", "membershipId", "paid", "shippingId", "packageId", "discountId", "discount"));
                return list(out);
            }
            case "orderdetails": {
                JsonObject o = byCode(q.getOrDefault("orderid", ""), m, false);
                return o == null || !o.has("ordID") ? error("سفارش یافت نشد") : list(o.getAsJsonArray("lines").deepCopy());
            }
            case "addresses":
                return list(m.getAsJsonArray("addresses").deepCopy());
            case "addnewaddress": {
                JsonObject a = parseObject(body);
                remember(m, a);
                JsonObject o = byCode(q.getOrDefault("orderid", ""), m, false);
                if (o != null && o.has("ordID")) {
                    o.addProperty("address", s(a, "address"));
                    o.addProperty("sReceiver", s(a, "reciver"));
                }
                return value(a);
            }
            case "package":
                return db.getAsJsonArray("packageMethods").size() == 0
                        ? answer(6, "بسته‌بندی برای این سفارش لازم نیست") : list(db.getAsJsonArray("packageMethods").deepCopy());
            case "dicsount": {
                JsonObject d = null;
                for (JsonObject x : objs(db, "discounts"))
                    if (s(x, "code").equalsIgnoreCase(q.getOrDefault("codediscount", "").trim()))
                        d = x;
                String problem = discountProblem(d, m, num(q, "totalprice"));
                if (problem != null)
                    return error(problem);
                JsonObject v = new JsonObject();
                v.addProperty("id", i(d, "id"));
                v.addProperty("dicount", discountAmount(d, num(q, "totalprice")));
                v.addProperty("code", s(d, "code"));
                return value(v);
            }
            case "custompay": {
                JsonObject in = parseObject(body);
                if (i(in, "amount") < 100)
                    return error("مبلغ باید دست کم ۱۰۰ ریال باشد");
                JsonObject t = new JsonObject();
                t.addProperty("id", nextId++);
                t.addProperty("amount", i(in, "amount"));
                t.addProperty("description", s(in, "description").replace("%20", " "));
                JsonObject v = t.deepCopy();
                t.addProperty("membershipId", mid);
                t.addProperty("paid", false);
                db.getAsJsonArray("topups").add(t);
                JsonObject a = answer(1, "درخواست شارژ کیف پول ثبت شد");
                a.addProperty("value", GSON.toJson(v));
                return a;
            }
            case "credit":
                return payFromCredit(m, q);
            default:
                return error("درخواست نامعتبر است");
        }
    }

    /** A new order from the posted cart lines (ShoppingCartSendModel), shippingId, pId and diccodeId. */
    private JsonObject newOrder(JsonObject m, Map<String, String> q, JsonArray posted) {
        if (posted.size() == 0)
            return error("سبد خرید شما خالی است");
        JsonObject ship = shippingMethod(num(q, "shippingid"));
        if (ship == null || !s(ship, "error").isEmpty())
            return answer(11, "روش ارسال انتخاب‌شده در دسترس نیست");
        JsonObject pack = null;
        for (JsonObject x : objs(db, "packageMethods"))
            if (i(x, "id") == num(q, "pid"))
                pack = x;
        if (pack == null && num(q, "pid") != 0)
            return error("روش بسته‌بندی معتبر نیست");
        JsonArray lines = new JsonArray();
        Map<JsonObject, Double> need = new IdentityHashMap<>(), sold = new IdentityHashMap<>();
        double sum = 0;
        for (JsonObject in : objs(posted)) {
            JsonObject p = product(i(in, "productId"));
            double count = d(in, "count");
            if (p == null || count <= 0)
                return error("کالای سفارش‌داده‌شده معتبر نیست");
            if (i(p, "availability") != 0)
                return error("«" + s(p, "title") + "» در حال حاضر قابل سفارش نیست");
            JsonObject color = pick(objs(p, "colorList"), "colorId", i(in, "colorId"));
            JsonObject size = color == null ? null : pick(objs(color, "size"), "id", i(in, "sizeId"));
            JsonObject material = size == null ? null : pick(objs(size, "materials"), "id", i(in, "materialId"));
            JsonObject chosen = material != null ? material : size != null ? size : color;
            if (chosen != null ? chosen.has("size") || chosen.has("materials") : p.getAsJsonArray("colorList").size() > 0)
                return error("گزینه‌های «" + s(p, "title") + "» کامل انتخاب نشده است");
            if (chosen != null && need.merge(chosen, count, Double::sum) > stock(chosen))
                return error("موجودی «" + s(p, "title") + "» کافی نیست");
            int price = chosen != null ? i(chosen, "price") : i(p, "price");
            sum += price * count;
            sold.merge(p, count, Double::sum);
            JsonObject line = new JsonObject();
            line.addProperty("productId", i(p, "id"));
            for (String k : new String[]{"title", "englishTitle", "desc", "thumbnail"})
                line.add(k, p.get(k));
            line.addProperty("price", String.valueOf(price));
            line.addProperty("count", count);
            line.add("selectedColor", color == null ? null : copy(color, "size", "qty"));
            line.add("selectedSize", size == null ? null : copy(size, "materials", "qyt"));
            line.add("selectedMaterial", material == null ? null : copy(material, "qyt"));
            lines.add(line);
        }
        long goods = Math.round(sum);
        long shipping = i(ship, "freeShipingLimit") > 0 && goods > i(ship, "freeShipingLimit") ? 0 : i(ship, "cost");
        JsonObject first = posted.get(0).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("membershipId", s(m, "membershipId"));
        o.addProperty("date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()));
        o.addProperty("status", 1);
        o.addProperty("paid", false);
        o.addProperty("paymethod", "");
        o.addProperty("shippingId", i(ship, "id"));
        o.addProperty("packageId", pack == null ? 0 : i(pack, "id"));
        o.addProperty("discountId", 0);
        o.addProperty("total", goods + shipping + (pack == null ? 0 : i(pack, "price")));
        o.addProperty("address", s(first, "address"));
        o.addProperty("sReceiver", s(first, "reciver"));
        boolean home = s(first, "province").equals(s(m, "provinceName")) && s(first, "city").equals(s(m, "cityName"));
        o.addProperty("sState", home ? i(m, "provinceId") : 0);
        o.addProperty("sCity", home ? i(m, "cityId") : 0);
        o.add("lines", lines);
        String problem = num(q, "diccodeid") == 0 ? null : applyDiscount(o, m, num(q, "diccodeid"));
        if (problem != null)
            return error(problem);
        for (Map.Entry<JsonObject, Double> e : need.entrySet())
            e.getKey().addProperty(e.getKey().has("qyt") ? "qyt" : "qty", stock(e.getKey()) - (int) Math.ceil(e.getValue()));
        for (Map.Entry<JsonObject, Double> e : sold.entrySet())
            e.getKey().addProperty("sold", i(e.getKey(), "sold") + (int) Math.ceil(e.getValue()));
        o.addProperty("ordID", nextId++);
        o.addProperty("sSalt", 100 + random.nextInt(900));
        o.addProperty("codeRahgiri", i(o, "ordID"));
        db.getAsJsonArray("orders").add(o);
        JsonObject a = new JsonObject();
        for (String k : new String[]{"address", "reciver", "province", "city", "postCode", "tel", "tel2", "lat", "lon"})
            a.add(k, first.get(k));
        remember(m, a);
        JsonObject v = new JsonObject();
        v.addProperty("trackingCode", i(o, "ordID") + "/" + i(o, "sSalt"));
        v.addProperty("total", i(o, "total"));
        JsonObject answer = value(v);
        answer.addProperty("message", "سفارش شما با کد پیگیری " + s(v, "trackingCode") + " ثبت شد");
        return answer;
    }

    private JsonObject payFromCredit(JsonObject m, Map<String, String> q) {
        JsonObject o = byCode(q.getOrDefault("orderid", ""), m, false);
        if (o == null || !o.has("ordID"))
            return error("سفارش یافت نشد");
        if (o.get("paid").getAsBoolean())
            return error("این سفارش قبلا پرداخت شده است");
        String problem = num(q, "diccodeid") == 0 ? null : applyDiscount(o, m, num(q, "diccodeid"));
        if (problem != null)
            return error(problem);
        JsonObject method = null;
        for (JsonObject pm : objs(db, "paymentMethods"))
            if (s(pm, "id").equals("19"))
                method = pm;
        int due = i(o, "total") + (method == null ? 0 : i(method, "extraCost"));
        int credit = i(m, "credit"), debt = i(m, "debt");
        if (credit + debt < due)
            return error("اعتبار شما برای این خرید کافی نیست");
        int fromCredit = Math.min(Math.max(credit, 0), due);
        m.addProperty("credit", credit - fromCredit);
        m.addProperty("debt", debt - (due - fromCredit));
        markPaid(o, method == null ? "پرداخت از اعتبار" : s(method, "name"));
        return answer(1, "مبلغ " + due + " ریال از اعتبار شما کسر شد");
    }

    private JsonObject trackPayment(String code) {
        JsonObject o = byCode(code, null, false);
        if (o == null)
            return error("سفارش یافت نشد");
        if (!o.get("paid").getAsBoolean() && Boolean.TRUE.equals(paidOnline.get(code)))
            markPaid(o, "درگاه بانکی");
        return o.get("paid").getAsBoolean() ? answer(1, "پرداخت با موفقیت انجام شد")
                : error("پرداخت انجام نشده است. اگر مبلغی از حساب شما کم شده، تا ۷۲ ساعت بازمی‌گردد.");
    }

    /** An order is confirmed once paid; a paid wallet top-up goes to the member's balance. */
    private void markPaid(JsonObject o, String how) {
        o.addProperty("paid", true);
        if (o.has("ordID")) {
            o.addProperty("status", 2);
            o.addProperty("paymethod", how);
        } else {
            JsonObject m = userBy("membershipId", s(o, "membershipId"));
            m.addProperty("debt", i(m, "debt") + i(o, "amount"));
        }
    }

    /** The order with this tracking code "ordID/salt" (or bare ordID), or the wallet top-up with
     *  "id/random"; with a member, only theirs. takeSalt: an unpaid top-up takes the random the app chose. */
    private JsonObject byCode(String code, JsonObject m, boolean takeSalt) {
        String[] part = code.split("/");
        int id = toInt(part[0]);
        String salt = part.length > 1 ? part[1] : null;
        for (JsonObject o : objs(db, "orders"))
            if (i(o, "ordID") == id && (salt == null || salt.equals(s(o, "sSalt"))) && (m == null || s(o, "membershipId").equals(s(m, "membershipId"))))
                return o;
        for (JsonObject t : objs(db, "topups"))
            if (i(t, "id") == id && salt != null && (m == null || s(t, "membershipId").equals(s(m, "membershipId")))) {
                if (takeSalt && !t.get("paid").getAsBoolean())
                    t.addProperty("salt", salt);
                if (salt.equals(s(t, "salt")))
                    return t;
            }
        return null;
    }

    private String discountProblem(JsonObject d, JsonObject m, long total) {
        if (d == null)
            return "کد تخفیف معتبر نیست";
        if (d.getAsJsonArray("usedBy").contains(m.get("membershipId")))
            return "این کد تخفیف قبلا استفاده شده است";
        if (total < i(d, "minTotal"))
            return "این کد برای خریدهای بالای " + i(d, "minTotal") + " ریال است";
        return null;
    }

    private static int discountAmount(JsonObject d, long total) {
        long amount = d.has("percent") ? total * i(d, "percent") / 100 : i(d, "amount");
        if (i(d, "maxAmount") > 0)
            amount = Math.min(amount, i(d, "maxAmount"));
        return (int) Math.min(amount, total);
    }

    private String applyDiscount(JsonObject order, JsonObject m, int discountId) {
        if (i(order, "discountId") != 0)
            return i(order, "discountId") == discountId ? null : "برای این سفارش کد تخفیف دیگری ثبت شده است";
        JsonObject d = null;
        for (JsonObject x : objs(db, "discounts"))
            if (i(x, "id") == discountId)
                d = x;
        String problem = discountProblem(d, m, i(order, "total"));
        if (problem != null)
            return problem;
        int amount = discountAmount(d, i(order, "total"));
        order.addProperty("discountId", discountId);
        order.addProperty("discount", amount);
        order.addProperty("total", i(order, "total") - amount);
        d.getAsJsonArray("usedBy").add(s(m, "membershipId"));
        return null;
    }

    /** Keeps a delivery address in the member's list unless it is the profile's or already there. */
    private static void remember(JsonObject m, JsonObject address) {
        String text = s(address, "address").trim();
        if (text.isEmpty() || text.equals(s(m, "address").trim()))
            return;
        for (JsonObject a : objs(m, "addresses"))
            if (s(a, "address").trim().equals(text))
                return;
        JsonObject a = address.deepCopy();
        a.addProperty("is_selected", false);
        m.getAsJsonArray("addresses").add(a);
    }

    private JsonObject shippingMethod(int id) {
        return pick(objs(db, "shippingMethods"), "id", id);
    }

    // ---------------------------------------------------------------- pages

    /** {title, text} of an article, news item, drawer page, product or the bank page; a third entry marks "not found". */
    private String[] page(String path, Map<String, String> q) {
        if (path.startsWith("/bank/")) {
            String code = q.getOrDefault("orderid", "");
            JsonObject o = byCode(code, null, false);
            if (o == null)
                return new String[]{"درگاه پرداخت", "سفارش یافت نشد", "404"};
            if (o.has("ordID") && num(q, "diccodeid") != 0)
                applyDiscount(o, userBy("membershipId", s(o, "membershipId")), num(q, "diccodeid"));
            int due = o.has("ordID") ? i(o, "total") : i(o, "amount");
            return new String[]{"درگاه پرداخت بانک (نمونه)", "پرداخت " + due + " ریال برای کد پیگیری " + code
                    + ". این درگاه نمونه است و پرداختی انجام نمی‌شود."};
        }
        if (path.startsWith("/products/")) {
            JsonObject p = product(num(q, "id"));
            if (p != null)
                return new String[]{s(p, "title"), s(p, "desc")};
        }
        for (String kind : new String[]{"articles", "news", "pages"})
            for (JsonObject o : objs(db, kind)) {
                String[] link = s(o, "link").split("\\?", 2);
                boolean same = link[0].equalsIgnoreCase(path);
                for (Map.Entry<String, String> e : query(link.length > 1 ? link[1] : null).entrySet())
                    same &= e.getValue().equals(q.get(e.getKey()));
                if (same)
                    return new String[]{s(o, "title"), s(o, "body")};
            }
        return new String[]{"صفحه یافت نشد", path, "404"};
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 64x64 PNG of one colour, chosen from the path. */
    private static byte[] png(String path) {
        int rgb = (path.hashCode() & 0x7F7F7F) + 0x404040;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 64; y++) {
            rows.write(0);
            for (int x = 0; x < 64; x++) {
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] buf = new byte[65536];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- data helpers

    private JsonObject product(int id) {
        return pick(objs(db, "products"), "id", id);
    }

    /** A colour, size or material of the product with this id. */
    private static JsonObject variant(JsonObject p, int id) {
        for (JsonObject c : objs(p, "colorList")) {
            if (i(c, "colorId") == id)
                return c;
            for (JsonObject s : objs(c, "size")) {
                if (i(s, "id") == id)
                    return s;
                JsonObject mt = pick(objs(s, "materials"), "id", id);
                if (mt != null)
                    return mt;
            }
        }
        return null;
    }

    /** Stock of a variant: its own count, or the sum of its sizes or materials. */
    private static int stock(JsonObject v) {
        int sum = i(v, "qty") + i(v, "qyt");
        for (JsonObject s : objs(v, "size"))
            sum += stock(s);
        for (JsonObject mt : objs(v, "materials"))
            sum += stock(mt);
        return sum;
    }

    private static JsonObject pick(List<JsonObject> list, String key, int id) {
        for (JsonObject o : list)
            if (i(o, key) == id)
                return o;
        return null;
    }

    private static List<JsonObject> objs(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? objs(o.getAsJsonArray(key)) : new ArrayList<>();
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a)
            if (e.isJsonObject())
                list.add(e.getAsJsonObject());
        return list;
    }

    /** A copy without the given keys. */
    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop)
            c.remove(k);
        return c;
    }

    private static JsonArray limit(JsonArray a, int count) {
        while (count > 0 && a.size() > count)
            a.remove(a.size() - 1);
        return a;
    }

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        return toInt(s(o, key));
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(Map<String, String> q, String key) {
        return toInt(q.get(key));
    }

    /** A number as an int (rounded, clamped); 0 when it is none. */
    private static int toInt(String s) {
        try {
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(Double.parseDouble(s.trim()))));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject parseObject(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonArray parseArray(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    // ---------------------------------------------------------------- envelope (FeedBackModel)

    private static JsonObject answer(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(String message) {
        return answer(0, message);
    }

    private static JsonObject value(JsonElement value) {
        JsonObject o = answer(1, "");
        o.add("value", value);
        return o;
    }

    private static JsonObject list(JsonArray values) {
        JsonObject o = answer(1, "");
        o.add("valueList", values);
        return o;
    }
}
