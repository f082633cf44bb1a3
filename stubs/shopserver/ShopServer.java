// Backend stand-in (the real shop backend can't be had): a small working replacement of the shop's API on
// JDK's com.sun.net.httpserver, data in memory (Store), seeded from one JSON file. The seed file is the path
// given to start(port, seed) or as main's second argument, by default "stubs/shopserver/seed.json" relative
// to the working directory (Maven runs with the project root as working directory).
// Run: java -cp <classes>:gson.jar shopserver.ShopServer [port] [seed]; port 0 or none takes a free port.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static shopserver.Store.d;
import static shopserver.Store.i;
import static shopserver.Store.money;
import static shopserver.Store.s;

public class ShopServer {
    public static final String DEFAULT_SEED = "stubs/shopserver/seed.json";

    /** What the server holds; tests read it. */
    public final Store store;
    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();

    interface Call {
        /** A JsonElement is sent as JSON, a String as plain text, a byte[] as a file. */
        Object answer(Req r) throws Exception;
    }

    /** Ends a call with {"status":500,"msg":msg}. */
    static class Fail extends RuntimeException {
        final JsonObject reply;

        Fail(Object msg) {
            super(String.valueOf(msg));
            reply = obj("status", 500, "msg", msg);
        }

        Fail(JsonObject reply) {
            super(reply.toString());
            this.reply = reply;
        }
    }

    class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int n(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        BigDecimal money(String k) {
            try {
                return new BigDecimal(p(k));
            } catch (NumberFormatException e) {
                throw new Fail("请输入正确的金额");
            }
        }

        /** The user the access_token belongs to; an unknown token ends the call. */
        JsonObject user() {
            JsonObject u = store.user(p("access_token"));
            if (u == null) {
                throw new Fail("登录已失效，请重新登录");
            }
            return u;
        }
    }

    public static ShopServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static ShopServer start(int port, String seedPath) throws IOException {
        return new ShopServer(port, seedPath);
    }

