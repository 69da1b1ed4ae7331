// Stands in for the shop's server (sign-in, staff, store, system tables, data sync, online-mall orders, reports and
// uploaded images): an in-memory HTTP server on the JDK's com.sun.net.httpserver and Gson, seeded from
// stubs/server/seed.json. Every call is /<module>?action=<Action> (GET or POST; query string, form or JSON body) and
// is answered {"Code":0,"Msg":"","Data":...}, a non-zero Code with a message on a business failure.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    private static final String SEED = "stubs/server/seed.json";
    private static final String DEFAULT_LOGO = "/Uploads/image/logo.png";
    // tables the app uploads, in its upload order
    private static final List<String> UPLOAD_TABLES = Arrays.asList("Base_Store", "System_Users", "Store_Customer",
            "Base_StorePrintSetting", "Store_CustomerDebtHistory", "Store_CustomerRepaymentHistory",
            "Store_CustomerRefundHistory", "Base_Products", "Product_Color", "Product_Pictures", "Product_Prices",
            "Product_Size", "Product_StockHistory", "Product_StockHistoryDetail", "Base_Suppliers", "Base_Order",
            "Base_OrderDetail", "Base_OrderTrackingLog");
    // rows without StoreId belong to a store through their parent
    private static final String[][] PARENTS = {{"CustomerId", "Store_Customer"}, {"BatchId", "Product_StockHistory"},
            {"OrderId", "Base_Order"}, {"ProductId", "Base_Products"}};
    private static final String[] PAY_NAMES = {"现金", "刷卡", "支付宝", "微信"};
    private static final String[] PAY_KEYS = {"Cash", "Pos", "Ali", "Weixin"};
    private static final List<String> OPEN_ACTIONS = Arrays.asList("user.login", "system.getversion",
            "store.storepage", "order.expresspage");

    private final Map<String, Map<String, JsonObject>> db = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer http;
    private long lastVersion;

    /** Starts the server on the loopback interface; port 0 takes a free port. */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer();
        server.load(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8)).getAsJsonObject());
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private record Html(String text) {
    }

    // ---------------------------------------------------------------- storage

    private void load(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("Files")) {
                for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet())
                    files.put(f.getKey(), Base64.getMimeDecoder().decode(f.getValue().getAsString()));
                continue;
            }
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject row = r.getAsJsonObject();
                if (!row.has("Status")) row.addProperty("Status", 1);
                if (!row.has("Operator")) row.addProperty("Operator", 0);
                if (!row.has("CreateDate")) row.addProperty("CreateDate", now());
                stamp(row);
                table(e.getKey()).put(s(row, "MyId"), row);
            }
        }
    }

    private Map<String, JsonObject> table(String name) {
        return db.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Marks a row as changed by the server: a server device id and a strictly increasing version. */
    private void stamp(JsonObject row) {
        lastVersion = Math.max(System.currentTimeMillis(), lastVersion + 1);
        row.addProperty("Version", lastVersion);
        row.addProperty("DeviceId", "server");
        row.addProperty("Operation", "server");
    }

    private String storeOf(String t, JsonObject r) {
        if (t.equals("Base_Store")) return s(r, "MyId");
        if (!nz(s(r, "StoreId")).isEmpty()) return s(r, "StoreId");
        for (String[] parent : PARENTS) {
            if (!nz(s(r, parent[0])).isEmpty()) {
                JsonObject p = table(parent[1]).get(s(r, parent[0]));
                return p == null ? null : storeOf(parent[1], p);
            }
        }
        return null;
    }

    /** The rows of table t (of the store, when store is not null) that keep accepts. */
    private List<JsonObject> select(String t, String store, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : table(t).values())
            if ((store == null || store.equals(storeOf(t, r))) && (keep == null || keep.test(r))) list.add(r);
        return list;
    }

    /** A copy for the wire: in sync, image URLs filled from the relative paths, a store logo always set. */
    private JsonObject out(String t, JsonObject r, String base) {
        JsonObject o = r.deepCopy();
        o.addProperty("Operation", "server");
        if (t.equals("Base_Store")) {
            if (nz(s(o, "StoreLogo")).isEmpty()) o.addProperty("StoreLogo", DEFAULT_LOGO);
            url(o, "StoreLogo", "ServerStoreLogo", base);
        } else if (t.equals("Base_Products")) {
            url(o, "Cover", "ServerCover", base);
        } else if (t.equals("Product_Pictures")) {
            url(o, "PictureUrl", "ServerPictureUrl", base);
        }
        return o;
    }

    private static void url(JsonObject o, String path, String url, String base) {
        String p = nz(s(o, path));
        o.addProperty(url, p.startsWith("/") ? base + p.substring(1) : "");
    }

    /** Download of table t: the rows the caller's version (vector or scalar) does not cover yet, oldest first. */
    private List<JsonObject> sync(String t, String store, JsonObject p, String base, Predicate<JsonObject> keep) {
        JsonElement v = json(p, "version");
        List<JsonObject> list = select(t, store, r -> newer(r, v) && (keep == null || keep.test(r)));
        list.sort(Comparator.comparingLong((JsonObject r) -> l(r, "Version")).thenComparing(r -> nz(s(r, "MyId"))));
        list.replaceAll(r -> out(t, r, base));
        return list;
    }

    private static boolean newer(JsonObject r, JsonElement v) {
        if (v == null || v.isJsonNull()) return true;
        long version = l(r, "Version");
        if (v.isJsonArray()) {
            String device = nz(s(r, "DeviceId"));
            for (JsonElement e : v.getAsJsonArray()) {
                JsonObject mark = e.getAsJsonObject();
                if (nz(s(mark, "mid")).equals(device)) return version > l(mark, "v");
            }
            return true;
        }
        try {
            return version > v.getAsLong();
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static JsonObject page(List<JsonObject> rows, JsonObject p) {
        int size = i(p, "pagesize"), page = Math.max(1, i(p, "page"));
        int from = size <= 0 ? 0 : Math.min(rows.size(), (page - 1) * size);
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        JsonObject o = new JsonObject();
        o.addProperty("TotalCount", rows.size());
        o.add("Records", array(rows.subList(from, to)));
        return o;
    }

    private static JsonArray array(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            if (item instanceof JsonElement) a.add((JsonElement) item);
            else a.add(String.valueOf(item));
        }
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Uploads/")) {
                byte[] b = files.get(path);
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
                return;
            }
            JsonObject p = params(ex);
            Object data;
            try {
                data = dispatch(path.replace("/", "").toLowerCase() + "." + nz(s(p, "action")).toLowerCase(), p, ex);
            } catch (Fail f) {
                reply(ex, f.code, f.getMessage(), JsonNull.INSTANCE);
                return;
            }
            if (data instanceof Html) send(ex, 200, "text/html; charset=utf-8", ((Html) data).text().getBytes(UTF_8));
            else reply(ex, 0, "", gson.toJsonTree(data));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "服务器错误: " + e, JsonNull.INSTANCE);
        }
    }

    private void reply(HttpExchange ex, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Msg", msg);
        o.add("Data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query string, then a form or JSON body, then a JSON RequestData envelope, merged. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        else form(p, body);
        JsonElement data = json(p, "RequestData");
        if (data != null && data.isJsonObject()) data.getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        return p;
    }

    private static void form(JsonObject p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            p.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private Object dispatch(String act, JsonObject p, HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? getBaseUrl() : "http://" + host + "/";
        String token = ex.getRequestHeaders().getFirst("SignToken");
        String uid = tokens.get(token != null ? token : nz(s(p, "SignToken")));
        JsonObject me = uid == null ? null : table("System_Users").get(uid);
        if (!OPEN_ACTIONS.contains(act)) {
            if (me == null || i(me, "Status") != 1) throw new Fail(401, "登录已失效,请重新登录");
            String sid = s(p, "storeid");
            if (sid != null && !sid.equals("0") && !sid.equals(s(me, "StoreId"))) throw new Fail(403, "无权访问该店铺");
        }
        String store = me == null ? s(p, "storeid") : s(me, "StoreId");
        switch (act) {
            case "user.login": return login(p);
            case "user.changepassword": return changePassword(p);
            case "user.changeoperationpassword":
                for (JsonObject u : select("System_Users", store, u -> i(u, "Status") != -9)) {
                    u.addProperty("OperationPassword", s(p, "pwd"));
                    stamp(u);
                }
                return "";
            case "user.adduser": return addUser(p, me);
            case "user.updateuser": return updateUser(p, me);
            case "user.getusers": return sync("System_Users", store, p, base, null);
            case "user.getuserreport": return productReport(p, store, s(p, "uid"));
            case "user.getstorereport": return productReport(p, store, null);
            case "store.getstoreurl": return List.of(base + "store?action=storepage&storeid=" + enc(store));
            case "store.storepage": return storePage(store);
            case "store.getstoreinfo": return sync("Base_Store", store, p, base, null);
            case "store.updatestoreinfo": return updateStore(p, store, base);
            case "system.getprovince": return sync("System_Province", null, p, base, null);
            case "system.getcity": return page(sync("System_City", null, p, base, null), p);
            case "system.getdistrict": return page(sync("System_District", null, p, base, null), p);
            case "system.getdictionary": return sync("System_dictionary", null, p, base, null);
            case "system.getfaqs": return sync("System_Faq", null, p, base, null);
            case "system.getsystemconfig": return sync("System_Config", null, p, base, null);
            case "system.getprintsetting": return sync("Base_StorePrintSetting", store, p, base, null);
            case "system.getversion": return sync("System_Version", null, p, base, null);
            case "member.getcustomers": return page(sync("Store_Customer", store, p, base, null), p);
            case "member.getrepayments": return history("Store_CustomerRepaymentHistory", p, store, base);
            case "member.getdebts": return history("Store_CustomerDebtHistory", p, store, base);
            case "member.getrefunds": return history("Store_CustomerRefundHistory", p, store, base);
            case "supplier.getsuppliers": return page(sync("Base_Suppliers", store, p, base, null), p);
            case "order.getorders": return orders(p, store, base);
            case "order.getorderdetails":
                return page(sync("Base_OrderDetail", store, p, base, r -> shopOrder(s(r, "OrderId"))), p);
            case "order.getordertrackinglog":
                return page(sync("Base_OrderTrackingLog", store, p, base, r -> shopOrder(s(r, "OrderId"))), p);
            case "order.getorderdetail": return orderDetail(p, store, base);
            case "order.updateorderstatus": return setOrderStatus(order(store, s(p, "orderid")), i(p, "status"), s(me, "MyId"));
            case "order.orderdeliver": return deliver(p, store);
            case "order.getorderexpressinfo":
                order(store, s(p, "orderid"));
                return List.of(base + "order?action=expresspage&storeid=" + enc(store) + "&orderid=" + enc(s(p, "orderid")));
            case "order.expresspage": return expressPage(order(store, s(p, "orderid")));
            case "product.getproducts": return page(sync("Base_Products", store, p, base, null), p);
            case "product.getproductprices": return page(sync("Product_Prices", store, p, base, null), p);
            case "product.getproductpictures": return page(sync("Product_Pictures", store, p, base, null), p);
            case "product.getproductcolor": return page(sync("Product_Color", store, p, base, null), p);
            case "product.getproductsize": return page(sync("Product_Size", store, p, base, null), p);
            case "product.getproductstock": return array(new ArrayList<>(stock(store).values()));
            case "report.getreport": return statistics(p, store);
            case "report.getuserorderreport": return memberReport(p, store, 10);
            case "report.getusermonthorderreport": return memberReport(p, store, 7);
            case "data.datasync": return dataSync(p, store);
            case "data.uploadimage": return uploadImage(p);
            default: throw new Fail(404, "未知的接口: " + act);
        }
    }

    // ---------------------------------------------------------------- /user and /store

    private Object login(JsonObject p) {
        JsonObject user = findUser(s(p, "mobile"), null);
        if (user == null || !nz(s(p, "pwd")).equals(s(user, "Passwords"))) throw new Fail(1, "用户名或密码错误");
        if (i(user, "Status") != 1) throw new Fail(2, "账号已停用");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "MyId"));
        JsonObject o = new JsonObject();
        o.addProperty("MyId", i(user, "MyId"));
        o.addProperty("Name", s(user, "Name"));
        o.addProperty("StoreId", s(user, "StoreId"));
        o.addProperty("UserName", s(user, "UserName"));
        o.addProperty("StaffId", s(user, "MyId"));
        o.addProperty("SignToken", token);
        return List.of(o);
    }

    private JsonObject findUser(String mobile, String store) {
        for (JsonObject u : select("System_Users", store, u -> i(u, "Status") != -9))
            if (nz(mobile).equals(s(u, "UserName"))) return u;
        return null;
    }

    private Object changePassword(JsonObject p) {
        JsonObject user = findUser(s(p, "mobile"), null);
        if (user == null || !nz(s(p, "pwd")).equals(s(user, "Passwords"))) throw new Fail(1, "原密码错误");
        user.addProperty("Passwords", s(p, "newpwd"));
        stamp(user);
        return "";
    }

    private Object addUser(JsonObject p, JsonObject me) {
        if (findUser(s(p, "mobile"), null) != null) throw new Fail(1, "该手机号已被使用");
        int id = 0;
        for (String key : table("System_Users").keySet()) id = Math.max(id, (int) d(key));
        JsonObject u = new JsonObject();
        u.addProperty("MyId", String.valueOf(++id));
        u.addProperty("Status", 1);
        u.addProperty("CreateDate", now());
        u.addProperty("Operator", i(me, "MyId"));
        u.addProperty("StoreId", s(me, "StoreId"));
        u.addProperty("Name", s(p, "username"));
        u.addProperty("UserName", s(p, "mobile"));
        u.addProperty("Passwords", s(p, "pwd"));
        u.addProperty("OperationPassword", s(me, "OperationPassword"));
        u.addProperty("IsAdmin", 0);
        stamp(u);
        u.addProperty("DeviceId", s(p, "deviceid"));
        table("System_Users").put(u.get("MyId").getAsString(), u);
        return id;
    }

    private Object updateUser(JsonObject p, JsonObject me) {
        JsonObject u = findUser(s(p, "mobile"), s(me, "StoreId"));
        if (u == null) throw new Fail(1, "店员不存在");
        u.addProperty("Name", s(p, "username"));
        u.addProperty("Passwords", s(p, "pwd"));
        u.addProperty("Operator", i(me, "MyId"));
        stamp(u);
        u.addProperty("DeviceId", s(p, "deviceid"));
        return "";
    }

    private Object updateStore(JsonObject p, String store, String base) {
        JsonObject in = clean(p);
        if (!nz(store).equals(s(in, "MyId"))) throw new Fail(403, "无权修改该店铺");
        JsonObject row = table("Base_Store").computeIfAbsent(store, k -> new JsonObject());
        in.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        row.addProperty("Operation", "server");
        return List.of(out("Base_Store", row, base));
    }

    private Html storePage(String store) {
        JsonObject st = table("Base_Store").get(nz(store));
        if (st == null) throw new Fail(1, "店铺不存在");
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(s(st, "StoreName"))
                .append("</title></head><body><h1>").append(s(st, "StoreName")).append("</h1><p>")
                .append(nz(s(st, "Province"))).append(nz(s(st, "City"))).append(nz(s(st, "District")))
                .append(nz(s(st, "StoreAddress"))).append(" ").append(nz(s(st, "Phone"))).append("</p><ul>");
        for (JsonObject g : select("Base_Products", store, r -> i(r, "Status") == 5))
            sb.append("<li>").append(s(g, "ProductCode")).append(" ").append(s(g, "GoodName")).append(" ¥").append(d(g, "Price")).append("</li>");
        return new Html(sb.append("</ul></body></html>").toString());
    }

    // ---------------------------------------------------------------- /data

    /** LitePal's own fields (camelCase) are dropped: entity fields are PascalCase. */
    private static JsonObject clean(JsonObject r) {
        JsonObject o = new JsonObject();
        r.entrySet().forEach(e -> {
            if (!e.getKey().isEmpty() && Character.isUpperCase(e.getKey().charAt(0))) o.add(e.getKey(), e.getValue());
        });
        return o;
    }

    private Object dataSync(JsonObject p, String store) {
        String t = s(p, "table");
        if (!UPLOAD_TABLES.contains(t)) throw new Fail(1, "未知的数据表: " + t);
        JsonElement recs = json(p, "records");
        List<JsonObject> rows = new ArrayList<>();
        if (recs != null && recs.isJsonArray())
            for (JsonElement e : recs.getAsJsonArray()) if (e.isJsonObject()) rows.add(clean(e.getAsJsonObject()));
        Map<String, JsonObject> tab = table(t);
        if (t.equals("Base_OrderDetail")) {
            // the app recreates all detail rows of an edited order: they replace the order's earlier rows
            Set<String> orderIds = new HashSet<>(), ids = new HashSet<>();
            for (JsonObject r : rows) {
                orderIds.add(s(r, "OrderId"));
                ids.add(s(r, "MyId"));
            }
            tab.values().removeIf(r -> orderIds.contains(s(r, "OrderId")) && !ids.contains(s(r, "MyId"))
                    && nz(store).equals(storeOf(t, r)));
        }
        JsonArray ack = new JsonArray();
        Set<String> customers = new HashSet<>();
        for (JsonObject r : rows) {
            String id = s(r, "MyId"), owner = storeOf(t, r);
            if (id == null || owner != null && !owner.equals(store)) continue;
            JsonObject old = tab.get(id);
            if (old == null || l(old, "Version") <= l(r, "Version")) {
                r.addProperty("Operation", "server");
                tab.put(id, r);
            }
            customers.add(s(r, "CustomerId"));
            JsonObject a = new JsonObject();
            a.addProperty("Id", id);
            ack.add(a);
        }
        if (t.equals("Store_CustomerDebtHistory") || t.equals("Store_CustomerRepaymentHistory")) recomputeDebts(customers);
        return ack;
    }

    /** Store_Customer.DebtAmount = its debts - its repayments (the app changes it without flagging the row). */
    private void recomputeDebts(Set<String> customerIds) {
        for (String id : customerIds) {
            JsonObject c = table("Store_Customer").get(nz(id));
            if (c == null) continue;
            double debt = 0;
            for (JsonObject h : select("Store_CustomerDebtHistory", null, h -> id.equals(s(h, "CustomerId")) && i(h, "Status") != -9))
                debt += d(h, "DebtAmount");
            for (JsonObject h : select("Store_CustomerRepaymentHistory", null, h -> id.equals(s(h, "CustomerId")) && i(h, "Status") != -9))
                debt -= d(h, "Amount");
            debt = round(debt);
            if (Math.abs(debt - d(c, "DebtAmount")) > 0.001) {
                c.addProperty("DebtAmount", debt);
                stamp(c);
            }
        }
    }

    private Object uploadImage(JsonObject p) {
        String name = nz(s(p, "fileName")), data = nz(s(p, "imagedata"));
        if (name.isEmpty() || data.isEmpty()) return "";
        if (!name.startsWith("/Uploads/") || name.contains("..")) throw new Fail(1, "非法的文件路径: " + name);
        files.put(name, Base64.getMimeDecoder().decode(data));
        return name;
    }

    // ---------------------------------------------------------------- /order

    private boolean shopOrder(String orderId) {
        JsonObject o = table("Base_Order").get(nz(orderId));
        return o != null && i(o, "OrderFrom") == 0;
    }

    private JsonObject order(String store, String id) {
        JsonObject o = table("Base_Order").get(nz(id));
        if (o == null || !nz(store).equals(s(o, "StoreId"))) throw new Fail(1, "订单不存在");
        return o;
    }

    private static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparing((JsonObject r) -> nz(s(r, "CreateDate"))).thenComparing(r -> nz(s(r, "MyId"))).reversed();

    private Object orders(JsonObject p, String store, String base) {
        if (p.has("version")) return page(sync("Base_Order", store, p, base, r -> i(r, "OrderFrom") == i(p, "orderfrom")), p);
        List<JsonObject> list;
        if (p.has("start")) {
            String pay = nz(s(p, "paymethod"));
            boolean coupon = i(p, "couponAmount") == 1;
            list = settled(p, store);
            list.removeIf(o -> !pay.isEmpty() && !pay.equals(s(o, "StorePayMethod")) || coupon && d(o, "CouponAmount") <= 0);
        } else {
            list = select("Base_Order", store, o -> i(o, "OrderFrom") == 1 && i(o, "Status") != -9
                    && (!p.has("status") || i(o, "OrderStatus") == i(p, "status")));
        }
        list.sort(NEWEST_FIRST);
        list.replaceAll(o -> out("Base_Order", o, base));
        return page(list, p);
    }

    private Object orderDetail(JsonObject p, String store, String base) {
        JsonObject o = out("Base_Order", order(store, s(p, "orderid")), base);
        String id = s(o, "MyId");
        o.add("ExpressInfo", array(select("ExpressInfo", null, e -> id.equals(s(e, "OrderId")))));
        o.add("OrderDetail", array(select("Base_OrderDetail", null, e -> id.equals(s(e, "OrderId")) && i(e, "Status") != -9)));
        return List.of(o);
    }

    private Object setOrderStatus(JsonObject order, int status, String operator) {
        order.addProperty("OrderStatus", status);
        stamp(order);
        String text = "";
        for (JsonObject dict : select("System_dictionary", null, r -> "10002".equals(s(r, "DictionaryType"))
                && String.valueOf(status).equals(s(r, "DictionaryValue")))) text = s(dict, "DictionaryText");
        JsonObject log = new JsonObject();
        log.addProperty("MyId", UUID.randomUUID().toString());
        log.addProperty("Status", 0);
        log.addProperty("CreateDate", now());
        log.addProperty("Operator", (int) d(operator));
        log.addProperty("OrderId", s(order, "MyId"));
        log.addProperty("OrderStatus", status);
        log.addProperty("Detail", text);
        stamp(log);
        table("Base_OrderTrackingLog").put(s(log, "MyId"), log);
        return "";
    }

    private Object deliver(JsonObject p, String store) {
        JsonObject order = order(store, s(p, "orderid"));
        List<JsonObject> found = select("ExpressInfo", null, e -> s(order, "MyId").equals(s(e, "OrderId")));
        JsonObject express = found.isEmpty() ? new JsonObject() : found.get(0);
        if (found.isEmpty()) {
            express.addProperty("MyId", UUID.randomUUID().toString());
            express.addProperty("OrderId", s(order, "MyId"));
            express.addProperty("Status", 1);
            table("ExpressInfo").put(s(express, "MyId"), express);
        }
        express.addProperty("ExpressType", s(p, "expresstype"));
        express.addProperty("ExpressNumber", s(p, "expressnum"));
        express.addProperty("Operator", s(p, "operator"));
        stamp(express);
        return setOrderStatus(order, 2, s(p, "operator"));
    }

    private Html expressPage(JsonObject order) {
        String id = s(order, "MyId");
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>物流信息</title></head><body><h1>订单 ")
                .append(id).append("</h1>");
        for (JsonObject e : select("ExpressInfo", null, e -> id.equals(s(e, "OrderId"))))
            sb.append("<p>").append(nz(s(e, "ExpressType"))).append(" ").append(nz(s(e, "ExpressNumber"))).append("</p>");
        List<JsonObject> logs = select("Base_OrderTrackingLog", null, r -> id.equals(s(r, "OrderId")));
        logs.sort(NEWEST_FIRST);
        sb.append("<ul>");
        for (JsonObject r : logs) sb.append("<li>").append(s(r, "CreateDate")).append(" ").append(s(r, "Detail")).append("</li>");
        return new Html(sb.append("</ul></body></html>").toString());
    }

    // ---------------------------------------------------------------- stock and reports

    /** Stock per (product, colour, size) of the store = sum of its uploaded stock movements. */
    private Map<String, JsonObject> stock(String store) {
        Map<String, JsonObject> stock = new LinkedHashMap<>();
        for (JsonObject m : select("Product_StockHistoryDetail", store, r -> i(r, "Status") != -9)) {
            String key = store + "|" + s(m, "ProductId") + "|" + s(m, "Color") + "|" + s(m, "Size");
            JsonObject r = stock.computeIfAbsent(key, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("MyId", UUID.nameUUIDFromBytes(k.getBytes(UTF_8)).toString());
                o.addProperty("Status", 0);
                o.addProperty("Operation", "server");
                o.addProperty("ProductId", s(m, "ProductId"));
                o.addProperty("ProductCode", s(m, "ProductCode"));
                o.addProperty("StoreId", store);
                o.addProperty("Color", s(m, "Color"));
                o.addProperty("Size", s(m, "Size"));
                o.addProperty("Stock", 0);
                o.addProperty("LowStock", 40);
                return o;
            });
            r.addProperty("Stock", i(r, "Stock") + i(m, "Stock"));
        }
        return stock;
    }

    private static boolean inRange(JsonObject r, JsonObject p) {
        String date = cut(nz(s(r, "CreateDate"))), start = s(p, "start"), end = s(p, "end");
        return (start == null || date.compareTo(cut(start)) >= 0) && (end == null || date.compareTo(cut(end)) <= 0);
    }

    /** Paid shop orders of the store in the date range. */
    private List<JsonObject> settled(JsonObject p, String store) {
        return select("Base_Order", store, o -> i(o, "OrderFrom") == 0 && i(o, "Status") != -9
                && i(o, "OrderStatus") >= 1 && i(o, "OrderStatus") <= 4 && inRange(o, p));
    }

    private List<JsonObject> lines(List<JsonObject> orders) {
        Set<String> ids = new HashSet<>();
        for (JsonObject o : orders) ids.add(s(o, "MyId"));
        return select("Base_OrderDetail", null, r -> ids.contains(s(r, "OrderId")) && i(r, "Status") != -9);
    }

    private Object history(String t, JsonObject p, String store, String base) {
        if (p.has("version") || !p.has("start")) return page(sync(t, store, p, base, null), p);
        String amount = t.endsWith("DebtHistory") ? "DebtAmount" : "Amount";
        int order = p.has("order") ? i(p, "order") : 2;
        List<JsonObject> list = select(t, store, r -> i(r, "Status") != -9 && inRange(r, p));
        Comparator<JsonObject> c = order <= 2 ? Comparator.comparingDouble(r -> d(r, amount))
                : Comparator.comparing(r -> nz(s(r, "CreateDate")));
        list.sort(order % 2 == 1 ? c : c.reversed());
        list.replaceAll(r -> out(t, r, base));
        return page(list, p);
    }

    private Object statistics(JsonObject p, String store) {
        JsonObject b = new JsonObject();
        b.addProperty("StoreId", store);
        List<JsonObject> orders = settled(p, store);
        Set<String> customers = new HashSet<>();
        for (JsonObject o : orders) {
            add(b, "SalesAmount", d(o, "Amount"));
            add(b, "CouponAmount", d(o, "CouponAmount"));
            int m = Arrays.asList(PAY_NAMES).indexOf(s(o, "StorePayMethod"));
            if (m >= 0) add(b, "SalesAmount" + PAY_KEYS[m], d(o, "PaidAmount"));
            if (!nz(s(o, "UserId")).isEmpty()) customers.add(s(o, "UserId"));
        }
        b.addProperty("SalesCount", 0);
        for (JsonObject line : lines(orders)) b.addProperty("SalesCount", i(b, "SalesCount") + i(line, "Count"));
        b.addProperty("OrderCount", orders.size());
        b.addProperty("CustomrCount", customers.size());
        for (JsonObject h : select("Store_CustomerDebtHistory", store, r -> i(r, "Status") != -9 && inRange(r, p)))
            add(b, "DebetAmount", d(h, "DebtAmount"));
        for (JsonObject h : select("Store_CustomerRepaymentHistory", store, r -> i(r, "Status") != -9 && inRange(r, p))) {
            add(b, "RepaymentAmount", d(h, "Amount"));
            int m = i(h, "Paymethod") - 1;
            if (m >= 0 && m < 4) add(b, repaymentKey(m), d(h, "Amount"));
        }
        for (JsonObject h : select("Store_CustomerRefundHistory", store, r -> i(r, "Status") != -9 && inRange(r, p))) {
            add(b, "RefundAmount", d(h, "Amount"));
            int m = i(h, "Paymethod") - 1;
            if (m >= 0 && m < 4) add(b, "RefundAmount" + PAY_KEYS[m], d(h, "Amount"));
        }
        add(b, "Receivable", d(b, "SalesAmount") - d(b, "DebetAmount") + d(b, "RepaymentAmount") - d(b, "RefundAmount"));
        for (int m = 0; m < 4; m++)
            add(b, "Receivable" + PAY_KEYS[m], d(b, "SalesAmount" + PAY_KEYS[m]) + d(b, repaymentKey(m)) - d(b, "RefundAmount" + PAY_KEYS[m]));
        return page(List.of(b), new JsonObject());
    }

    private static String repaymentKey(int m) {
        return m == 1 ? "RepaymentPosAmount" : "RepaymentAmount" + PAY_KEYS[m];
    }

    /** Sales per product code of the store's paid orders (of one staff member when uid is given). */
    private Object productReport(JsonObject p, String store, String uid) {
        List<JsonObject> orders = settled(p, store);
        if (uid != null) orders.removeIf(o -> i(o, "Operator") != (int) d(uid));
        Map<String, Integer> stockByCode = new HashMap<>();
        for (JsonObject st : stock(store).values()) stockByCode.merge(nz(s(st, "ProductCode")), i(st, "Stock"), Integer::sum);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject line : lines(orders)) {
            JsonObject r = groups.computeIfAbsent(nz(s(line, "ProductCode")), code -> {
                JsonObject o = new JsonObject();
                o.addProperty("MyId", s(line, "GoodId"));
                o.addProperty("MemberId", uid == null ? 0 : (int) d(uid));
                o.addProperty("ProductCode", code);
                o.addProperty("StoreId", store);
                o.addProperty("CreateDate", s(p, "end"));
                o.addProperty("Stock", stockByCode.getOrDefault(code, 0));
                o.addProperty("SaleCount", 0);
                return o;
            });
            r.addProperty("SaleCount", i(r, "SaleCount") + i(line, "Count"));
            add(r, "SalesAmount", d(line, "Amount"));
        }
        int order = p.has("order") ? i(p, "order") : 4;
        String key = new String[]{"ProductCode", "SaleCount", "Stock", "SalesAmount"}[Math.max(0, Math.min(3, (order - 1) / 2))];
        Comparator<JsonObject> c = key.equals("ProductCode") ? Comparator.comparing(r -> s(r, key))
                : Comparator.comparingDouble(r -> d(r, key));
        List<JsonObject> list = new ArrayList<>(groups.values());
        list.sort(order % 2 == 1 ? c : c.reversed());
        return page(list, p);
    }

    /** Orders and amounts of one staff member per day (len 10) or month (len 7), newest first. */
    private Object memberReport(JsonObject p, String store, int len) {
        int uid = i(p, "uid");
        List<JsonObject> orders = settled(p, store);
        orders.removeIf(o -> i(o, "Operator") != uid);
        Map<String, JsonObject> groups = new TreeMap<>(Comparator.reverseOrder());
        double total = 0;
        for (JsonObject o : orders) {
            String date = nz(s(o, "CreateDate"));
            JsonObject r = groups.computeIfAbsent(date.substring(0, Math.min(len, date.length())), k -> {
                JsonObject g = new JsonObject();
                g.addProperty("MyId", k);
                g.addProperty("MemberId", uid);
                g.addProperty("StoreId", store);
                g.addProperty("CreateDate", k);
                g.addProperty("OrderCount", 0);
                return g;
            });
            r.addProperty("OrderCount", i(r, "OrderCount") + 1);
            add(r, "OrderAmount", d(o, "Amount"));
            total += d(o, "Amount");
        }
        JsonObject res = page(new ArrayList<>(groups.values()), p);
        res.addProperty("TotalOrderCount", orders.size());
        res.addProperty("TotalOrderAmount", round(total));
        return res;
    }

    // ---------------------------------------------------------------- values

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(JsonObject o, String k) {
        return d(s(o, k));
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static String cut(String date) {
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static void add(JsonObject o, String k, double v) {
        o.addProperty(k, round(d(o, k) + v));
    }

    private static String enc(String v) {
        return URLEncoder.encode(nz(v), UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A parameter that may arrive as JSON text (query string, form) or as JSON (JSON body). */
    private static JsonElement json(JsonObject p, String k) {
        JsonElement e = p.get(k);
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            try {
                return JsonParser.parseString(e.getAsString());
            } catch (RuntimeException x) {
                return e;
            }
        }
        return e;
    }
}
