// Stand-in for the app's REST API server and for PubNub's message relay. The API (HTTPS, key in
// stub/server/keystore.p12) serves every path the app calls from an in-memory copy of stub/server/seed.json;
// a second, plain-HTTP listener relays channel messages (POST /publish, long-polling GET /subscribe).
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final char[] KEY_PASS = "changeit".toCharArray();
    private static final long DAY = 86_400_000L;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private JsonObject seed;
    private long counter;
    private boolean verbose, stopped;
    private String locale = "ar";
    private HttpsServer api;
    private HttpServer pub;
    private ExecutorService pool;

    /** An error answer: HTTP status plus the {"message", "errorCode"} body. */
    static class Fail extends RuntimeException {
        final int status;
        final String code;
        Fail(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    record FileBody(String name, byte[] bytes) {}

    public static ApiServer start(int apiPort, int pubnubPort) {
        try {
            ApiServer s = new ApiServer();
            s.load();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = ApiServer.class.getResourceAsStream("keystore.p12")) { ks.load(in, KEY_PASS); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASS);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
            s.api = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 0);
            s.api.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.api.createContext("/", s::handleApi);
            s.api.setExecutor(s.pool);
            s.pub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pubnubPort), 0);
            s.pub.createContext("/", s::handlePub);
            s.pub.setExecutor(s.pool);
            s.api.start();
            s.pub.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public int apiPort() { return api.getAddress().getPort(); }
    public int pubnubPort() { return pub.getAddress().getPort(); }
    public String baseUrl() { return "https://localhost:" + apiPort() + "/"; }
    public String pubnubOrigin() { return "http://localhost:" + pubnubPort() + "/"; }

    public void stop() {
        synchronized (messages) { stopped = true; messages.notifyAll(); }
        api.stop(0);
        pub.stop(0);
        pool.shutdownNow();
    }

    /** A copy of one stored row (tests read the server's data with it). */
    public synchronized JsonObject row(String table, int id) {
        JsonObject o = find(table, id);
        return o == null ? null : o.deepCopy();
    }

    /** Puts the data back as the seed has it (tests start each case from there). */
    public void reset() throws IOException {
        db.clear();
        tokens.clear();
        load();
    }

    /** The stored rows of a table (tests read the server's data here). */
    public synchronized List<JsonObject> rows(String table) { return t(table); }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, args.length > 1 ? Integer.parseInt(args[1]) : 8444);
        s.verbose = true;
        System.out.println("API server:    " + s.baseUrl() + "   (app setting -Dredf.base.url=" + s.baseUrl() + ")");
        System.out.println("PubNub origin: " + s.pubnubOrigin() + "   (app setting -Dpubnub.origin=" + s.pubnubOrigin() + ")");
    }

    // ---------------------------------------------------------------- seed data

    /** Loads a fresh copy of the seed: {"cols": [...], "rows": [[...]]} tables become lists of objects. */
    private void load() throws IOException {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonObject() || !e.getValue().getAsJsonObject().has("rows")) continue;
            JsonArray cols = e.getValue().getAsJsonObject().getAsJsonArray("cols");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonObject().getAsJsonArray("rows")) {
                JsonObject o = new JsonObject();
                for (int c = 0; c < cols.size(); c++) o.add(cols.get(c).getAsString(), row.getAsJsonArray().get(c));
                if (o.has("days_ago")) o.addProperty("created_at", now - i(o, "days_ago") * DAY - i(o, "id") * 60_000L);
                rows.add(o);
            }
            db.put(e.getKey(), rows);
        }
        for (JsonObject o : t("opportunities")) {
            JsonArray files = new JsonArray(), atts = new JsonArray();
            JsonArray docs = seed.getAsJsonArray("documents");
            for (int d = 0; d < i(o, "docs"); d++) {
                JsonArray doc = docs.get(d).getAsJsonArray();
                files.add(doc.get(2));
                atts.add(obj("id", i(o, "id") * 10 + d + 1, "label", doc.get(0), "category", doc.get(1),
                        "url", "workspace://SpacesStore/doc-" + i(o, "id") + "-" + (d + 1), "file", doc.get(2)));
            }
            o.add("files", files);
            o.add("attachments", atts);
        }
    }

    private List<JsonObject> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    private JsonObject find(String table, int id) {
        return t(table).stream().filter(o -> i(o, "id") == id).findFirst().orElse(null);
    }

    private JsonObject get(String table, int id) {
        JsonObject o = find(table, id);
        if (o == null) throw new Fail(404, "404", "العنصر المطلوب غير موجود");
        return o;
    }

    private int nextId(String table) { return t(table).stream().mapToInt(o -> i(o, "id")).max().orElse(0) + 1; }

    private void save(String table, JsonObject o) {
        List<JsonObject> l = t(table);
        for (int k = 0; k < l.size(); k++) if (i(l.get(k), "id") == i(o, "id")) { l.set(k, o); return; }
        l.add(o);
    }

    private String label(String group, Object key) {
        JsonObject g = seed.getAsJsonObject("labels").getAsJsonObject(group);
        return g.has(String.valueOf(key)) ? g.get(String.valueOf(key)).getAsString() : "";
    }

    // ---------------------------------------------------------------- json helpers

    static JsonElement json(Object v) {
        if (v == null || v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection<?> c) { JsonArray a = new JsonArray(); c.forEach(x -> a.add(json(x))); return a; }
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Builds an object from key/value pairs, leaving out null values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) if (kv[k + 1] != null) o.add((String) kv[k], json(kv[k + 1]));
        return o;
    }

    static JsonObject ok(String message, Object... data) { return obj("message", message, "data", obj(data)); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.isJsonArray()
                ? String.join(",", list(o, k)) : e.toString();
    }

    static int i(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** A parameter as a list: a JSON array, or a comma-separated text ("5,9", "3,7,"). */
    static List<String> list(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) { e.getAsJsonArray().forEach(x -> out.add(x.getAsString().trim())); return out; }
        for (String x : e.getAsString().split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static List<Integer> ints(JsonObject o, String k) {
        return list(o, k).stream().map(x -> { try { return Integer.parseInt(x); } catch (NumberFormatException e) { return 0; } })
                .filter(x -> x > 0).collect(Collectors.toList());
    }

    static void require(boolean cond, String message) { if (!cond) throw new Fail(422, "422", message); }

    // ---------------------------------------------------------------- http

    private void handleApi(HttpExchange ex) throws IOException {
        int status = 200;
        Object r;
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        try {
            JsonObject p = params(ex);
            synchronized (this) {
                r = route(ex.getRequestMethod().toUpperCase(), path, p, ex.getRequestHeaders().getFirst("authorization"));
            }
        } catch (Fail f) {
            status = f.status;
            r = obj("message", f.getMessage(), "errorCode", f.code);
        } catch (RuntimeException e) {
            status = 500;
            r = obj("message", String.valueOf(e), "errorCode", "500");
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status);
        if (r instanceof FileBody f) {
            ex.getResponseHeaders().set("Content-Type", f.name().endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name() + "\"");
            send(ex, status, f.bytes());
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, status, GSON.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Query parameters merged with the body: a JSON object, or form fields (repeated keys and "k[]" make lists). */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        else form(p, body);
        return p;
    }

    private static void form(JsonObject p, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            boolean many = k.endsWith("[]");
            if (many) k = k.substring(0, k.length() - 2);
            if (many || p.has(k)) {
                JsonElement old = p.get(k);
                JsonArray a = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (old != null && !old.isJsonArray()) a.add(old);
                a.add(v);
                p.add(k, a);
            } else p.addProperty(k, v);
        }
    }

    // ---------------------------------------------------------------- routes

    private Object route(String method, String path, JsonObject p, String auth) {
        locale = "en".equals(s(p, "locale")) ? "en" : "ar";
        String id = null;
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String seg : path.split("/")) {
            if (seg.matches("\\d+")) { id = seg; seg = "{}"; }
            key.append(key.charAt(key.length() - 1) == ' ' ? "" : "/").append(seg);
        }
        int n = id == null ? 0 : Integer.parseInt(id);
        if (key.toString().equals("POST login")) return login(p);
        if (key.toString().equals("POST passwords")) {
            JsonObject u = t("users").stream().filter(x -> s(x, "email").equalsIgnoreCase(s(p, "email").trim())).findFirst()
                    .orElseThrow(() -> new Fail(404, "1003", "البريد الإلكتروني غير مسجل"));
            u.addProperty("password_reset_requested_at", System.currentTimeMillis());
            return obj("message", "تم إرسال تعليمات استعادة كلمة المرور إلى " + s(u, "email"));
        }
        String token = auth == null ? "" : auth.replaceFirst("(?i)^bearer ", "").trim();
        JsonObject me = tokens.containsKey(token) ? find("users", tokens.get(token)) : null;
        if (me == null) throw new Fail(401, "1201", "انتهت صلاحية الجلسة، يرجى تسجيل الدخول مرة أخرى");

        switch (key.toString()) {
            case "DELETE logout":
                tokens.remove(token);
                return obj("message", "تم تسجيل الخروج بنجاح");
            case "GET profile": case "GET broker/profile":
                JsonObject profile = userView(me);
                if (i(me, "role") >= 9) profile.add("broker_employee", userView(me));
                return ok(null, "profile", profile);
            case "GET credentials":
                return ok(null, "pubnub", obj("subscribe_key", seed.get("subscribe_key")));

            // lookups
            case "GET cities":
                return page("cities", t("cities").stream().map(this::cityView).collect(Collectors.toList()), p, "area_id");
            case "GET cities/options":
                return page("areas", t("areas").stream().map(this::nameView).collect(Collectors.toList()), p);
            case "GET product_types":
                return page("product_types", t("product_types").stream().map(this::productView).collect(Collectors.toList()), p, "status");
            case "GET salary_banks":
                return page("salary_banks", t("salary_banks").stream().map(this::nameView).collect(Collectors.toList()), p);
            case "GET accepted_reasons":
                return page("accepted_reasons", t("accepted_reasons").stream().map(this::productView).collect(Collectors.toList()), p);
            case "GET rejection_reasons":
                return page("rejection_reasons", views("rejection_reasons", "rejection_type"), p, "rejection_type");
            case "GET recom_status_notes":
                return page("recom_status_notes", views("recom_status_notes", "recommendation_status"), p, "recommendation_status");
            case "GET broker/beneficiary_status_reasons": {
                if (!p.has("beneficiary_status")) p.add("beneficiary_status", p.get("rejection_type"));
                JsonObject res = page("beneficiary_status_reasons", views("beneficiary_status_reasons", "beneficiary_status"), p, "beneficiary_status");
                res.getAsJsonObject("data").add("rejection_reasons", res.getAsJsonObject("data").get("beneficiary_status_reasons"));
                return res;
            }

            // opportunities
            case "GET opportunities": return opportunities(me, p);
            case "GET opportunities/{}": return ok(null, "opportunity", oppView(opp(me, n)));
            case "PUT opportunities/{}": {
                JsonObject o = opp(me, n);
                if (p.has("salesperson_note")) o.addProperty("salesperson_note", s(p, "salesperson_note"));
                return ok("تم إرسال الرسالة إلى المستفيد", "opportunity", oppView(o));
            }
            case "PUT opportunities/{}/update_status": return updateStatus(me, opp(me, n), p);
            case "PUT opportunities/assign_opportunity": {
                need(me, 1);
                JsonObject o = opp(me, i(p, "opportunity_id"));
                require(i(o, "status") <= 2, "لا يمكن استلام هذا الطلب في حالته الحالية");
                assign(o, me);
                push(me, o, "قام " + s(me, "name") + " باستلام الطلب رقم " + s(o, "id"), "branch_" + i(o, "branch_id") + "_ar");
                return ok("تم استلام الطلب بنجاح", "opportunity", oppView(o));
            }
            case "PUT opportunities/assign_opportunites": {
                need(me, 2, 4, 7);
                JsonObject emp = find("users", i(p, "employee_id"));
                require(emp != null && seesUser(me, emp) && i(emp, "role") == 1 && i(emp, "status") == 2, "يرجى اختيار موظف مبيعات نشط");
                List<JsonObject> os = opps(me, p);
                for (JsonObject o : os) {
                    assign(o, emp);
                    push(me, o, "تم تعيين الطلب رقم " + s(o, "id") + " لك", "employee_" + s(emp, "id") + "_ar");
                }
                return ok("تم تعيين " + os.size() + " طلب إلى " + s(emp, "name"), "employee", userView(emp));
            }
            case "PUT opportunities/assign_to_branch": {
                need(me, 2, 7);
                JsonObject b = find("branches", i(p, "branch_id"));
                require(b != null && seesBranch(me, b) && i(b, "status") == 1, "يرجى اختيار فرع نشط");
                List<JsonObject> os = opps(me, p);
                for (JsonObject o : os) {
                    o.addProperty("branch_id", i(b, "id"));
                    o.addProperty("employee_id", 0);
                    o.addProperty("status", 2);
                    push(me, o, "تمت إحالة الطلب رقم " + s(o, "id") + " إلى فرعك", "branch_" + s(b, "id") + "_ar");
                }
                return ok("تمت إحالة " + os.size() + " طلب إلى " + name(b), "branch", branchView(b));
            }
            case "POST opportunity_recom_status_notes": {
                JsonObject o = opp(me, i(p, "opportunity_id"));
                note(o, p);
                JsonObject note = find("recom_status_notes", i(o, "note_id"));
                JsonObject v = note == null ? obj("id", 0, "name", "", "name_ar", "") : nameView(note);
                v.addProperty("other_reason", s(o, "other_reason"));
                v.addProperty("recommendation_status", s(o, "status"));
                return ok("تم حفظ الملاحظة بنجاح", "opportunity_recom_status_note", v);
            }

            // beneficiary files of an opportunity (by national id)
            case "GET beneficiary_files":
                return ok(null, "Attachment", byNid(me, p).get("attachments").getAsJsonArray().asList().stream()
                        .map(a -> obj("id", a.getAsJsonObject().get("id"), "label", a.getAsJsonObject().get("label"),
                                "url", a.getAsJsonObject().get("url"), "category", a.getAsJsonObject().get("category")))
                        .collect(Collectors.toList()));
            case "GET beneficiaries/show_files_name":
                return ok(null, "file_name", byNid(me, p).get("files"));
            case "POST send_notification_to_qunats": {
                JsonObject o = byNid(me, p);
                String who = s(p, "recipient");
                if (!who.equals("01") && !who.equals("02")) return ok(null, "isSendStatus", "false", "message", "جهة الإرسال غير معروفة");
                if (!o.has("attachment_requests")) o.add("attachment_requests", new JsonArray());
                o.getAsJsonArray("attachment_requests").add(obj("recipient", who, "by", i(me, "id"), "at", System.currentTimeMillis()));
                return ok(null, "isSendStatus", "true", "message", "تم إرسال طلب المرفقات إلى " + (who.equals("01") ? "المستفيد" : "المطور"));
            }
            case "GET beneficiaries/download_file": {
                JsonObject o = byNid(me, p);
                String want = s(p, "file_name");
                JsonObject a = attachments(o).filter(x -> s(x, "file").equals(want) || s(x, "file").replaceAll("\\.[^.]*$", "").equals(want))
                        .findFirst().orElseThrow(() -> new Fail(404, "404", "الملف غير موجود"));
                return file(o, a);
            }
            case "GET beneficiary_files/download": {
                String url = s(p, "url").replace("workspace://SpacesStore/", "");
                for (JsonObject o : t("opportunities"))
                    if (seesOpp(me, o)) for (JsonObject a : attachments(o).collect(Collectors.toList()))
                        if (s(a, "url").endsWith("/" + url)) return file(o, a);
                throw new Fail(404, "404", "الملف غير موجود");
            }

            // employees and branches of the bank
            case "GET employees":
                need(me, 1, 2, 4, 7);
                return page("employees", users(me, false), p, "role", "status", "branch_id", "branch_status", "city_id", "area_id", "branch_type");
            case "POST employees":
                need(me, 2, 4, 7);
                return ok("تمت إضافة الموظف بنجاح", "employee", userView(saveUser(me, null, p, false)));
            case "GET employees/{}": return ok(null, "employee", userView(user(me, n, false)));
            case "PUT employees/{}":
                need(me, 2, 4, 7);
                return ok("تم تعديل بيانات الموظف بنجاح", "employee", userView(saveUser(me, user(me, n, false), p, false)));
            case "DELETE employees/{}":
                need(me, 2, 4, 7);
                removeUser(me, user(me, n, false));
                return obj("message", "تم حذف الموظف بنجاح");
            case "GET branches":
                return page("branches", t("branches").stream().filter(b -> seesBranch(me, b)).map(this::branchView).collect(Collectors.toList()),
                        p, "bank_id", "city_id", "area_id", "status", "branch_type");
            case "POST branches":
                need(me, 2, 7);
                return ok("تمت إضافة الفرع بنجاح", "branch", branchView(saveBranch(me, null, p)));
            case "GET branches/{}": return ok(null, "branch", branchView(branch(me, n)));
            case "PUT branches/{}":
                need(me, 2, 7);
                return ok("تم تعديل بيانات الفرع بنجاح", "branch", branchView(saveBranch(me, branch(me, n), p)));
            case "DELETE branches/{}": {
                need(me, 2, 7);
                JsonObject b = branch(me, n);
                require(t("users").stream().noneMatch(u -> i(u, "branch_id") == n), "لا يمكن حذف فرع يعمل به موظفون");
                t("branches").remove(b);
                return obj("message", "تم حذف الفرع بنجاح");
            }

            // notifications of the caller
            case "GET notifications":
                return page("notifications", t("notifications").stream().filter(x -> i(x, "user_id") == i(me, "id"))
                        .sorted(Comparator.comparingInt((JsonObject x) -> i(x, "id")).reversed()).map(this::notificationView)
                        .collect(Collectors.toList()), p, "status");
            case "GET notifications/{}": {
                JsonObject x = get("notifications", n);
                if (i(x, "user_id") != i(me, "id")) throw new Fail(404, "404", "العنصر المطلوب غير موجود");
                x.addProperty("status", 1);
                return ok("تم تحديث حالة الإشعار", "notification", notificationView(x));
            }

            // broker side
            case "GET broker/beneficiaries": return beneficiaries(me, p);
            case "GET broker/beneficiaries/{}": return ok(null, "beneficiary", benView(ben(me, n)));
            case "PUT broker/beneficiaries/accept_beneficiary": {
                JsonObject b = ben(me, i(p, "id"));
                require(i(b, "status") == 8 || i(b, "status") == 11, "لا يمكن قبول المستفيد في حالته الحالية");
                b.addProperty("status", 4);
                return ok("تم قبول المستفيد وإرسال طلبه إلى البنك", "beneficiary", benView(b));
            }
            case "PUT broker/beneficiaries/rejected_beneficiary": {
                JsonObject b = ben(me, i(p, "id"));
                int st = i(p, "beneficiary_status");
                require(st == 9 || st == 10, "حالة الرفض غير صحيحة");
                require(i(b, "status") == 8 || i(b, "status") == 11, "لا يمكن رفض المستفيد في حالته الحالية");
                JsonArray notes = new JsonArray();
                JsonElement attrs = p.get("beneficiary_broker_notes_attributes");
                if (attrs != null && attrs.isJsonArray()) for (JsonElement a : attrs.getAsJsonArray()) {
                    JsonObject reason = find("beneficiary_status_reasons", i(a.getAsJsonObject(), "beneficiary_status_reason_id"));
                    require(reason != null && i(reason, "beneficiary_status") == st, "يرجى اختيار سبب الرفض");
                    notes.add(obj("beneficiary_status_reason_id", reason.get("id"), "name", name(reason)));
                }
                b.addProperty("status", st);
                b.add("notes", notes);
                return ok("تم رفض المستفيد", "beneficiary", benView(b));
            }
            case "PUT broker/beneficiaries/assign_to_broker_employee": {
                need(me, 9);
                JsonObject emp = find("users", i(p, "broker_employee_id"));
                require(emp != null && seesUser(me, emp) && i(emp, "role") == 10 && i(emp, "status") == 2, "يرجى اختيار موظف نشط");
                List<Integer> ids = ints(p, "ids");
                require(!ids.isEmpty(), "يرجى اختيار مستفيد واحد على الأقل");
                for (int b : ids) require(i(ben(me, b), "status") == 8 || i(ben(me, b), "status") == 11, "لا يمكن تعيين المستفيد رقم " + b);
                for (int b : ids) {
                    JsonObject x = ben(me, b);
                    x.addProperty("broker_employee_id", i(emp, "id"));
                    x.addProperty("status", 11);
                    push(me, x, "تم تعيين المستفيد رقم " + b + " لك", "employee_" + s(emp, "id") + "_ar");
                }
                return ok("تم تعيين " + ids.size() + " مستفيد إلى " + s(emp, "name"), "broker_employee", userView(emp));
            }
            case "GET broker/broker_employee":
                need(me, 9, 10);
                return page("broker_employees", users(me, true), p, "role", "status");
            case "POST broker/broker_employee":
                need(me, 9);
                return ok("تمت إضافة الموظف بنجاح", "broker_employee", userView(saveUser(me, null, attributes(p), true)));
            case "GET broker/broker_employee/{}": return ok(null, "broker_employee", userView(user(me, n, true)));
            case "PUT broker/broker_employee/{}":
                need(me, 9);
                return ok("تم تعديل بيانات الموظف بنجاح", "broker_employee", userView(saveUser(me, user(me, n, true), attributes(p), true)));
            case "DELETE broker/broker_employee/{}":
                need(me, 9);
                removeUser(me, user(me, n, true));
                return obj("message", "تم حذف الموظف بنجاح");
        }
        throw new Fail(404, "404", "المسار غير موجود: " + method + " /" + path);
    }

    private JsonObject login(JsonObject p) {
        JsonObject u = t("users").stream().filter(x -> s(x, "email").equalsIgnoreCase(s(p, "email").trim())).findFirst().orElse(null);
        if (u == null || !s(u, "password").equals(s(p, "password").trim()))
            throw new Fail(401, "1001", "البريد الإلكتروني أو كلمة المرور غير صحيحة");
        if (i(u, "status") == 3) throw new Fail(403, "1002", "هذا الحساب غير نشط");
        String token = UUID.randomUUID().toString();
        tokens.put(token, i(u, "id"));
        return ok("تم تسجيل الدخول بنجاح", "token", token, "employee", userView(u));
    }

    private static void need(JsonObject me, int... roles) {
        for (int r : roles) if (i(me, "role") == r) return;
        throw new Fail(403, "403", "غير مصرح لك بهذا الإجراء");
    }

    /** Sorts (sort=created_at|remaining_date, direction), filters by each key and search, then pages (page, limit; default 10, -1 = all). */
    private JsonObject page(String key, List<JsonObject> rows, JsonObject p, String... filters) {
        List<JsonObject> l = new ArrayList<>(rows);
        for (String f : filters) {
            List<String> want = list(p, f);
            if (!want.isEmpty()) l.removeIf(o -> !want.contains(s(o, f)));
        }
        String q = (s(p, "search") + " " + s(p, "beneficiary_name")).trim().toLowerCase();
        if (!q.isEmpty()) l.removeIf(o -> Arrays.stream(new String[]{"id", "name", "name_ar", "name_en", "beneficiary_name", "email", "mobile", "mobile_number", "nid"})
                .noneMatch(f -> s(o, f).toLowerCase().contains(q)));
        String sort = s(p, "sort");
        if (!sort.isEmpty()) {
            Comparator<JsonObject> c = sort.equals("remaining_date")
                    ? Comparator.comparingInt(o -> o.has("remaining_date") ? i(o, "remaining_date") : Integer.MAX_VALUE)
                    : Comparator.comparing(o -> s(o, "submitted_at"));
            l.sort(s(p, "direction").equals("desc") ? c.reversed() : c);
        }
        int limit = p.has("limit") ? i(p, "limit") : 10;
        if (limit <= 0) limit = Math.max(1, l.size());
        int total = Math.max(1, (l.size() + limit - 1) / limit), current = Math.max(1, i(p, "page"));
        JsonObject data = new JsonObject();
        data.add(key, json(l.subList(Math.min(l.size(), (current - 1) * limit), Math.min(l.size(), current * limit))));
        JsonObject pg = obj("current_page", current, "total_pages", total, "total_entries", l.size());
        pg.add("next_page", current < total ? new JsonPrimitive(current + 1) : JsonNull.INSTANCE);
        data.add("pagination", pg);
        return obj("message", l.isEmpty() ? "لا توجد بيانات" : null, "data", data);
    }

    // ---------------------------------------------------------------- scope (what each role may see)

    private List<Integer> areasOf(JsonObject u) { return ints(u, "area_ids"); }
    private int cityOfBranch(int branch) { return i(find("branches", branch), "city_id"); }
    private int areaOfCity(int city) { return i(find("cities", city), "area_id"); }

    private boolean seesOpp(JsonObject me, JsonObject o) {
        if (i(me, "role") >= 9 || i(o, "bank_id") != i(me, "bank_id")) return false;
        int st = i(o, "status");
        return switch (i(me, "role")) {
            case 2 -> true;
            case 7 -> areasOf(me).contains(areaOfCity(i(o, "city_id")));
            case 4 -> i(o, "branch_id") == i(me, "branch_id") || st == 1 && i(o, "city_id") == cityOfBranch(i(me, "branch_id"));
            case 1 -> i(o, "employee_id") == i(me, "id") || st == 2 && i(o, "branch_id") == i(me, "branch_id");
            default -> false;
        };
    }

    private boolean seesBranch(JsonObject me, JsonObject b) {
        return i(b, "bank_id") == i(me, "bank_id") && i(me, "role") < 9
                && (i(me, "role") != 7 || areasOf(me).contains(areaOfCity(i(b, "city_id"))));
    }

    private boolean seesUser(JsonObject me, JsonObject u) {
        if (i(me, "role") >= 9) return i(u, "role") >= 9 && i(u, "broker_id") == i(me, "broker_id");
        if (i(u, "role") >= 9 || i(u, "bank_id") != i(me, "bank_id")) return false;
        return switch (i(me, "role")) {
            case 2 -> true;
            case 7 -> i(u, "id") == i(me, "id") || areasOf(me).contains(areaOfCity(cityOfBranch(i(u, "branch_id"))));
            default -> i(u, "branch_id") == i(me, "branch_id");
        };
    }

    private JsonObject opp(JsonObject me, int id) {
        JsonObject o = get("opportunities", id);
        if (!seesOpp(me, o)) throw new Fail(404, "404", "الطلب غير موجود");
        return o;
    }

    private List<JsonObject> opps(JsonObject me, JsonObject p) {
        List<Integer> ids = ints(p, "opportunites_ids");
        require(!ids.isEmpty(), "يرجى اختيار طلب واحد على الأقل");
        List<JsonObject> os = ids.stream().map(x -> opp(me, x)).collect(Collectors.toList());
        for (JsonObject o : os) require(i(o, "status") <= 3, "لا يمكن تعيين الطلب رقم " + s(o, "id") + " في حالته الحالية");
        return os;
    }

    private JsonObject byNid(JsonObject me, JsonObject p) {
        return t("opportunities").stream().filter(o -> seesOpp(me, o) && s(o, "nid").equals(s(p, "nid"))).findFirst()
                .orElseThrow(() -> new Fail(404, "404", "لا يوجد طلب بهذا الرقم الوطني"));
    }

    private JsonObject ben(JsonObject me, int id) {
        JsonObject b = get("beneficiaries", id);
        boolean sees = i(me, "role") == 9 ? i(b, "broker_id") == i(me, "broker_id")
                : i(me, "role") == 10 && i(b, "broker_employee_id") == i(me, "id");
        if (!sees) throw new Fail(404, "404", "المستفيد غير موجود");
        return b;
    }

    private JsonObject user(JsonObject me, int id, boolean broker) {
        JsonObject u = get("users", id);
        if (!seesUser(me, u) || (i(u, "role") >= 9) != broker) throw new Fail(404, "404", "الموظف غير موجود");
        return u;
    }

    private List<JsonObject> users(JsonObject me, boolean broker) {
        return t("users").stream().filter(u -> i(u, "id") != i(me, "id") && seesUser(me, u) && (i(u, "role") >= 9) == broker)
                .map(this::userView).collect(Collectors.toList());
    }

    private JsonObject branch(JsonObject me, int id) {
        JsonObject b = get("branches", id);
        if (!seesBranch(me, b)) throw new Fail(404, "404", "الفرع غير موجود");
        return b;
    }

    // ---------------------------------------------------------------- changes

    private JsonObject opportunities(JsonObject me, JsonObject p) {
        if (s(p, "sort").isEmpty()) { p.addProperty("sort", "created_at"); p.addProperty("direction", "desc"); }
        List<JsonObject> rows = t("opportunities").stream().filter(o -> seesOpp(me, o)).map(this::oppView).collect(Collectors.toList());
        return page("opportunities", rows, p, "recommendation_status", "city_id", "area_id", "branch_id", "employee_id", "product_type_id", "salary_bank_id");
    }

    private JsonObject beneficiaries(JsonObject me, JsonObject p) {
        if (s(p, "sort").isEmpty()) { p.addProperty("sort", "created_at"); p.addProperty("direction", "desc"); }
        List<JsonObject> rows = t("beneficiaries").stream().filter(b -> {
            try { return ben(me, i(b, "id")) != null; } catch (Fail f) { return false; }
        }).map(this::benView).collect(Collectors.toList());
        return page("beneficiaries", rows, p, "beneficiary_status", "city_id", "product_type_id", "broker_id", "broker_employee_id");
    }

    private void assign(JsonObject o, JsonObject emp) {
        o.addProperty("employee_id", i(emp, "id"));
        o.addProperty("branch_id", i(emp, "branch_id"));
        o.addProperty("status", 3);
    }

    /** Stores the chosen note (recom_status_note_id) or the free text (other_reason) on the opportunity. */
    private void note(JsonObject o, JsonObject p) {
        int noteId = i(p, "recom_status_note_id");
        String other = s(p, "other_reason").trim();
        if (noteId > 0) require(find("recom_status_notes", noteId) != null, "الملاحظة المختارة غير موجودة");
        else require(!other.isEmpty(), "يرجى كتابة الملاحظة");
        o.addProperty("note_id", noteId);
        o.addProperty("other_reason", noteId > 0 ? "" : other);
    }

    private JsonObject updateStatus(JsonObject me, JsonObject o, JsonObject p) {
        need(me, 1, 2, 4, 7);
        int st = i(p, "recommendation_status");
        require(!label("opportunity_status", st).isEmpty(), "حالة الطلب غير صحيحة");
        if (i(p, "recom_status_note_id") > 0 || !s(p, "other_reason").trim().isEmpty()) note(o, p);
        else { o.addProperty("note_id", 0); o.addProperty("other_reason", s(p, "approval_note")); }
        o.addProperty("status", st);
        List<String> ch = new ArrayList<>(List.of("bank_" + s(o, "bank_id") + "_ar",
                "bank_" + s(o, "bank_id") + "_area_" + areaOfCity(i(o, "city_id")) + "_ar"));
        if (i(o, "employee_id") > 0) ch.add("employee_" + s(o, "employee_id") + "_ar");
        if (i(o, "branch_id") > 0) ch.add("branch_" + s(o, "branch_id") + "_ar");
        push(me, o, "تم تحديث حالة الطلب رقم " + s(o, "id") + " إلى " + label("opportunity_status", st), ch.toArray(new String[0]));
        return ok("تم تحديث حالة الطلب بنجاح", "opportunity", oppView(o));
    }

    private JsonObject attributes(JsonObject p) {
        JsonElement a = p.get("employee_attributes");
        return a != null && a.isJsonObject() ? a.getAsJsonObject() : p;
    }

    /** Creates (old == null) or updates a bank employee or broker employee from the sent fields. */
    private JsonObject saveUser(JsonObject me, JsonObject old, JsonObject p, boolean broker) {
        JsonObject u = old == null ? obj("id", nextId("users"), "role", broker ? 10 : 1, "status", 1, "password", "123456",
                "code_country", "+966", "bank_id", broker ? 0 : i(me, "bank_id"), "branch_id", 0, "area_ids", List.of(),
                "broker_id", broker ? i(me, "broker_id") : 0) : old.deepCopy();
        for (String k : List.of("name", "email", "mobile", "code_country"))
            if (!s(p, k).trim().isEmpty()) u.addProperty(k, s(p, k).trim());
        if (p.has("role")) u.addProperty("role", i(p, "role"));
        if (p.has("status")) u.addProperty("status", i(p, "status"));
        if (i(p, "branch_id") > 0) u.addProperty("branch_id", i(p, "branch_id"));
        if (p.has("area_region_manager_area_ids")) u.add("area_ids", json(ints(p, "area_region_manager_area_ids")));
        int role = i(u, "role");
        List<Integer> roles = broker ? List.of(9, 10) : switch (i(me, "role")) {
            case 2 -> List.of(1, 2, 4, 7);
            case 7 -> List.of(1, 4);
            default -> List.of(1);
        };
        require(roles.contains(role), "الدور المختار غير مسموح");
        require(broker || !p.has("bank_id") || i(p, "bank_id") == i(me, "bank_id"), "البنك المختار غير صحيح");
        require(i(u, "status") >= 1 && i(u, "status") <= 3, "حالة الموظف غير صحيحة");
        require(!s(u, "name").isEmpty(), "يرجى إدخال الاسم");
        require(s(u, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "يرجى إدخال بريد إلكتروني صحيح");
        require(!s(u, "mobile").isEmpty(), "يرجى إدخال رقم الجوال");
        require(t("users").stream().noneMatch(x -> i(x, "id") != i(u, "id") && s(x, "email").equalsIgnoreCase(s(u, "email"))),
                "البريد الإلكتروني مستخدم من قبل");
        if (!broker && (role == 1 || role == 4)) {
            JsonObject b = find("branches", i(u, "branch_id"));
            require(b != null && seesBranch(me, b), "يرجى اختيار الفرع");
            if (i(me, "role") == 4) require(i(b, "id") == i(me, "branch_id"), "يرجى اختيار الفرع");
        } else u.addProperty("branch_id", 0);
        if (role == 7) require(!areasOf(u).isEmpty(), "يرجى اختيار منطقة واحدة على الأقل");
        else u.add("area_ids", new JsonArray());
        save("users", u);
        if (i(u, "status") == 3) tokens.values().removeIf(x -> x == i(u, "id"));
        return u;
    }

    private void removeUser(JsonObject me, JsonObject u) {
        require(i(u, "id") != i(me, "id"), "لا يمكنك حذف حسابك");
        t("users").remove(u);
        tokens.values().removeIf(x -> x == i(u, "id"));
    }

    private JsonObject saveBranch(JsonObject me, JsonObject old, JsonObject p) {
        JsonObject b = old == null ? obj("id", nextId("branches"), "bank_id", i(me, "bank_id"), "branch_type", 1, "status", 1, "email", "")
                : old.deepCopy();
        for (String k : List.of("name_ar", "name_en", "address", "phone", "email"))
            if (p.has(k)) b.addProperty(k, s(p, k).trim());
        for (String k : List.of("city_id", "branch_type", "status"))
            if (p.has(k)) b.addProperty(k, i(p, k));
        require(!s(b, "name_ar").isEmpty() && !s(b, "name_en").isEmpty(), "يرجى إدخال اسم الفرع");
        require(!s(b, "address").isEmpty(), "يرجى إدخال العنوان");
        require(!s(b, "phone").isEmpty(), "يرجى إدخال رقم الهاتف");
        require(find("cities", i(b, "city_id")) != null, "يرجى اختيار المدينة");
        require(seesBranch(me, b), "المدينة المختارة خارج مناطقك");
        require(List.of(1, 2).contains(i(b, "branch_type")) && List.of(1, 2).contains(i(b, "status")), "نوع الفرع أو حالته غير صحيح");
        save("branches", b);
        return b;
    }

    // ---------------------------------------------------------------- push (PubNub channels, as AppUtils.getPubnubChannels)

    private List<String> channelsOf(JsonObject u) {
        String bank = "bank_" + s(u, "bank_id");
        return switch (i(u, "role")) {
            case 2 -> List.of(bank + "_ar");
            case 4 -> List.of(bank + "_city_" + cityOfBranch(i(u, "branch_id")) + "_ar", "branch_" + s(u, "branch_id") + "_ar");
            case 7 -> areasOf(u).stream().map(a -> bank + "_area_" + a + "_ar").collect(Collectors.toList());
            default -> List.of("employee_" + s(u, "id") + "_ar");
        };
    }

    /** Publishes the push JSON on the channels (but not the actor's own) and records a notification for each user on them. */
    private void push(JsonObject me, JsonObject item, String text, String... channels) {
        Set<String> targets = new LinkedHashSet<>(Arrays.asList(channels));
        targets.removeAll(channelsOf(me));
        Map<String, Integer> notificationOf = new HashMap<>();
        for (JsonObject u : new ArrayList<>(t("users"))) {
            List<String> mine = channelsOf(u);
            if (i(u, "id") == i(me, "id") || mine.stream().noneMatch(targets::contains)) continue;
            JsonObject note = obj("id", nextId("notifications"), "user_id", i(u, "id"), "opportunity_id", i(item, "id"),
                    "message", text, "created_at", System.currentTimeMillis(), "status", 0);
            t("notifications").add(note);
            mine.forEach(c -> notificationOf.putIfAbsent(c, i(note, "id")));
        }
        for (String c : targets) {
            JsonObject aps = obj("alert", obj("loc-key", "opportunity_update", "loc-args", List.of(s(item, "id"))),
                    "push_type", i(item, "status"), "sound", "default", "id", notificationOf.getOrDefault(c, 0), "opportunity_id", i(item, "id"));
            publish(c, GSON.toJson(obj("aps", aps, "pn_gcm", obj("data", obj("message", text)))));
        }
    }

    private long publish(String channel, String message) {
        synchronized (messages) {
            messages.add(obj("seq", ++counter, "channel", channel, "message", message));
            messages.notifyAll();
            return counter;
        }
    }

    /**
     * Unlike PubNub, whose publish and subscribe calls carry the keys and channel in the URL path
     * and answer with timetokens, this relay checks no keys. It takes the channel, or
     * comma-separated channels, and a since sequence as query parameters, and answers {"next",
     * "messages"} with a plain counter that starts at zero in each new server.
     */
    private void handlePub(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        JsonObject res;
        if (ex.getRequestURI().getPath().startsWith("/publish")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            res = s(p, "channel").isEmpty() ? obj("message", "channel is missing", "errorCode", "422") : obj("next", publish(s(p, "channel"), body));
        } else {
            Set<String> wanted = new HashSet<>(list(p, "channels"));
            synchronized (messages) {
                long since = s(p, "since").isEmpty() || s(p, "since").equals("0") ? counter : Long.parseLong(s(p, "since"));
                // Each subscribe waits at most ten seconds for a message, much shorter than
                // PubNub's subscribe long-poll, which is held open for several minutes.
                long end = System.currentTimeMillis() + 10_000;
                List<JsonObject> found;
                while (true) {
                    found = messages.stream().filter(m -> m.get("seq").getAsLong() > since && wanted.contains(s(m, "channel")))
                            .map(m -> obj("channel", m.get("channel"), "message", m.get("message"))).collect(Collectors.toList());
                    long left = end - System.currentTimeMillis();
                    if (!found.isEmpty() || left <= 0 || stopped) break;
                    try { messages.wait(left); } catch (InterruptedException e) { break; }
                }
                res = obj("next", counter, "messages", found);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, res.has("errorCode") ? 422 : 200, GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- views (the JSON the app's models parse)

    private String name(JsonObject o) {
        return "en".equals(locale) && !s(o, "name_en").isEmpty() ? s(o, "name_en") : s(o, "name_ar").isEmpty() ? s(o, "name") : s(o, "name_ar");
    }

    private JsonObject nameView(JsonObject o) {
        return o == null ? null : obj("id", o.get("id"), "name", name(o), "name_ar", s(o, "name_ar"), "name_en", s(o, "name_en"));
    }

    private List<JsonObject> views(String table, String extra) {
        return t(table).stream().map(o -> { JsonObject v = nameView(o); v.add(extra, o.get(extra)); return v; }).collect(Collectors.toList());
    }

    private JsonObject productView(JsonObject o) {
        JsonObject v = nameView(o);
        int st = o.has("status") ? i(o, "status") : 1;
        v.addProperty("status", String.valueOf(st));
        v.addProperty("status_label", label("product_status", st));
        return v;
    }

    private JsonObject cityView(JsonObject c) {
        if (c == null) return null;
        JsonObject v = nameView(c);
        v.add("area_id", c.get("area_id"));
        v.add("area", nameView(find("areas", i(c, "area_id"))));
        return v;
    }

    private JsonObject branchView(JsonObject b) {
        if (b == null) return null;
        JsonObject v = nameView(b), city = find("cities", i(b, "city_id"));
        return merge(v, obj("status", i(b, "status"), "status_label", label("branch_status", i(b, "status")), "area_id", s(city, "area_id"),
                "address", s(b, "address"), "email", s(b, "email"), "phone", s(b, "phone"), "bank_id", s(b, "bank_id"),
                "city_id", s(b, "city_id"), "branch_type", s(b, "branch_type"), "branch_type_label", label("branch_type", i(b, "branch_type")),
                "area", nameView(find("areas", i(city, "area_id"))), "bank", nameView(find("banks", i(b, "bank_id"))), "city", cityView(city)));
    }

    private static JsonObject merge(JsonObject a, JsonObject b) { b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue())); return a; }

    private JsonObject userView(JsonObject u) {
        if (u == null) return null;
        JsonObject branch = find("branches", i(u, "branch_id")), city = branch == null ? null : find("cities", i(branch, "city_id"));
        JsonObject bank = find("banks", i(u, "bank_id")), broker = find("brokers", i(u, "broker_id"));
        JsonObject v = obj("id", s(u, "id"), "name", s(u, "name"), "email", s(u, "email"), "mobile", s(u, "mobile"),
                "code_country", s(u, "code_country").isEmpty() ? "+966" : s(u, "code_country"), "role", i(u, "role"),
                "role_label", label("role", i(u, "role")), "status", s(u, "status"), "status_label", label("employee_status", i(u, "status")),
                "bank_name", bank == null ? null : name(bank), "bank", nameView(bank),
                "area_region_manager_areas", areasOf(u).stream().map(a -> nameView(find("areas", a))).filter(Objects::nonNull).collect(Collectors.toList()));
        if (branch != null) merge(v, obj("branch_id", i(u, "branch_id"), "branch", branchView(branch), "city", cityView(city),
                "area", nameView(find("areas", i(city, "area_id"))), "city_id", s(branch, "city_id"), "area_id", s(city, "area_id"),
                "branch_status", s(branch, "status"), "branch_type", s(branch, "branch_type")));
        if (broker != null) {
            JsonObject bv = nameView(broker);
            bv.add("city", cityView(find("cities", i(broker, "city_id"))));
            v.add("broker", bv);
            v.add("city", bv.get("city"));
        }
        return v;
    }

    private Stream<JsonObject> attachments(JsonObject o) {
        return o.getAsJsonArray("attachments").asList().stream().map(JsonElement::getAsJsonObject);
    }

    private FileBody file(JsonObject o, JsonObject a) {
        String text = "%PDF-1.4\n% " + s(a, "file") + " - " + s(a, "label") + "\n% " + s(o, "beneficiary_name") + " (" + s(o, "nid") + ")\n%%EOF\n";
        return new FileBody(s(a, "file"), text.getBytes(StandardCharsets.UTF_8));
    }

    private String remaining(JsonObject o, int[] days) {
        long left = i(o, "sla_days") * DAY - (System.currentTimeMillis() - o.get("created_at").getAsLong());
        days[0] = (int) Math.ceil(left / (double) DAY);
        return days[0] > 0 ? "متبقي " + days[0] + " يوم" : "انتهت المهلة";
    }

    private JsonObject oppView(JsonObject o) {
        JsonObject city = find("cities", i(o, "city_id")), area = find("areas", i(city, "area_id"));
        JsonObject branch = find("branches", i(o, "branch_id")), emp = find("users", i(o, "employee_id"));
        JsonObject product = find("product_types", i(o, "product_type_id")), note = find("recom_status_notes", i(o, "note_id"));
        int st = i(o, "status");
        JsonObject v = obj("id", s(o, "id"), "beneficiary_name", s(o, "beneficiary_name"), "nid", s(o, "nid"),
                "mobile_number", s(o, "mobile"), "age", s(o, "age"), "city_id", s(o, "city_id"), "city_name", name(city),
                "area_id", s(area, "id"), "area_name", area == null ? "" : name(area), "product_type_id", s(o, "product_type_id"),
                "product_type_name", product == null ? "" : name(product), "product_type_serial_no", s(product, "serial_no"),
                "salary_bank_id", s(o, "salary_bank_id"), "salary_bank", name(find("salary_banks", i(o, "salary_bank_id"))),
                "recommendation_status", String.valueOf(st), "recommendation_status_label", label("opportunity_status", st),
                "submitted_at", ISO.format(Instant.ofEpochMilli(o.get("created_at").getAsLong())),
                "basic", s(o, "basic"), "housing_allowance", s(o, "housing_allowance"),
                "total_salary", String.valueOf(i(o, "basic") + i(o, "housing_allowance")), "advance_payment", s(o, "advance_payment"),
                "job_type", s(o, "job_type"), "job_title", s(o, "job_title"), "project_name", s(o, "project_name"), "sponsor", s(o, "sponsor"),
                "bank_name", name(find("banks", i(o, "bank_id"))), "branch_id", s(o, "branch_id"), "branch_name", branch == null ? "" : name(branch),
                "employee_id", s(o, "employee_id"), "employee_name", s(emp, "name"), "employee_mobile", s(emp, "mobile"),
                "salesperson_note", s(o, "salesperson_note"), "recommendation_status_notes", note == null ? s(o, "other_reason") : name(note));
        if (st <= 3) {
            int[] days = new int[1];
            v.addProperty("remaining_date_label", remaining(o, days));
            v.addProperty("remaining_date", String.valueOf(days[0]));
        }
        List<Integer> rate = ints(o, "rate");
        if (!rate.isEmpty()) {
            JsonObject rt = seed.getAsJsonObject("rate_type");
            JsonArray qs = new JsonArray(), answers = seed.getAsJsonObject("labels").getAsJsonArray("answers");
            JsonArray defs = rt.getAsJsonArray("questions");
            for (int q = 0; q < defs.size() && q < rate.size(); q++)
                qs.add(obj("id", defs.get(q).getAsJsonObject().get("id"), "question_title", defs.get(q).getAsJsonObject().get("title"),
                        "answer", rate.get(q), "answer_label", answers.get(rate.get(q) - 1)));
            v.add("rating", obj("id", i(o, "id"), "rate_type", obj("id", rt.get("id"), "rate_for", rt.get("rate_for"), "title", rt.get("title"), "questions", qs)));
            v.addProperty("beneficiary_rate", (float) rate.stream().mapToInt(x -> x).average().orElse(0));
        }
        return v;
    }

    private JsonObject benView(JsonObject b) {
        JsonObject city = find("cities", i(b, "city_id")), emp = find("users", i(b, "broker_employee_id"));
        int st = i(b, "status");
        List<JsonObject> recs = new ArrayList<>();
        JsonArray rs = b.getAsJsonArray("recommendations");
        for (int r = 0; r < rs.size(); r++) {
            JsonArray x = rs.get(r).getAsJsonArray();
            recs.add(obj("id", String.valueOf(r + 1), "recommendation_guid", x.get(0), "recommendation_status", x.get(1).getAsString(),
                    "recommendation_status_label", label("opportunity_status", x.get(1).getAsInt()), "recommendation_amount", x.get(2),
                    "bank", nameView(find("banks", x.get(3).getAsInt()))));
        }
        JsonObject v = obj("id", s(b, "id"), "beneficiary_name", s(b, "beneficiary_name"), "mobile_number", s(b, "mobile"), "nid", s(b, "nid"),
                "beneficiary_status", String.valueOf(st), "beneficiary_status_label", label("beneficiary_status", st),
                "neighborhood", s(b, "neighborhood"), "advance_payment", s(b, "advance_payment"), "max_amount", i(b, "max_amount"),
                "loan_percentage", s(b, "loan_percentage"), "city_id", s(b, "city_id"), "city_name", name(city), "city", cityView(city),
                "broker_id", emp == null ? null : s(emp, "id"), "broker_employee_id", s(b, "broker_employee_id"), "broker_employee", userView(emp),
                "product_type_id", s(b, "product_type_id"),
                "product_type", productView(find("product_types", i(b, "product_type_id"))), "recommendations", recs,
                "submitted_at", ISO.format(Instant.ofEpochMilli(b.get("created_at").getAsLong())), "notes", b.get("notes"));
        if (st == 8 || st == 11) v.addProperty("remaining_date", remaining(b, new int[1]));
        return v;
    }

    private JsonObject notificationView(JsonObject x) {
        JsonObject o = i(find("users", i(x, "user_id")), "role") >= 9 ? null : find("opportunities", i(x, "opportunity_id"));
        return obj("id", s(x, "id"), "message", s(x, "message"), "submitted_at", PLAIN.format(Instant.ofEpochMilli(x.get("created_at").getAsLong())),
                "status", i(x, "status"), "status_label", label("notification_status", i(x, "status")), "opportunity_id", s(x, "opportunity_id"),
                "opportunity", o == null ? null : oppView(o));
    }
}