    private ShopServer(int port, String seedPath) throws IOException {
        store = new Store(seedPath);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        account();
        company();
        profile();
        catalog();
        cart();
        orders();
        addresses();
        messages();
        articles();
        points();
        coins();
        wallet();
        promotion();
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = read(ex);
            Call call = calls.get(ex.getRequestURI().getPath());
            synchronized (store) {
                out = call == null ? obj("status", 404, "msg", "没有这个接口") : call.answer(r);
            }
        } catch (Fail f) {
            out = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            out = obj("status", 500, "msg", "服务器错误：" + e);
        }
        byte[] body;
        String type;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = "application/octet-stream";
        } else {
            body = out.toString().getBytes(StandardCharsets.UTF_8);
            type = out instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts become params, file parts (those with a filename) become files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void on(String path, Call call) {
        calls.put(path, call);
    }

    /** A JsonObject from key, value pairs; values may be JsonElements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            o.add((String) kv[k], json(kv[k + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        return new JsonPrimitive((Boolean) v);
    }

    static JsonObject ok(Object msg) {
        return obj("status", 200, "msg", msg);
    }

    /** A copy of the object holding only the named fields. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            out.add(k, o.has(k) ? o.get(k).deepCopy() : new JsonPrimitive(""));
        }
        return out;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    // ---------------------------------------------------------------- §1 account

    private static boolean mobile(String phone) {
        return phone.matches("1\\d{10}");
    }

    private void account() {
        on("/login", r -> {
            JsonObject u = store.find("users", "phone", r.p("phone"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            if (s(u, "password").isEmpty() || !s(u, "password").equals(r.p("password"))) {
                throw new Fail("密码错误");
            }
            return ok(store.newToken(i(u, "id")));
        });
        on("/weChatLogin", r -> {
            JsonObject u = r.p("wechat_key").isEmpty() ? null : store.find("users", "wechat_key", r.p("wechat_key"));
            if (u == null) {
                throw new Fail(obj("status", 500, "msg", obj("status", 3, "msg", "该微信未绑定手机号"), "error", "该微信未绑定手机号"));
            }
            if (s(u, "password").isEmpty()) {
                throw new Fail(obj("status", 500, "msg", "没有设置密码", "error", "没有设置密码"));
            }
            return ok(store.newToken(i(u, "id")));
        });
        on("/MobileUse", r -> store.find("users", "phone", r.p("phone")) != null
                ? ok(obj("status", 3, "msg", "该手机号已注册"))
                : ok(obj("status", 4, "msg", "该手机号可以注册")));
        on("/sms", r -> {
            // zhuce=1: the phone must be free (register, new phone); otherwise it must be registered.
            String phone = r.p("rel");
            boolean taken = store.find("users", "phone", phone) != null;
            if (!mobile(phone)) {
                throw new Fail("手机号格式不正确");
            } else if (r.p("zhuce").equals("1") && taken) {
                throw new Fail("该手机号已注册");
            } else if (!r.p("zhuce").equals("1") && !taken) {
                throw new Fail("该手机号未注册");
            }
            // The code goes to the phone only; /reg, /forgetPassword, /changePhone and /bindPhone check it.
            store.newCode(phone);
            return ok("验证码已发送");
        });
        on("/worktype", r -> ok(store.list("worktypes").deepCopy()));
        on("/reg", r -> {
            String phone = r.p("phone");
            if (!mobile(phone)) {
                throw new Fail("手机号格式不正确");
            }
            if (store.find("users", "phone", phone) != null) {
                throw new Fail("该手机号已注册");
            }
            password(r.p("password"));
            JsonObject inviter = r.p("invite_phone").isEmpty() ? null : store.find("users", "phone", r.p("invite_phone"));
            if (!r.p("invite_phone").isEmpty() && inviter == null) {
                throw new Fail("邀请人不存在");
            }
            int type = r.n("user_type", 3);
            // A new user's birthday is the backend's default 2017-01-17, which the app reads as "not set yet".
            JsonObject u = obj("id", store.nextId("users", "id"), "phone", phone, "password", r.p("password"),
                    "nickname", r.p("nickname"), "real_name", "", "company_name", "",
                    "user_type", type == 1 || type == 2 ? type : 3, "work_type_id", type == 2 ? r.n("work_type_id", 0) : 0,
                    "head_portrait", "", "birthday", "2017-01-17", "province", r.p("province"), "city", r.p("city"),
                    "area", r.p("area"), "sex", "", "balance", "0.00", "steel_coin", "0", "commission", "0.00",
                    "inviter_id", inviter == null ? 0 : i(inviter, "id"), "wechat_key", r.p("wechat_key"),
                    "points", new JsonObject(), "created_at", Store.now());
            if (!r.p("wechat_key").isEmpty() && store.find("users", "wechat_key", r.p("wechat_key")) != null) {
                throw new Fail("该微信已绑定其他手机号");
            }
            code(phone, r.p("code"));
            store.list("users").add(u);
            if (inviter != null) {
                inviteBonus(inviter, u);
            }
            return ok(store.newToken(i(u, "id")));
        });
        on("/setWechatPassword", r -> {
            JsonObject u = r.p("wechat_key").isEmpty() ? null : store.find("users", "wechat_key", r.p("wechat_key"));
            if (u == null) {
                throw new Fail(obj("status", 500, "msg", "该微信未绑定手机号", "error", "该微信未绑定手机号"));
            }
            if (r.p("password").length() < 6 || r.p("password").length() > 16) {
                throw new Fail(obj("status", 500, "msg", "请输入6~16位密码", "error", "请输入6~16位密码"));
            }
            u.addProperty("password", r.p("password"));
            return ok(store.newToken(i(u, "id")));
        });
        on("/editPas", r -> {
            JsonObject u = r.user();
            if (!s(u, "password").equals(r.p("old_password"))) {
                throw new Fail("原密码输入有误");
            }
            if (!r.p("password").equals(r.p("varify_password"))) {
                throw new Fail("两次新密码输入不一致");
            }
            password(r.p("password"));
            u.addProperty("password", r.p("password"));
            return ok("修改成功");
        });
        on("/forgetPassword", r -> {
            JsonObject u = store.find("users", "phone", r.p("phone"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            code(r.p("phone"), r.p("code"));
            password(r.p("password"));
            u.addProperty("password", r.p("password"));
            return ok("密码重置成功");
        });
        on("/changePhone", r -> {
            JsonObject u = r.user();
            if (!mobile(r.p("phone"))) {
                throw new Fail("手机号格式不正确");
            }
            if (store.find("users", "phone", r.p("phone")) != null) {
                throw new Fail("该手机号已注册");
            }
            code(r.p("phone"), r.p("code"));
            u.addProperty("phone", r.p("phone"));
            return ok("手机号修改成功");
        });
        on("/bindPhone", r -> {
            // A WeChat login that has no phone yet binds itself to an existing account.
            JsonObject u = store.find("users", "phone", r.p("phone"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            if (r.p("wechat_key").isEmpty() || store.find("users", "wechat_key", r.p("wechat_key")) != null) {
                throw new Fail("该微信已绑定其他手机号");
            }
            code(r.p("phone"), r.p("code"));
            u.addProperty("wechat_key", r.p("wechat_key"));
            return ok(store.newToken(i(u, "id")));
        });
        on("/changeUserType", r -> {
            JsonObject u = r.user();
            int type = r.n("user_type", 0);
            if (type < 1 || type > 3) {
                throw new Fail("请选择用户类型");
            }
            if (type == 2 && store.find("worktypes", "id", r.p("work_type_id")) == null) {
                throw new Fail("请选择您的工种");
            }
            u.addProperty("user_type", type);
            u.addProperty("work_type_id", type == 2 ? r.n("work_type_id", 0) : 0);
            return ok("修改成功");
        });
    }

    private static void password(String pw) {
        if (pw.length() < 6 || pw.length() > 16) {
            throw new Fail("请输入6-16位密码");
        }
    }

    private void code(String phone, String code) {
        if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) {
            throw new Fail("验证码错误,请重新输入");
        }
        store.smsCodes.remove(phone);
    }

    /** The inviter earns the company's invite bonus in points (with the first dealer) and a log line. */
    private void inviteBonus(JsonObject inviter, JsonObject invitee) {
        int bonus = i(store.company(), "invite_bonus_integral");
        if (bonus <= 0) {
            return;
        }
        addPoints(inviter, i(store.company(), "invite_bonus_distributor_id"), bonus);
        store.list("bonus_logs").add(obj("id", store.nextId("bonus_logs", "id"), "user_id", i(inviter, "id"),
                "relations_user_id", i(invitee, "id"), "operation_amount", money(new BigDecimal(bonus)),
                "type_name", "邀请注册", "created_at", Store.now()));
    }

    // ---------------------------------------------------------------- §3 company info

    private void company() {
        on("/companyInfo", r -> {
            JsonObject c = store.company();
            return ok(obj("custom_service_phone", s(c, "custom_service_phone"), "gb_switch", i(c, "gb_switch"),
                    "app_version", i(c, "app_version"), "version_des", s(c, "version_des"),
                    "download_url", url() + s(c, "download_path")));
        });
        on("/companyPhone", r -> ok(s(store.company(), "custom_service_phone")));
        on(s(store.company(), "download_path"), r -> s(store.company(), "download_text").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- §2 profile

    /** Points the user holds with each dealer: user.points = {"<distributor id>": n}. */
    static int points(JsonObject u, int distributor) {
        JsonObject p = u.getAsJsonObject("points");
        return p != null && p.has("" + distributor) ? p.get("" + distributor).getAsInt() : 0;
    }

    static int totalPoints(JsonObject u) {
        int sum = 0;
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("points").entrySet()) {
            sum += e.getValue().getAsInt();
        }
        return sum;
    }

    static void addPoints(JsonObject u, int distributor, int n) {
        if (!u.has("points")) {
            u.add("points", new JsonObject());
        }
        u.getAsJsonObject("points").addProperty("" + distributor, points(u, distributor) + n);
    }

    private int orderCount(JsonObject u, String status) {
        int n = 0;
        for (JsonObject o : objects(store.list("orders"))) {
            if (i(o, "user_id") == i(u, "id") && s(o, "order_status").equals(status)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject userView(JsonObject u) {
        JsonObject v = pick(u, "id", "phone", "nickname", "real_name", "company_name", "user_type", "head_portrait",
                "birthday", "province", "city", "sex", "steel_coin");
        JsonObject work = store.find("worktypes", "id", i(u, "work_type_id"));
        v.addProperty("work_type_name", work == null ? "" : s(work, "name"));
        v.addProperty("integral", money(new BigDecimal(totalPoints(u))));
        v.addProperty("balance", money(d(u, "balance")));
        v.addProperty("daifukuan", orderCount(u, "待付款"));
        v.addProperty("daifahuo", orderCount(u, "待发货"));
        v.addProperty("daishouhuo", orderCount(u, "待收货"));
        v.addProperty("tuihuo", orderCount(u, "退货中") + orderCount(u, "退货成功"));
        int replies = 0;
        for (JsonObject c : objects(store.list("comments"))) {
            if (i(c, "user_id") == i(u, "id") && !s(c, "last_content").isEmpty()) {
                replies++;
            }
        }
        v.addProperty("reply_count", replies);
        return v;
    }

    private void profile() {
        on("/personal", r -> ok(userView(r.user())));
        on("/editName", r -> {
            JsonObject u = r.user();
            if (!r.p("nickname").matches("[\\u4e00-\\u9fa5a-zA-Z0-9\\-_]{2,32}")) {
                throw new Fail("昵称为2-32位中文、字母、数字、-或_");
            }
            u.addProperty("nickname", r.p("nickname"));
            return ok("修改成功");
        });
        on("/company", r -> setField(r, "company_name", "公司名不能为空"));
        on("/editRealName", r -> setField(r, "real_name", "姓名不能为空"));
        on("/sexUp", r -> {
            JsonObject u = r.user();
            if (!r.p("sex").equals("1") && !r.p("sex").equals("2")) {
                throw new Fail("请选择性别");
            }
            u.addProperty("sex", r.p("sex").equals("1") ? "男" : "女");
            return ok("修改成功");
        });
        on("/birthdayUp", r -> {
            JsonObject u = r.user();
            if (!r.p("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Fail("生日格式不正确");
            }
            u.addProperty("birthday", r.p("birthday"));
            return ok("修改成功");
        });
        on("/regionUp", r -> {
            JsonObject u = r.user();
            if (r.p("province").isEmpty() || r.p("city").isEmpty()) {
                throw new Fail("地区不能为空");
            }
            u.addProperty("province", r.p("province"));
            u.addProperty("city", r.p("city"));
            return ok("修改成功");
        });
        on("/editImg", r -> {
            JsonObject u = store.user(r.p("access_token"));
            byte[] file = r.files.get("head_portrait");
            if (u == null || file == null || file.length == 0) {
                return obj("success", false, "pic", "", "msg", u == null ? "登录已失效，请重新登录" : "请选择头像");
            }
            String pic = "uploads/head/" + i(u, "id") + "_" + (store.files.size() + 1) + ".png";
            store.files.put(pic, file);
            u.addProperty("head_portrait", "http://static.example/" + pic);
            return obj("success", true, "pic", pic);
        });
        on("/getCity", r -> obj("citylist", store.list("citylist").deepCopy()));
    }

    private JsonObject setField(Req r, String field, String emptyText) {
        JsonObject u = r.user();
        if (r.p(field).isEmpty()) {
            throw new Fail(emptyText);
        }
        u.addProperty(field, r.p(field));
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- paging

    /** Laravel-style page: {current_page, last_page, per_page, total, data[]}. */
    static JsonObject page(List<? extends JsonElement> all, int page, int per) {
        int last = Math.max(1, (all.size() + per - 1) / per);
        page = Math.max(1, page);
        List<JsonElement> data = new ArrayList<>();
        for (int k = (page - 1) * per; k < Math.min(all.size(), page * per); k++) {
            data.add(all.get(k));
        }
        return obj("current_page", page, "last_page", last, "per_page", per, "total", all.size(), "data", arr(data));
    }

    private int per(String key) {
        return i(store.company(), key);
    }

    /** Newest first by the given time field. */
    static List<JsonObject> newest(List<JsonObject> list, String field) {
        java.util.Collections.reverse(list);
        list.sort((a, b) -> s(b, field).compareTo(s(a, field)));
        return list;
    }

    private List<JsonObject> mine(String list, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(store.list(list))) {
            if (i(o, "user_id") == i(u, "id")) {
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- §4 §5 catalog, detail, favourites

    private JsonObject good(int id) {
        return store.find("goods", "id", id);
    }

    /** The price a good sells at: the discount price when it has one. */
    static String price(JsonObject g) {
        return s(g, "dis_amount").isEmpty() ? s(g, "amount") : s(g, "dis_amount");
    }

    static JsonObject spec(JsonObject g, int sxId) {
        for (JsonObject sx : objects(g.getAsJsonArray("sx"))) {
            if (i(sx, "id") == sxId) {
                return sx;
            }
        }
        return null;
    }

    private void catalog() {
        on("/index", r -> {
            JsonObject home = store.data.getAsJsonObject("home");
            List<JsonObject> rec = new ArrayList<>();
            for (JsonObject g : objects(store.list("goods"))) {
                if (g.get("recommend").getAsBoolean()) {
                    rec.add(obj("id", i(g, "id"), "name", s(g, "name"), "amount", price(g), "banner_pic", s(g, "banner_pic")));
                }
            }
            return obj("status", 200, "topBanner", home.get("topBanner").deepCopy(),
                    "apimodular", home.get("apimodular").deepCopy(), "article", home.get("article").deepCopy(),
                    "modular", home.get("modular").deepCopy(), "intro", page(rec, r.n("page", 1), per("home_per_page")));
        });
        on("/goodList", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : objects(store.list("goods"))) {
                if ((r.p("search").isEmpty() || s(g, "name").contains(r.p("search")) || s(g, "describe").contains(r.p("search")))
                        && (r.p("xinpin").isEmpty() || i(g, "xinpin") == r.n("xinpin", 0))
                        && (r.p("type_id").isEmpty() || i(g, "type_id") == r.n("type_id", 0))) {
                    found.add(g);
                }
            }
            java.util.Comparator<JsonObject> by;
            switch (r.p("sort_type")) {
                case "salls":
                    by = java.util.Comparator.comparingInt(g -> i(g, "salls"));
                    break;
                case "amount":
                    by = java.util.Comparator.comparing(g -> new BigDecimal(price(g)));
                    break;
                case "new_product":
                    by = java.util.Comparator.<JsonObject>comparingInt(g -> i(g, "xinpin")).thenComparing(g -> s(g, "created_at"));
                    break;
                default:
                    by = java.util.Comparator.comparing(g -> s(g, "created_at"));
            }
            found.sort(r.p("sort").equals("asc") ? by : by.reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : found) {
                rows.add(obj("ids", i(g, "id"), "name", s(g, "name"), "amount", price(g), "describe", s(g, "describe"),
                        "thumbnail", s(g, "thumbnail")));
            }
            return ok(page(rows, r.n("page", 1), per("list_per_page")));
        });
        on("/newGoodsType", r -> obj("status", 200, "msg", "", "top", store.list("categories").deepCopy()));
        on("/goodDetail", r -> {
            JsonObject g = good(r.n("id", 0));
            if (g == null) {
                return ok(obj("goodinfo", null, "sx", new JsonArray()));
            }
            JsonObject u = store.user(r.p("access_token"));
            JsonObject info = pick(g, "id", "name", "amount", "dis_amount", "describe", "thumbnail", "banner_pic",
                    "article", "packaging", "field");
            info.addProperty("is_collect", u != null && collect(u, i(g, "id")) != null ? 1 : 0);
            return ok(obj("goodinfo", info, "sx", g.get("sx").deepCopy()));
        });
        on("/addCollect", r -> {
            JsonObject u = r.user();
            JsonObject g = good(r.n("goods_id", 0));
            if (g == null) {
                throw new Fail("商品不存在");
            }
            if (collect(u, i(g, "id")) != null) {
                throw new Fail("已经收藏过了");
            }
            store.list("collects").add(obj("user_id", i(u, "id"), "goods_id", i(g, "id")));
            return ok("收藏成功");
        });
        on("/collectDel", r -> {
            JsonObject c = collect(r.user(), r.n("goods_id", 0));
            if (c == null) {
                throw new Fail("没有收藏该商品");
            }
            store.list("collects").remove(c);
            return ok("取消收藏成功");
        });
        on("/collectList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : mine("collects", r.user())) {
                JsonObject g = good(i(c, "goods_id"));
                rows.add(obj("goods_id", i(g, "id"), "goods_name", s(g, "name"), "describe", s(g, "describe"),
                        "amount", price(g), "thumbnail", s(g, "thumbnail")));
            }
            return ok(arr(rows));
        });
    }

    private JsonObject collect(JsonObject u, int goodsId) {
        for (JsonObject c : mine("collects", u)) {
            if (i(c, "goods_id") == goodsId) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- §6 cart

    private static int num(Req r) {
        int num = r.n("num", 1);
        if (num < 1 || num > 200) {
            throw new Fail("购买数量为1-200");
        }
        return num;
    }

    /** The good and its spec a request names with good_id and sx_id (sx_id is needed when the good has specs). */
    private JsonObject[] goodAndSpec(int goodId, int sxId) {
        JsonObject g = good(goodId);
        if (g == null) {
            throw new Fail("商品不存在");
        }
        JsonObject sx = spec(g, sxId);
        if (sx == null && g.getAsJsonArray("sx").size() > 0) {
            throw new Fail("请选择规格");
        }
        return new JsonObject[]{g, sx};
    }

    private JsonObject cartRow(JsonObject u, int ids) {
        for (JsonObject c : mine("cart", u)) {
            if (i(c, "ids") == ids) {
                return c;
            }
        }
        throw new Fail("购物车中没有该商品");
    }

    private static int cartId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail("购物车中没有该商品");
        }
    }

    private void cart() {
        on("/addCar", r -> {
            JsonObject u = r.user();
            JsonObject[] gs = goodAndSpec(r.n("good_id", 0), r.n("sx_id", 0));
            int num = num(r);
            int sxId = gs[1] == null ? 0 : i(gs[1], "id");
            for (JsonObject c : mine("cart", u)) {
                if (i(c, "goods_id") == i(gs[0], "id") && i(c, "sx_id") == sxId) {
                    c.addProperty("goods_number", Math.min(200, i(c, "goods_number") + num));
                    return ok("加入购物车成功");
                }
            }
            store.list("cart").add(obj("ids", store.nextId("cart", "ids"), "user_id", i(u, "id"), "goods_id", i(gs[0], "id"),
                    "sx_id", sxId, "goods_number", num));
            return ok("加入购物车成功");
        });
        on("/myCar", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : mine("cart", r.user())) {
                JsonObject line = line(good(i(c, "goods_id")), i(c, "sx_id"), i(c, "goods_number"));
                rows.add(obj("ids", i(c, "ids"), "goods_id", i(c, "goods_id"), "goods_name", s(line, "goods_name"),
                        "goods_price", s(line, "goods_price"), "goods_number", i(c, "goods_number"),
                        "attr_name", s(line, "goods_attr"), "good_attr", "" + i(c, "sx_id"), "thumbnail", s(line, "thumbnail"),
                        "amount", d(line, "goods_price").multiply(new BigDecimal(i(c, "goods_number"))).doubleValue()));
            }
            return ok(obj("list", arr(rows)));
        });
        on("/changeCarNum", r -> {
            JsonObject c = cartRow(r.user(), r.n("id", 0));
            c.addProperty("goods_number", num(r));
            return ok("修改成功");
        });
        on("/delCar", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (String id : r.p("ids").split(",")) {
                rows.add(cartRow(u, cartId(id)));
            }
            for (JsonObject c : rows) {
                store.list("cart").remove(c);
            }
            return ok("删除成功");
        });
    }

    // ---------------------------------------------------------------- §7 orders and payment

    /** One order line of a good: its spec's price, or the good's own price when it has no specs. */
    private JsonObject line(JsonObject g, int sxId, int num) {
        JsonObject sx = spec(g, sxId);
        return obj("source_id", 1, "goods_id", i(g, "id"), "sx_id", sx == null ? 0 : sxId, "goods_name", s(g, "name"),
                "goods_attr", sx == null ? s(g, "describe") : s(sx, "name"), "goods_number", num,
                "goods_price", sx == null ? price(g) : s(sx, "amount"), "thumbnail", s(g, "thumbnail"));
    }

    /** What an order would hold: from cart rows (car_ids), one good (good_id, sx_id, num) or one points item (integral_good_id). */
    private JsonObject fill(Req r, JsonObject u) {
        List<JsonObject> lines = new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>();
        int source = 1;
        int distributor = 0;
        if (!r.p("car_ids").isEmpty()) {
            for (String id : r.p("car_ids").split(",")) {
                JsonObject c = cartRow(u, cartId(id));
                rows.add(c);
                lines.add(line(good(i(c, "goods_id")), i(c, "sx_id"), i(c, "goods_number")));
            }
        } else if (!r.p("good_id").isEmpty()) {
            JsonObject[] gs = goodAndSpec(r.n("good_id", 0), r.n("sx_id", 0));
            lines.add(line(gs[0], gs[1] == null ? 0 : i(gs[1], "id"), num(r)));
        } else if (!r.p("integral_good_id").isEmpty()) {
            JsonObject ig = store.find("integral_goods", "id", r.n("integral_good_id", 0));
            if (ig == null) {
                throw new Fail("商品不存在");
            }
            JsonObject f = ig.getAsJsonArray("field").size() > 0 ? ig.getAsJsonArray("field").get(0).getAsJsonObject() : new JsonObject();
            source = 2;
            distributor = i(ig, "distributor_id");
            lines.add(obj("source_id", 2, "goods_id", i(ig, "id"), "sx_id", 0, "goods_name", s(ig, "name"),
                    "goods_attr", s(f, "name") + s(f, "value"), "goods_number", 1, "goods_price", s(ig, "integral"),
                    "thumbnail", s(ig, "thumbnail")));
        } else {
            throw new Fail("请选择商品");
        }
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (JsonObject l : lines) {
            sum = sum.add(d(l, "goods_price").multiply(new BigDecimal(i(l, "goods_number"))));
            count += i(l, "goods_number");
        }
        JsonObject out = obj("source_id", source, "distributor_id", distributor, "list", arr(lines),
                "goods_amount", source == 2 ? sum.toBigInteger().toString() : money(sum), "good_count", count);
        out.add("cart_rows", arr(rows));
        return out;
    }

    private static boolean expired(JsonObject order) throws java.text.ParseException {
        long added = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(order, "add_time")).getTime();
        return System.currentTimeMillis() - added > 2L * 24 * 3600 * 1000;
    }

    private JsonObject order(JsonObject u, String sn) {
        for (JsonObject o : mine("orders", u)) {
            if (s(o, "order_sn").equals(sn)) {
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    static JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("user_id");
        v.remove("deduction_from");
        return v;
    }

    private JsonObject defaultAddress(JsonObject u) {
        JsonObject first = null;
        for (JsonObject a : mine("addresses", u)) {
            if (i(a, "is_default") == 1) {
                return a;
            }
            first = first == null ? a : first;
        }
        return first;
    }

    private void orders() {
        on("/fillOrder", r -> {
            JsonObject u = r.user();
            JsonObject f = fill(r, u);
            f.remove("cart_rows");
            JsonObject a = defaultAddress(u);
            f.add("address", a == null ? JsonNull.INSTANCE : pickAddress(a));
            f.addProperty("integral", money(new BigDecimal(totalPoints(u))));
            f.addProperty("deduction_max_integral", per("deduction_max_integral"));
            f.addProperty("proportion", per("deduction_proportion"));
            return ok(f);
        });
        on("/createOrder", r -> {
            JsonObject u = r.user();
            JsonObject f = fill(r, u);
            JsonObject a = store.find("addresses", "ID", r.p("address_id"));
            if (a == null || i(a, "user_id") != i(u, "id")) {
                throw new Fail("请选择收货地址");
            }
            String sn = store.newSn("S");
            int source = i(f, "source_id");
            int deduction = source == 1 ? r.n("integral", 0) : 0;
            BigDecimal deductionMoney = BigDecimal.ZERO;
            JsonObject from = new JsonObject();
            if (deduction > 0) {
                if (deduction > per("deduction_max_integral")) {
                    throw new Fail("超过了本订单抵扣的积分数");
                }
                if (deduction > totalPoints(u)) {
                    throw new Fail("积分不足");
                }
                deductionMoney = new BigDecimal(deduction).divide(new BigDecimal(per("deduction_proportion")), 2, java.math.RoundingMode.DOWN);
                if (deductionMoney.compareTo(d(f, "goods_amount")) > 0) {
                    throw new Fail("积分抵扣金额不能超过实付金额");
                }
                from = takePoints(u, deduction, "订单积分抵扣 " + sn);
            }
            if (source == 2) {
                int need = i(f, "goods_amount");
                int dealer = i(f, "distributor_id");
                if (points(u, dealer) < need) {
                    throw new Fail("积分不足");
                }
                addPoints(u, dealer, -need);
                integralLog(u, dealer, 2, need, "积分兑换 " + sn);
            }
            JsonObject o = obj("order_sn", sn, "user_id", i(u, "id"), "order_status", source == 2 ? "待发货" : "待付款",
                    "source_id", source, "pay_id", 0, "goods_amount", s(f, "goods_amount"), "deduction_integral", deduction,
                    "deduction_money", money(deductionMoney),
                    "total_amount", source == 2 ? s(f, "goods_amount") : money(d(f, "goods_amount").subtract(deductionMoney)),
                    "good_count", i(f, "good_count"), "add_time", Store.now(), "pay_time", source == 2 ? Store.now() : "",
                    "remark", r.p("remark"), "address", pick(a, "name", "phone", "province", "city", "area", "address"),
                    "list", f.get("list"), "deduction_from", from);
            for (JsonElement c : f.getAsJsonArray("cart_rows")) {
                store.list("cart").remove(c);
            }
            store.list("orders").add(o);
            JsonObject v = orderView(o);
            v.addProperty("integral", money(new BigDecimal(totalPoints(u))));
            return ok(v);
        });
        on("/orderList", r -> {
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject o : newest(mine("orders", r.user()), "add_time")) {
                views.add(orderView(o));
            }
            return ok(arr(views));
        });
        on("/orderDetail", r -> ok(orderView(order(r.user(), r.p("order_sn")))));
        on("/cancelOrder", r -> {
            JsonObject u = r.user();
            JsonObject o = order(u, r.p("order_sn"));
            if (!s(o, "order_status").equals("待付款")) {
                throw new Fail("该订单不能取消");
            }
            o.addProperty("order_status", "交易关闭");
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("deduction_from").entrySet()) {
                addPoints(u, Integer.parseInt(e.getKey()), e.getValue().getAsInt());
                integralLog(u, Integer.parseInt(e.getKey()), 1, e.getValue().getAsInt(), "取消订单退回积分 " + s(o, "order_sn"));
            }
            o.add("deduction_from", new JsonObject());
            return ok("订单已取消");
        });
        on("/delOrder", r -> {
            JsonObject o = order(r.user(), r.p("order_sn"));
            String st = s(o, "order_status");
            if (!(st.equals("待付款") && expired(o)) && !st.equals("交易成功") && !st.equals("交易关闭")) {
                throw new Fail("该订单不能删除");
            }
            store.list("orders").remove(o);
            return ok("订单已删除");
        });
        on("/confirmOrder", r -> {
            JsonObject u = r.user();
            JsonObject o = order(u, r.p("order_sn"));
            if (!s(o, "order_status").equals("待收货")) {
                throw new Fail("该订单不能确认收货");
            }
            o.addProperty("order_status", "交易成功");
            JsonObject inviter = store.find("users", "id", i(u, "inviter_id"));
            if (inviter != null && i(o, "source_id") == 1) {
                BigDecimal c = d(o, "total_amount").multiply(d(store.company(), "commission_rate")).setScale(2, java.math.RoundingMode.DOWN);
                inviter.addProperty("commission", money(d(inviter, "commission").add(c)));
                commissionLog(inviter, u, 1, c, "好友下单返佣");
            }
            return ok("确认收货成功");
        });
        on("/pay", r -> {
            JsonObject u = r.user();
            String payId = r.p("pay_id");
            try {
                JsonObject o = order(u, r.p("order_sn"));
                if (!s(o, "order_status").equals("待付款")) {
                    throw new Fail("该订单不是待付款订单");
                }
                if (expired(o)) {
                    throw new Fail("订单已失效");
                }
                BigDecimal total = d(o, "total_amount");
                if (payId.equals("1")) {
                    if (d(u, "balance").compareTo(total) < 0) {
                        throw new Fail("余额不足");
                    }
                    amountLog(u, 2, total.negate(), "购物消费 " + s(o, "order_sn"));
                    o.addProperty("order_status", "待发货");
                    o.addProperty("pay_id", 1);
                    o.addProperty("pay_time", Store.now());
                    message(u, "您的订单 " + s(o, "order_sn") + " 已支付成功，我们将尽快为您发货。");
                    return ok("支付成功");
                }
                if (total.signum() <= 0) {
                    throw new Fail("实付金额等于0只能使用余额支付");
                }
                if (payId.equals("2")) {
                    o.addProperty("pay_id", 2);
                    return alipay(s(o, "order_sn"), total, "钢材商城订单");
                } else if (payId.equals("3")) {
                    o.addProperty("pay_id", 3);
                    return wxPay(s(o, "order_sn"));
                }
                throw new Fail("请选择支付方式");
            } catch (Fail f) {
                if (payId.equals("3")) {
                    return obj("retcode", -1, "retmsg", f.getMessage());
                }
                throw f;
            }
        });
        on("/wx_query", r -> {
            JsonObject o = store.find("orders", "order_sn", r.p("order_sn"));
            JsonObject rc = store.find("recharge_orders", "order_sn", r.p("order_sn"));
            String state = o != null ? (s(o, "pay_time").isEmpty() ? "NOTPAY" : "SUCCESS")
                    : rc != null ? (i(rc, "paid") == 1 ? "SUCCESS" : "NOTPAY") : "ORDERNOTEXIST";
            return obj("trade_state", state);
        });
    }

    /** The order string handed to Alipay's PayTask (unsigned: the stand-in holds no merchant key). */
    private String alipay(String sn, BigDecimal total, String subject) throws IOException {
        String biz = obj("out_trade_no", sn, "total_amount", money(total), "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toString();
        return "app_id=" + s(store.company(), "alipay_app_id") + "&biz_content=" + java.net.URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + java.net.URLEncoder.encode(Store.now(), "UTF-8") + "&version=1.0";
    }

    /** WeChat's PayReq fields; sign is an MD5 over the sorted fields (the stand-in holds no merchant key). */
    private JsonObject wxPay(String sn) throws Exception {
        java.util.TreeMap<String, String> f = new java.util.TreeMap<>();
        f.put("appid", s(store.company(), "wx_appid"));
        f.put("partnerid", s(store.company(), "wx_partnerid"));
        f.put("prepayid", "wx" + store.randomHex());
        f.put("noncestr", store.randomHex());
        f.put("timestamp", "" + System.currentTimeMillis() / 1000);
        f.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        f.put("sign", String.format("%032X", new java.math.BigInteger(1, md5)));
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : f.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        o.addProperty("order_sn", sn);
        return o;
    }

    // ---------------------------------------------------------------- §8 addresses

    private JsonObject address(JsonObject u, int id) {
        for (JsonObject a : mine("addresses", u)) {
            if (i(a, "ID") == id) {
                return a;
            }
        }
        throw new Fail("地址不存在");
    }

    private void setDefault(JsonObject u, JsonObject chosen) {
        for (JsonObject a : mine("addresses", u)) {
            a.addProperty("is_default", a == chosen ? 1 : 0);
        }
    }

    private JsonObject fillAddress(Req r, JsonObject u, JsonObject a) {
        for (String k : new String[]{"name", "phone", "province", "city", "area", "address"}) {
            if (r.p(k).isEmpty()) {
                throw new Fail("请将收货信息填写完整");
            }
        }
        if (!mobile(r.p("phone"))) {
            throw new Fail("手机号格式不正确");
        }
        for (String k : new String[]{"name", "phone", "province", "city", "area", "address"}) {
            a.addProperty(k, r.p(k));
        }
        boolean none = true;
        for (JsonObject other : mine("addresses", u)) {
            none &= i(other, "is_default") != 1;
        }
        if (r.p("is_default").equals("1") || none) {
            setDefault(u, a);
        }
        return ok(pickAddress(a));
    }

    static JsonObject pickAddress(JsonObject a) {
        return pick(a, "ID", "name", "phone", "province", "city", "area", "address", "is_default");
    }

    private void addresses() {
        on("/receiptAddress", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : mine("addresses", r.user())) {
                rows.add(pickAddress(a));
            }
            return ok(arr(rows));
        });
        on("/checkAddress", r -> {
            JsonObject u = r.user();
            setDefault(u, address(u, r.n("id", 0)));
            return ok("设置成功");
        });
        on("/delAddress", r -> {
            JsonObject u = r.user();
            JsonObject a = address(u, r.n("id", 0));
            store.list("addresses").remove(a);
            if (i(a, "is_default") == 1 && defaultAddress(u) != null) {
                setDefault(u, defaultAddress(u));
            }
            return ok("删除成功");
        });
        on("/addAddress", r -> {
            JsonObject u = r.user();
            JsonObject a = obj("ID", store.nextId("addresses", "ID"), "user_id", i(u, "id"), "is_default", 0);
            store.list("addresses").add(a);
            try {
                return fillAddress(r, u, a);
            } catch (Fail f) {
                store.list("addresses").remove(a);
                throw f;
            }
        });
        on("/editAddress", r -> {
            JsonObject u = r.user();
            return fillAddress(r, u, address(u, r.n("id", 0)));
        });
    }

    // ---------------------------------------------------------------- §13 messages

    private void message(JsonObject u, String text) {
        store.list("messages").add(obj("id", store.nextId("messages", "id"), "user_id", i(u, "id"), "content", text,
                "add_time", Store.now(), "status", -1));
    }

    private void messages() {
        on("/messageList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : newest(mine("messages", r.user()), "add_time")) {
                rows.add(pick(m, "id", "content", "add_time", "status"));
            }
            return ok(page(rows, r.n("page", 1), Math.max(1, rows.size())));
        });
        on("/viewMessage", r -> {
            JsonObject m = store.find("messages", "id", r.n("id", 0));
            if (m == null || i(m, "user_id") != i(r.user(), "id")) {
                throw new Fail("消息不存在");
            }
            m.addProperty("status", 1);
            return ok(obj("data", arr(java.util.Collections.singletonList(pick(m, "id", "content", "add_time", "status")))));
        });
    }

    // ---------------------------------------------------------------- §14 articles, likes, comments

    private JsonObject article(int id) {
        JsonObject a = store.find("articles", "id", id);
        if (a == null) {
            throw new Fail("文章不存在");
        }
        return a;
    }

    private static boolean liked(JsonObject a, JsonObject u) {
        return u != null && a.getAsJsonArray("likes").contains(new JsonPrimitive(i(u, "id")));
    }

    private void articles() {
        on("/articleRecycleTypeList", r -> ok(store.list("article_types").deepCopy()));
        on("/articleRecycleList", r -> {
            JsonObject u = store.user(r.p("access_token"));
            int type = r.n("type_id", -1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : newest(objects(store.list("articles")), "created_at")) {
                if (type != -1 && i(a, "type_id") != type) {
                    continue;
                }
                JsonObject v = pick(a, "id", "type_id", "recycle_title", "recycle_img", "recycle_content",
                        "recycle_view_count_total", "created_at");
                int comments = 0;
                for (JsonObject c : objects(store.list("comments"))) {
                    comments += i(c, "article_id") == i(a, "id") ? 1 : 0;
                }
                v.addProperty("comments_num", comments);
                v.addProperty("recycle_admin_good_count_total", a.getAsJsonArray("likes").size());
                v.addProperty("goods_status", liked(a, u) ? 1 : 0);
                rows.add(v);
            }
            return ok(page(rows, r.n("page", 1), per("circle_per_page")));
        });
        on("/thumbUp", r -> {
            JsonObject u = r.user();
            JsonObject a = article(r.n("id", 0));
            if (liked(a, u)) {
                throw new Fail("已经点过赞了");
            }
            a.getAsJsonArray("likes").add(i(u, "id"));
            return ok("点赞成功");
        });
        on("/removeThumbUp", r -> {
            JsonObject u = r.user();
            JsonObject a = article(r.n("id", 0));
            if (!a.getAsJsonArray("likes").remove(new JsonPrimitive(i(u, "id")))) {
                throw new Fail("还没有点赞");
            }
            return ok("取消点赞");
        });
        on("/myComment", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : newest(mine("comments", r.user()), "created_at")) {
                // id is the article's: the app opens the article page with it.
                rows.add(obj("id", i(c, "article_id"), "comment_id", i(c, "id"), "to_user_name", s(c, "to_user_name"),
                        "created_at", s(c, "created_at"), "content", s(c, "content"), "last_content", s(c, "last_content")));
            }
            return ok(page(rows, r.n("page", 1), per("list_per_page")));
        });
    }

    // ---------------------------------------------------------------- §9 points, points shop, QR codes, points to cash

    private void integralLog(JsonObject u, int distributor, int type, int n, String remarks) {
        store.list("integral_logs").add(obj("id", store.nextId("integral_logs", "id"), "user_id", i(u, "id"),
                "distributor_id", distributor, "type", type, "integral", "" + n, "remarks", remarks, "created_at", Store.now()));
    }

    /** Takes n points from the user's dealers in turn; answers what came from which dealer. */
    private JsonObject takePoints(JsonObject u, int n, String remarks) {
        JsonObject from = new JsonObject();
        for (JsonObject dist : objects(store.list("distributors"))) {
            int id = i(dist, "id");
            int take = Math.min(n, points(u, id));
            if (take > 0) {
                addPoints(u, id, -take);
                integralLog(u, id, 2, take, remarks);
                from.addProperty("" + id, take);
                n -= take;
            }
        }
        return from;
    }

    /** distributor_id 0 or none: the dealer the user holds most points with, else the first dealer. */
    private JsonObject distributor(JsonObject u, int id) {
        JsonObject best = store.list("distributors").get(0).getAsJsonObject();
        for (JsonObject dist : objects(store.list("distributors"))) {
            if (id != 0 ? i(dist, "id") == id : points(u, i(dist, "id")) > points(u, i(best, "id"))) {
                best = dist;
            }
        }
        if (id != 0 && i(best, "id") != id) {
            throw new Fail("经销商不存在");
        }
        return best;
    }

    private static JsonObject infoBean(JsonObject ig) {
        return pick(ig, "id", "integral_type_id", "name", "integral", "amount", "thumbnail", "field");
    }

    private JsonObject bankCard(JsonObject u) {
        List<JsonObject> cards = mine("bank_cards", u);
        return cards.isEmpty() ? null : cards.get(0);
    }

    private JsonObject needCard(JsonObject u) {
        JsonObject card = bankCard(u);
        if (card == null) {
            throw new Fail("请先绑定银行卡！");
        }
        return card;
    }

    private void withdrawal(JsonObject u, String source, BigDecimal amount, JsonObject card) {
        store.list("withdrawals").add(obj("id", store.nextId("withdrawals", "id"), "user_id", i(u, "id"), "source", source,
                "amount", money(amount), "bank_name", s(card, "bank_name"), "bank_card_number", s(card, "bank_card_number"),
                "status", "审核中", "created_at", Store.now()));
        message(u, "您的" + source + "申请已提交，金额" + money(amount) + "元，将转入尾号"
                + s(card, "bank_card_number").substring(Math.max(0, s(card, "bank_card_number").length() - 4)) + "的银行卡。");
    }

    /** Cashes points of one dealer out to the bank card: points / proportion yuan. */
    private BigDecimal cashPoints(JsonObject u, JsonObject dist, int n, JsonObject card) {
        BigDecimal money = new BigDecimal(n).divide(new BigDecimal(i(dist, "proportion")), 2, java.math.RoundingMode.DOWN);
        addPoints(u, i(dist, "id"), -n);
        integralLog(u, i(dist, "id"), 2, n, "积分兑现");
        withdrawal(u, "积分兑现", money, card);
        return money;
    }

    private void points() {
        on("/integralStore", r -> {
            JsonObject u = r.user();
            JsonObject dist = distributor(u, r.n("distributor_id", 0));
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject t : objects(store.list("integral_types"))) {
                if (i(t, "distributor_id") != i(dist, "id")) {
                    continue;
                }
                List<JsonObject> info = new ArrayList<>();
                for (JsonObject ig : objects(store.list("integral_goods"))) {
                    if (i(ig, "integral_type_id") == i(t, "id")) {
                        info.add(infoBean(ig));
                    }
                }
                groups.add(obj("id", i(t, "id"), "name", s(t, "name"), "img", s(t, "img"), "info", arr(info)));
            }
            return ok(obj("integral", money(new BigDecimal(points(u, i(dist, "id")))), "IntegralGood", arr(groups),
                    "CompanyConfig", obj("have_admin", s(store.company(), "have_admin")),
                    "IntegralProportion", obj("integral_good_price_show", per("integral_good_price_show")),
                    "distributor", obj("id", i(dist, "id"), "channel_name", s(dist, "dis_name"))));
        });
        on("/integralTypeList", r -> {
            JsonObject u = r.user();
            JsonObject dist = distributor(u, r.n("distributor_id", 0));
            JsonObject t = store.find("integral_types", "id", r.n("integral_type_id", 0));
            if (t == null || i(t, "distributor_id") != i(dist, "id")) {
                throw new Fail("分类不存在");
            }
            List<JsonObject> info = new ArrayList<>();
            for (JsonObject ig : objects(store.list("integral_goods"))) {
                if (i(ig, "integral_type_id") == i(t, "id")) {
                    info.add(infoBean(ig));
                }
            }
            JsonObject out = page(info, r.n("page", 1), per("list_per_page"));
            out.addProperty("integral", money(new BigDecimal(points(u, i(dist, "id")))));
            out.add("type", pick(t, "id", "name", "img"));
            return ok(out);
        });
        on("/integralGoodDetail", r -> {
            JsonObject ig = store.find("integral_goods", "id", r.n("id", 0));
            if (ig == null) {
                throw new Fail("商品不存在");
            }
            JsonObject v = pick(ig, "name", "integral", "amount", "banner_pic", "article", "distributor_id", "field");
            v.addProperty("ids", i(ig, "id"));
            return ok(v);
        });
        on("/disList", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject dist : objects(store.list("distributors"))) {
                rows.add(obj("id", i(dist, "id"), "dis_name", s(dist, "dis_name"), "integral", money(new BigDecimal(points(u, i(dist, "id"))))));
            }
            return ok(arr(rows));
        });
        on("/getQrCode", r -> {
            r.user();
            JsonObject q = store.find("qrcodes", "number", r.p("number"));
            if (q == null) {
                return ok(obj("status", 0, "type", 5, "is_winning", 0, "luck_draw_status", 2, "integral", "0", "steel_coin", "0",
                        "logo", "", "tel", "", "company_name", "", "address", ""));
            }
            JsonObject dist = store.find("distributors", "id", i(q, "distributor_id"));
            return ok(obj("status", i(q, "claimed_by") == 0 ? 0 : 1, "type", i(q, "type"), "is_winning", i(q, "is_winning"),
                    "luck_draw_status", i(q, "luck_draw_status"), "integral", "" + i(q, "integral"),
                    "steel_coin", "" + i(q, "steel_coin"), "logo", s(dist, "logo"), "tel", s(dist, "tel"),
                    "company_name", s(dist, "company_name"), "address", s(dist, "address")));
        });
        on("/scanQrCode", r -> {
            JsonObject u = r.user();
            JsonObject q = store.find("qrcodes", "number", r.p("number"));
            if (q == null) {
                throw new Fail("无效的积分码");
            }
            if (i(q, "claimed_by") != 0) {
                throw new Fail("该商品积分已被获取");
            }
            q.addProperty("claimed_by", i(u, "id"));
            addPoints(u, i(q, "distributor_id"), i(q, "integral"));
            integralLog(u, i(q, "distributor_id"), 1, i(q, "integral"), "扫码领取积分 " + r.p("number"));
            int coins = i(store.company(), "gb_switch") != 2 ? i(q, "steel_coin") : 0;
            if (coins > 0) {
                coinLog(u, 1, coins, "扫码领取钢币 " + r.p("number"));
            }
            JsonObject dist = store.find("distributors", "id", i(q, "distributor_id"));
            return ok(obj("integral", "" + i(q, "integral"), "steel_coin", "" + coins, "logo", s(dist, "logo"),
                    "company_name", s(dist, "company_name")));
        });
        on("/integralDiscount", r -> ok(obj("integral", money(new BigDecimal(totalPoints(r.user()))),
                "proportion", arr(java.util.Collections.singletonList(obj("deduction_max_integral", per("deduction_max_integral"),
                        "proportion", per("deduction_proportion")))))));
        on("/proportion", r -> {
            if (!store.company().get("integral_cash_open").getAsBoolean()) {
                throw new Fail("积分兑现未开启");
            }
            return ok("" + per("integral_cash_proportion"));
        });
        on("/loadDistributor", r -> {
            if (!store.company().get("integral_cash_open").getAsBoolean()) {
                throw new Fail("积分兑现未开启");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject dist : objects(store.list("distributors"))) {
                if (r.p("city").isEmpty() || s(dist, "city").equals(r.p("city"))) {
                    rows.add(obj("id", i(dist, "id"), "company_name", s(dist, "company_name")));
                }
            }
            return ok(arr(rows));
        });
        on("/integralCash", r -> {
            JsonObject u = r.user();
            needCard(u);
            JsonObject dist = distributor(u, r.n("distributor_id", 0));
            return ok(obj("integral", money(new BigDecimal(points(u, i(dist, "id")))), "proportion",
                    arr(java.util.Collections.singletonList(pick(dist, "proportion", "withdraw_min_integral")))));
        });
        on("/onekey_cash_new", r -> {
            JsonObject u = r.user();
            needCard(u);
            int sum = 0;
            BigDecimal money = BigDecimal.ZERO;
            for (JsonObject dist : objects(store.list("distributors"))) {
                int n = points(u, i(dist, "id"));
                if (n >= i(dist, "withdraw_min_integral")) {
                    sum += n;
                    money = money.add(new BigDecimal(n).divide(new BigDecimal(i(dist, "proportion")), 2, java.math.RoundingMode.DOWN));
                }
            }
            return ok(obj("heji_exchange", "" + sum, "exchange_money", money(money)));
        });
        on("/op_onkey_cash", r -> {
            JsonObject u = r.user();
            JsonObject card = needCard(u);
            BigDecimal money = BigDecimal.ZERO;
            for (JsonObject dist : objects(store.list("distributors"))) {
                int n = points(u, i(dist, "id"));
                if (n >= i(dist, "withdraw_min_integral")) {
                    money = money.add(cashPoints(u, dist, n, card));
                }
            }
            if (money.signum() == 0) {
                throw new Fail("没有可兑现的积分");
            }
            return ok("兑现成功");
        });
        on("/inferIntegral", r -> {
            JsonObject u = r.user();
            JsonObject card = needCard(u);
            JsonObject dist = distributor(u, r.n("distributor_id", 0));
            int n = r.n("integral", 0);
            if (n < i(dist, "withdraw_min_integral")) {
                throw new Fail("兑现积分必须大于等于" + i(dist, "withdraw_min_integral"));
            }
            if (n > points(u, i(dist, "id"))) {
                throw new Fail("积分不足");
            }
            cashPoints(u, dist, n, card);
            return ok("兑现成功");
        });
        on("/integralSort", r -> {
            List<JsonObject> users = objects(store.list("users"));
            users.sort((a, b) -> totalPoints(b) != totalPoints(a) ? totalPoints(b) - totalPoints(a) : i(a, "id") - i(b, "id"));
            List<JsonObject> rows = new ArrayList<>();
            r.user();
            for (JsonObject u : users.subList(0, Math.min(20, users.size()))) {
                rows.add(obj("rank", rows.size() + 1, "user_id", i(u, "id"), "nickname", s(u, "nickname"),
                        "head_portrait", s(u, "head_portrait"), "integral", money(new BigDecimal(totalPoints(u)))));
            }
            return ok(arr(rows));
        });
    }

    // ---------------------------------------------------------------- §10 steel coins

    private void coinLog(JsonObject u, int type, int n, String remarks) {
        int now = i(u, "steel_coin") + (type == 1 ? n : -n);
        u.addProperty("steel_coin", "" + now);
        store.list("coin_logs").add(obj("id", store.nextId("coin_logs", "id"), "user_id", i(u, "id"), "type", type,
                "steel_coin", "" + n, "current_steel_coin", "" + now, "remarks", remarks, "created_at", Store.now()));
    }

    private void coins() {
        on("/mySteelCoin", r -> ok("" + i(r.user(), "steel_coin")));
        on("/SteelCoinExcSub", r -> ok(obj("steel_coin", "" + i(r.user(), "steel_coin"), "good", store.list("coin_goods").deepCopy())));
        on("/SteelCoinSub", r -> {
            JsonObject u = r.user();
            JsonObject g = store.find("coin_goods", "ID", r.n("id", 0));
            if (g == null) {
                throw new Fail("请选择要兑换的优惠券");
            }
            if (i(u, "steel_coin") < i(g, "steel_coin")) {
                throw new Fail("钢币不足，无法兑换");
            }
            coinLog(u, 2, i(g, "steel_coin"), "兑换" + s(g, "name"));
            store.list("coupons").add(obj("id", store.nextId("coupons", "id"), "user_id", i(u, "id"), "name", s(g, "name"),
                    "price", s(g, "price"), "created_at", Store.now()));
            return ok("兑换成功");
        });
        on("/steelCoinLog", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : newest(mine("coin_logs", r.user()), "created_at")) {
                rows.add(pick(l, "id", "type", "steel_coin", "current_steel_coin", "remarks", "created_at"));
            }
            return ok(arr(rows));
        });
    }

    // ---------------------------------------------------------------- §11 wallet

    /** Changes the balance by the signed amount and logs it (type 1 in, 2 spent, 4 withdrawn). */
    private void amountLog(JsonObject u, int type, BigDecimal signed, String remarks) {
        BigDecimal now = d(u, "balance").add(signed);
        u.addProperty("balance", money(now));
        store.list("amount_logs").add(obj("id", store.nextId("amount_logs", "id"), "user_id", i(u, "id"), "type", type,
                "remarks", remarks, "operation_amount", money(signed.abs()), "current_blaance", money(now), "created_at", Store.now()));
    }

    private JsonObject cardView(JsonObject u) {
        JsonObject c = bankCard(u);
        String number = c == null ? "" : s(c, "bank_card_number");
        return obj("id", c == null ? 0 : i(c, "id"), "type", 1, "real_name", c == null ? "" : s(c, "real_name"),
                "id_card_no", c == null ? "" : s(c, "id_card_no"), "bank_name", c == null ? "" : s(c, "bank_name"),
                "bank_card_number", number, "bank_number", number.substring(Math.max(0, number.length() - 4)),
                "min_amount", s(store.company(), "withdraw_min_amount"));
    }

    private void wallet() {
        on("/rechargeConfig", r -> ok(store.list("recharge_offers").deepCopy()));
        on("/creatRechargeOrder", r -> {
            JsonObject u = r.user();
            BigDecimal amount = r.money("amount");
            if (amount.signum() <= 0) {
                throw new Fail("请输入正确的金额");
            }
            if (!r.p("pay_id").equals("1") && !r.p("pay_id").equals("2")) {
                throw new Fail("请选择一种支付方式");
            }
            BigDecimal present = BigDecimal.ZERO;
            for (JsonObject offer : objects(store.list("recharge_offers"))) {
                if (amount.compareTo(d(offer, "fulfil_amount")) >= 0 && d(offer, "present_amount").compareTo(present) > 0) {
                    present = d(offer, "present_amount");
                }
            }
            String sn = store.newSn("R");
            store.list("recharge_orders").add(obj("order_sn", sn, "user_id", i(u, "id"), "amount", money(amount),
                    "present_amount", money(present), "pay_id", r.n("pay_id", 0), "paid", 0, "created_at", Store.now()));
            return ok(sn);
        });
        on("/recharge", r -> {
            JsonObject u = r.user();
            JsonObject rc = store.find("recharge_orders", "order_sn", r.p("order_sn"));
            if (rc == null || i(rc, "user_id") != i(u, "id")) {
                throw new Fail(obj("status", 500, "msg", "订单不存在", "retcode", -1, "retmsg", "订单不存在"));
            }
            return i(rc, "pay_id") == 1 ? alipay(s(rc, "order_sn"), d(rc, "amount"), "余额充值") : wxPay(s(rc, "order_sn"));
        });
        on("/viewMyBalance", r -> ok(obj("balance", money(d(r.user(), "balance")))));
        on("/amountlogList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : newest(mine("amount_logs", r.user()), "created_at")) {
                rows.add(pick(l, "remarks", "created_at", "current_blaance", "type", "operation_amount"));
            }
            return ok(arr(rows));
        });
        on("/withdraw", r -> {
            JsonObject u = r.user();
            JsonObject card = needCard(u);
            BigDecimal amount = r.money("amount");
            if (amount.compareTo(d(store.company(), "withdraw_min_amount")) < 0) {
                throw new Fail("提现金额不能低于" + s(store.company(), "withdraw_min_amount") + "元");
            }
            if (amount.compareTo(d(u, "balance")) > 0) {
                throw new Fail("余额不足");
            }
            amountLog(u, 4, amount.negate(), "余额提现");
            withdrawal(u, "余额提现", amount, card);
            return ok("提现申请已提交");
        });
        on("/addCard", r -> {
            JsonObject u = r.user();
            for (String k : new String[]{"bank_name", "bank_card_number", "real_name", "id_card_no"}) {
                if (r.p(k).isEmpty()) {
                    throw new Fail("请将银行卡相关信息填写完整");
                }
            }
            if (!r.p("id_card_no").matches("\\d{17}[\\dXx]")) {
                throw new Fail("身份证信息有误");
            }
            if (!r.p("bank_card_number").matches("\\d{12,19}")) {
                throw new Fail("银行卡号有误");
            }
            JsonObject card = bankCard(u);
            if (card == null) {
                card = obj("id", store.nextId("bank_cards", "id"), "user_id", i(u, "id"));
                store.list("bank_cards").add(card);
            }
            for (String k : new String[]{"bank_name", "bank_card_number", "real_name", "id_card_no"}) {
                card.addProperty(k, r.p(k));
            }
            return ok("银行卡信息保存成功");
        });
        on("/cardInfo", r -> ok(cardView(r.user())));
    }

    // ---------------------------------------------------------------- §12 promotion

    private void commissionLog(JsonObject u, JsonObject related, int type, BigDecimal amount, String typeName) {
        store.list("commission_logs").add(obj("id", store.nextId("commission_logs", "id"), "user_id", i(u, "id"),
                "relations_user_id", related == null ? 0 : i(related, "id"), "type", type, "operation_amount", money(amount),
                "type_name", typeName, "created_at", Store.now()));
    }

    /** A log line joined with the friend it is about (real_name, head_portrait, phone). */
    private JsonObject withFriend(JsonObject log) {
        JsonObject v = pick(log, "operation_amount", "type_name", "created_at");
        JsonObject f = store.find("users", "id", i(log, "relations_user_id"));
        v.addProperty("relations_user_id", "" + i(log, "relations_user_id"));
        v.addProperty("real_name", f == null ? "" : s(f, "real_name").isEmpty() ? s(f, "nickname") : s(f, "real_name"));
        v.addProperty("head_portrait", f == null ? "" : s(f, "head_portrait"));
        v.addProperty("phone", f == null ? "" : s(f, "phone"));
        if (log.has("type")) {
            v.addProperty("type", i(log, "type"));
        }
        return v;
    }

    private void promotion() {
        on("/fenxiao", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = new ArrayList<>();
            BigDecimal bonus = BigDecimal.ZERO;
            for (JsonObject l : newest(mine("bonus_logs", u), "created_at")) {
                rows.add(withFriend(l));
                bonus = bonus.add(d(l, "operation_amount"));
            }
            int friends = 0;
            for (JsonObject f : objects(store.list("users"))) {
                friends += i(f, "inviter_id") == i(u, "id") ? 1 : 0;
            }
            return ok(obj("myBonusLog", page(rows, r.n("page", 1), per("list_per_page")).get("data"),
                    "user", arr(java.util.Collections.singletonList(obj("commision", money(d(u, "commission"))))),
                    "myFriend", friends, "myBonus", money(bonus)));
        });
        on("/commissionLog", r -> {
            JsonObject u = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : newest(mine("commission_logs", u), "created_at")) {
                rows.add(withFriend(l));
            }
            JsonObject out = page(rows, r.n("page", 1), per("list_per_page"));
            out.addProperty("commission", money(d(u, "commission")));
            return ok(out);
        });
        on("/commissWithDraw", r -> ok(obj("userdata", arr(java.util.Collections.singletonList(
                obj("commission", money(d(r.user(), "commission"))))), "withdrawals", s(store.company(), "commission_withdraw_min"))));
        on("/commissWithDrawApply", r -> {
            JsonObject u = r.user();
            JsonObject card = needCard(u);
            BigDecimal amount = r.money("amount");
            if (amount.compareTo(d(store.company(), "commission_withdraw_min")) < 0) {
                throw new Fail("提现金额不能低于" + s(store.company(), "commission_withdraw_min") + "元");
            }
            if (amount.compareTo(d(u, "commission")) > 0) {
                throw new Fail("提现金额不能大于佣金");
            }
            u.addProperty("commission", money(d(u, "commission").subtract(amount)));
            commissionLog(u, null, 2, amount, "佣金提现");
            withdrawal(u, "佣金提现", amount, card);
            return ok("提现申请已提交");
        });
    }
}
