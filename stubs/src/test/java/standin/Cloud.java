/*
 * Stand-in for the app's cloud server, its logic: accounts and sessions, profiles, families and
 * members, health readings, messages, health records with pictures, knowledge articles, expert
 * consultation, doctors, published app versions, and GPRS blood-pressure meters. All state is in
 * memory, seeded from stubs/cloud-seed.json; every answer is made from that state and the request.
 * Verification codes are printed as the text message the server would send.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import standin.CloudServer.Failure;
import standin.CloudServer.Req;

public class Cloud {
    public static final int PAGE = 10;

    static class User {
        String uid, phone, password = "", username = "", sex = "1", birthday = "", height = "", weight = "";
        String bloodType = "0", img = "", city = "", token, familyId = "", bioland = "0", agent = "";
        long registerTime;
    }

    static class Family {
        String id, name, img = "", address = "", headUid, addtime;
        final Map<String, String> relations = new LinkedHashMap<>(); // uid -> relation index
    }

    static class Reading {
        long id;
        String uid, type, time, timeToType = "";
        final Map<String, String> values = new LinkedHashMap<>();
    }

    static class Message {
        long id;
        String uid, title, content, type, time, state = "0";
    }

    static class Archive {
        String id, uid, name, organization, conclusion, subject, healthtime;
        final List<String> imgs = new ArrayList<>();
    }

    static class Chat {
        String uid, content, time;
        int type;
    }

    private final SecureRandom random = new SecureRandom();
    private final CloudServer server;
    private JSONObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final List<Reading> readings = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Archive> archives = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<JSONObject> questions = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> versions = new ArrayList<>();
    private long nextId = 100;
    /** Where a message for a phone's push alias goes (the push channel stand-in). */
    private BiConsumer<String, JSONObject> pushListener;

    Cloud(CloudServer server) {
        this.server = server;
        reset();
        routes();
    }

    // ---- state that tests and the start command may look at ----

    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/cloud-seed.json").toPath()), StandardCharsets.UTF_8));
            users.clear();
            families.clear();
            readings.clear();
            messages.clear();
            archives.clear();
            chats.clear();
            questions.clear();
            codes.clear();
            files.clear();
            versions.clear();
            JSONArray v = seed.getJSONArray("versions");
            for (int i = 0; i < v.length(); i++) {
                versions.add(v.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/cloud-seed.json", e);
        }
    }

    /** An account made as the registration would make it (for a test's starting state). */
    public synchronized String addUser(String phone, String password, String name) {
        User u = new User();
        u.uid = id();
        u.phone = phone;
        u.password = password;
        u.username = name;
        u.registerTime = System.currentTimeMillis();
        users.put(u.uid, u);
        return u.uid;
    }

    /** A reading as the app uploads it (71) for this phone's account: type 1 "glucose,pulse,hb,velocity,oxygen", 2 "sys,dia", 4 "hr". */
    public synchronized void addReading(String phone, String type, String value, String timeToType) throws Exception {
        upload(byPhone(phone), new JSONObject().put("type", type).put("value", value).put("time_to_type", timeToType));
    }

    public synchronized void setBirthday(String phone, String day) {
        byPhone(phone).birthday = day;
    }

    /** A family with this phone's user as its head, as creating it on the family tab would make. */
    public synchronized void addFamily(String headPhone, String name) {
        User head = byPhone(headPhone);
        Family f = new Family();
        f.id = id();
        f.name = name;
        f.headUid = head.uid;
        f.addtime = now();
        f.relations.put(head.uid, "0");
        families.put(f.id, f);
        head.familyId = f.id;
    }

    /** What the head's adding a member would make: an account for the phone joined under the relation. */
    public synchronized void joinFamily(String headPhone, String phone, String name, String relation) {
        Family f = families.get(byPhone(headPhone).familyId);
        User u = byPhone(phone);
        if (u == null) {
            u = new User();
            u.uid = id();
            u.phone = phone;
            u.registerTime = System.currentTimeMillis();
            users.put(u.uid, u);
        }
        u.username = name;
        u.familyId = f.id;
        f.relations.put(u.uid, relation);
    }

    /** A health record without pictures, as the app's add screen would store it. */
    public synchronized void addArchive(String phone, String name, String healthtime) {
        Archive a = new Archive();
        a.id = id();
        a.uid = byPhone(phone).uid;
        a.name = name;
        a.healthtime = healthtime;
        archives.add(a);
    }

    /** A message that the server sends to this phone's user (as on a family or device event). */
    public synchronized void sendMessage(String phone, String title, String content) {
        message(byPhone(phone).uid, "", title, content);
    }

    public synchronized void setPassword(String phone, String password) {
        byPhone(phone).password = password;
    }

    /** Binds a GPRS meter number to this phone's account, as the bind screen would. */
    public synchronized void bindMeter(String phone, String number) {
        byPhone(phone).bioland = number;
    }


    /** The names of the members of this phone's family, head first; empty without a family. */
    public synchronized List<String> familyOf(String phone) {
        List<String> names = new ArrayList<>();
        Family f = families.get(byPhone(phone).familyId);
        if (f != null) {
            for (String uid : f.relations.keySet()) {
                names.add(users.get(uid).username + ":" + f.relations.get(uid));
            }
        }
        return names;
    }

    /** A profile field of an account as the server holds it: name, sex, birthday, height, weight, blood, img, city. */
    public synchronized String profileOf(String phone, String field) {
        User u = byPhone(phone);
        switch (field) {
            case "name": return u.username;
            case "sex": return u.sex;
            case "birthday": return u.birthday;
            case "height": return u.height;
            case "weight": return u.weight;
            case "blood": return u.bloodType;
            case "img": return u.img;
            default: return u.city;
        }
    }

    /** The last verification code sent to this phone, as the person would read it off the message. */
    public synchronized String lastCode(String phone) {
        for (String type : new String[]{"1", "2", "join"}) {
            String c = codes.get(phone + "#" + type);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** Makes every session of this phone's account invalid, as when it logs in elsewhere. */
    public synchronized void revokeToken(String phone) {
        User u = byPhone(phone);
        if (u != null) {
            u.token = "revoked-" + token();
        }
    }

    /** Publishes another app version (a version that the downloads serve). */
    public synchronized void publishVersion(int code, String number, String condition, String notes) throws JSONException {
        versions.add(new JSONObject().put("versionCode", code).put("versionNumber", number).put("condition", condition).put("versionFunction", notes));
    }

    public synchronized void withdrawVersionsAfter(int code) throws JSONException {
        versions.removeIf(v -> v.optInt("versionCode") > code);
    }

    public String url() {
        return server.url();
    }

    public void setPushListener(BiConsumer<String, JSONObject> listener) {
        pushListener = listener;
    }

    // ---- helpers ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String s(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User session(Req req) {
        if (empty(req.query.get("uid")) || empty(req.query.get("token"))) {
            throw new Failure(102, "请先登录");
        }
        User u = users.get(req.query.get("uid"));
        String token = req.query.get("token");
        if (u == null || token == null || !token.equals(u.token)) {
            throw new Failure(103, "登录已失效，请重新登录");
        }
        return u;
    }

    private String fileUrl() {
        return server.url() + "/files/";
    }

    private String saveFile(Req req, String field, String prefix) {
        List<Map.Entry<String, byte[]>> list = req.files.get(field);
        if (list == null || list.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> f = list.get(0);
        return store(prefix, f.getKey(), f.getValue());
    }

    private String store(String prefix, String fileName, byte[] bytes) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = prefix + "_" + id() + ext;
        files.put(name, bytes);
        return name;
    }

    private void sms(String phone, String code, String purpose) {
        System.out.println("[sms to " + phone + "] 您的" + purpose + "验证码是 " + code + "，5分钟内有效。");
    }

    private void checkCode(String phone, String type, String code) {
        String sent = codes.get(phone + "#" + type);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(104, "验证码错误");
        }
        codes.remove(phone + "#" + type);
    }

    private static Failure fail(String msg) {
        return new Failure(100, msg);
    }

    // ---- routes ----

    private void route(String path, CloudServer.Handler h) {
        server.route(path, req -> {
            synchronized (Cloud.this) {
                return h.handle(req);
            }
        });
    }

    private void routes() {
        route("/login/sendVerify", this::sendVerify);
        route("/login/register", this::register);
        route("/login/logdata", this::login);
        route("/login/userSettings", this::resetPassword);
        route("/login/versions", this::versionCheck);
        route("/login/newsList", this::knowledge);
        route("/other/userInfo", req -> profile(session(req)));
        route("/operate/userDetailsEdit", this::editProfile);
        route("/measure/getUserNewHealthData", this::newest);
        route("/measure/healthData", this::upload);
        route("/measure/healthList", this::healthList);
        route("/operate/appearList", this::glucoseHistory);
        route("/measure/userWord", this::messageList);
        route("/measure/userWordSpike", this::messageSince);
        route("/measure/delUserWord", this::messageDelete);
        route("/other/createFamily", this::createFamily);
        route("/other/updateFamily", this::editFamily);
        route("/other/familyInfo", this::familyInfo);
        route("/other/sendJoinFamilyVerify", this::sendJoinCode);
        route("/other/joinFamilyVerify", this::join);
        route("/other/userUpdate", this::updateMember);
        route("/other/quitFamily", this::quit);
        route("/treatment/healthRecordList", this::archiveList);
        route("/treatment/healthRecordUploading", this::archiveAdd);
        route("/treatment/healthRecordDelete", this::archiveDelete);
        route("/measure/userConsultList", this::consultList);
        route("/measure/userConsult", this::consultSend);
        route("/treatment/doctorList", this::doctors);
        route("/treatment/userFreeConsult", this::ask);
        route("/measure/userBindingBioland", this::bindMeter);
        route("/measure/getTurgoscopeCheckRecord", this::meterRecords);
        route("/measure/changeHealthRecordUser", this::giveRecord);
        route("/device/bioland/report", this::meterReport);
        server.raw("/files/", path -> {
            synchronized (Cloud.this) {
                byte[] b = files.get(path);
                return b == null ? null : new CloudServer.Raw(path.endsWith(".png") ? "image/png" : "image/jpeg", b);
            }
        });
        server.raw("/news/", this::article);
        server.raw("/download/", this::apk);
        server.raw("/store", path -> new CloudServer.Raw("text/html; charset=utf-8",
                "<html><body><h1>健康商城</h1><p>血压计、血糖仪与健康服务</p></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    // ---- accounts ----

    private Object sendVerify(Req req) {
        String phone = s(req.data, "phone");
        String type = s(req.data, "type");
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        if ("1".equals(type) && byPhone(phone) != null && !empty(byPhone(phone).password)) {
            throw fail("该手机号已注册");
        }
        if ("2".equals(type) && (byPhone(phone) == null || empty(byPhone(phone).password))) {
            throw fail("该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, code);
        sms(phone, code, "1".equals(type) ? "注册" : "找回密码");
        return null;
    }

    private Object register(Req req) {
        String phone = s(req.data, "phone");
        String password = s(req.data, "password");
        if (password.length() < 6) {
            throw fail("密码不能少于6位");
        }
        checkCode(phone, "1", s(req.data, "verification_code"));
        User u = byPhone(phone);
        if (u == null) {
            u = new User();
            u.uid = id();
            u.phone = phone;
            users.put(u.uid, u);
        }
        u.username = s(req.data, "username");
        u.password = password;
        u.agent = s(req.data, "agent_code");
        u.registerTime = System.currentTimeMillis();
        message(u.uid, "", "欢迎使用", u.username + "，欢迎使用健康管家！您可以在这里记录和查看自己与家人的健康数据。");
        return null;
    }

    private Object login(Req req) throws JSONException {
        User u = byPhone(s(req.data, "phone"));
        if (u == null || empty(u.password)) {
            throw fail("该手机号尚未注册");
        }
        if (!u.password.equals(s(req.data, "password"))) {
            throw fail("密码错误");
        }
        u.token = token();
        JSONObject o = new JSONObject()
                .put("uid", u.uid).put("token", u.token).put("username", u.username).put("phone", u.phone)
                .put("img_url", fileUrl()).put("userimg", u.img).put("familyId", u.familyId)
                .put("register_time", u.registerTime).put("alias", "u" + u.uid)
                .put("tag", empty(u.familyId) ? "user" : "family" + u.familyId)
                .put("bioland", u.bioland).put("store_url", server.url() + "/store")
                .put("agent_code", u.agent).put("hid", "");
        JSONArray members = new JSONArray();
        Family f = families.get(u.familyId);
        if (f != null) {
            for (String uid : f.relations.keySet()) {
                members.put(new JSONObject().put("u_uid", uid).put("u_username", users.get(uid).username));
            }
        }
        o.put("familyMemberList", members);
        return o;
    }

    private Object resetPassword(Req req) {
        String phone = s(req.data, "phone");
        User u = byPhone(phone);
        if (u == null) {
            throw fail("该手机号尚未注册");
        }
        if (s(req.data, "password").length() < 6) {
            throw fail("密码不能少于6位");
        }
        checkCode(phone, "2", s(req.data, "verification_code"));
        u.password = s(req.data, "password");
        u.token = null;
        return null;
    }

    private Object profile(User u) throws JSONException {
        return new JSONObject().put("u_username", u.username).put("u_number", u.uid).put("u_phone", u.phone)
                .put("u_userimg", u.img).put("img_url", fileUrl()).put("u_sex", u.sex)
                .put("u_fete_day", u.birthday).put("u_city", u.city).put("u_weight", u.weight)
                .put("u_height", u.height).put("u_blood_type", u.bloodType);
    }

    private Object editProfile(Req req) {
        User u = session(req);
        if (!empty(s(req.data, "username"))) {
            u.username = s(req.data, "username");
        }
        if (!empty(s(req.data, "fete_day"))) {
            u.birthday = day(s(req.data, "fete_day"));
        }
        if (!empty(s(req.data, "height"))) {
            u.height = s(req.data, "height");
        }
        if (!empty(s(req.data, "weight"))) {
            u.weight = s(req.data, "weight");
        }
        if (!empty(s(req.data, "sex"))) {
            u.sex = s(req.data, "sex");
        }
        if (!empty(s(req.data, "city"))) {
            u.city = s(req.data, "city");
        }
        return null;
    }

    private static String day(String date) {
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    // ---- app versions ----

    private Object versionCheck(Req req) throws JSONException {
        int mine;
        try {
            mine = Integer.parseInt(s(req.data, "versionCode"));
        } catch (NumberFormatException e) {
            throw fail("版本号不正确");
        }
        JSONObject newest = null;
        for (JSONObject v : versions) {
            if (v.getInt("versionCode") > mine && (newest == null || v.getInt("versionCode") > newest.getInt("versionCode"))) {
                newest = v;
            }
        }
        if (newest == null) {
            return null;
        }
        // a version that must be installed anywhere between makes this one forced too
        String condition = newest.getString("condition");
        for (JSONObject v : versions) {
            if (v.getInt("versionCode") > mine && "2".equals(v.getString("condition"))) {
                condition = "2";
            }
        }
        return new JSONObject().put("versionNumber", newest.getString("versionNumber"))
                .put("versionCode", String.valueOf(newest.getInt("versionCode")))
                .put("versionUrl", server.url() + "/download/smart_" + newest.getInt("versionCode") + ".apk")
                .put("condition", condition).put("versionFunction", newest.getString("versionFunction"));
    }

    private CloudServer.Raw apk(String path) {
        synchronized (this) {
            for (JSONObject v : versions) {
                if (path.equals("smart_" + v.optInt("versionCode") + ".apk")) {
                    // a package file of the published version: its size follows the version
                    byte[] b = new byte[64 * 1024 + v.optInt("versionCode")];
                    System.arraycopy("PK\u0003\u0004".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 4);
                    return new CloudServer.Raw("application/vnd.android.package-archive", b);
                }
            }
        }
        return null;
    }

    // ---- knowledge ----

    private Object knowledge(Req req) throws JSONException {
        session(req);
        JSONArray all = seed.getJSONArray("knowledge");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject k = all.getJSONObject(i);
            list.put(new JSONObject().put("news_id", k.getString("news_id")).put("news_title", k.getString("news_title"))
                    .put("news_describe", k.getString("news_describe")).put("news_url", server.url() + "/news/" + k.getString("news_id") + ".html")
                    .put("news_issue_time", k.getString("news_issue_time")).put("news_type_name", k.getString("news_type_name"))
                    .put("news_type", k.getInt("news_type")));
        }
        return page(list, req.data.optInt("pageIndex", 1));
    }

    private CloudServer.Raw article(String path) {
        try {
            JSONArray all = seed.getJSONArray("knowledge");
            for (int i = 0; i < all.length(); i++) {
                JSONObject k = all.getJSONObject(i);
                if (path.equals(k.getString("news_id") + ".html")) {
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + k.getString("news_title") + "</title></head><body><h1>"
                            + k.getString("news_title") + "</h1><p>" + k.getString("body") + "</p></body></html>";
                    return new CloudServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The page a list request asks for; 1 when it names none or no number. */
    private static int pageIndex(Req req) {
        try {
            return Integer.parseInt(s(req.data, "pageIndex"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** One page (1-based; 0 counts as 1) of a list, in the envelope the app's list beans read. */
    private static JSONObject page(JSONArray all, int pageIndex) throws JSONException {
        int p = Math.max(1, pageIndex);
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * PAGE; i < Math.min(all.length(), p * PAGE); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("pageIndex", p).put("pageCount", (all.length() + PAGE - 1) / PAGE)
                .put("dataCount", all.length()).put("list", list);
    }

    // ---- health readings ----

    private Object upload(Req req) {
        return upload(session(req), req.data);
    }

    private Object upload(User me, JSONObject data) {
        String type = s(data, "type");
        String[] v = s(data, "value").split(",", -1);
        String owner = me.uid;
        if (!empty(s(data, "member_uid"))) {
            owner = s(data, "member_uid");
            if (!owner.equals(me.uid) && !sameFamily(me.uid, owner)) {
                throw fail("该成员不在您的家庭中");
            }
        }
        Reading r = new Reading();
        r.type = type;
        r.uid = owner;
        r.time = now();
        r.timeToType = s(data, "time_to_type");
        try {
            switch (type) {
                case "1":
                    // a glucose meter measures glucose alone: the other parts come, and are kept, as "null"
                    r.values.put("blood_glucose", num(v[0]));
                    r.values.put("pulse", v[1]);
                    r.values.put("heart_rate", v[1]);
                    r.values.put("hemoglobin", v[2]);
                    r.values.put("blood_flow_velocity", v[3]);
                    r.values.put("blood_oxygen_saturation", v[4]);
                    break;
                case "2":
                    r.values.put("high_pressure", num(v[0]));
                    r.values.put("low_tension", num(v[1]));
                    break;
                case "3":
                    r.values.put("hrv", num(v[0]));
                    r.values.put("pressure_index", num(v[1]));
                    r.values.put("fatigue_index", v[2]);
                    break;
                case "4":
                    r.values.put("heart_rate", num(v[0]));
                    break;
                default:
                    throw fail("未知的数据类型");
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            throw fail("数据格式不正确");
        }
        add(r);
        return null;
    }

    private static String num(String s) {
        String t = s.trim();
        Double.parseDouble(t);
        return t;
    }

    private void add(Reading r) {
        r.id = nextId++;
        readings.add(r);
        User owner = users.get(r.uid);
        String status = checkResult(r);
        String what = describe(r);
        if (owner == null || what == null) {
            return;
        }
        Family f = families.get(owner.familyId);
        if (f != null) {
            for (String uid : f.relations.keySet()) {
                if (!uid.equals(r.uid)) {
                    message(uid, "0".equals(status) || "2".equals(status) ? "1" : "2", "家人测量提醒",
                            owner.username + "刚刚完成了一次测量：" + what + ("2".equals(status) ? "，偏高" : "0".equals(status) ? "，偏低" : "，正常"));
                }
            }
        }
    }

    private static String describe(Reading r) {
        switch (r.type) {
            case "1":
                return "血糖" + r.values.get("blood_glucose") + "mmol/L，血氧" + r.values.get("blood_oxygen_saturation") + "%";
            case "2":
            case "5":
                return "血压" + r.values.get("high_pressure") + "/" + r.values.get("low_tension") + "mmHg";
            case "4":
                return "心率" + r.values.get("heart_rate") + "次/分";
            default:
                return null;
        }
    }

    private static double d(Map<String, String> v, String key, double dflt) {
        try {
            return Double.parseDouble(v.get(key));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** 0 low, 1 normal, 2 high. */
    static String checkResult(Reading r) {
        Map<String, String> v = r.values;
        switch (r.type) {
            case "1": {
                double g = d(v, "blood_glucose", 5);
                double up = "1".equals(r.timeToType) || empty(r.timeToType) ? 6.1 : 7.8;
                return g > up ? "2" : g < 3.9 ? "0" : "1";
            }
            case "2":
            case "5": {
                double hi = d(v, "high_pressure", 120);
                double lo = d(v, "low_tension", 80);
                return hi >= 140 || lo >= 90 ? "2" : hi < 90 || lo < 60 ? "0" : "1";
            }
            case "4": {
                double hr = d(v, "heart_rate", 70);
                return hr > 100 ? "2" : hr < 55 ? "0" : "1";
            }
            default:
                return "1";
        }
    }

    private JSONObject json(Reading r) throws JSONException {
        JSONObject o = new JSONObject().put("uh_type", r.type).put("uh_addtime", r.time)
                .put("time_to_type", empty(r.timeToType) ? "1" : r.timeToType).put("checkResult", checkResult(r))
                .put("user_health_id", String.valueOf(r.id)).put("u_uid", r.uid)
                .put("u_username", users.containsKey(r.uid) ? users.get(r.uid).username : "");
        for (Map.Entry<String, String> e : r.values.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    private List<Reading> readingsOf(String uid, String type) {
        List<Reading> out = new ArrayList<>();
        for (Reading r : readings) {
            if (r.uid.equals(uid) && ("0".equals(type) || r.type.equals(type))) {
                out.add(r);
            }
        }
        Collections.reverse(out); // newest first
        return out;
    }

    private Object healthList(Req req) throws JSONException {
        User me = session(req);
        String uid = empty(s(req.data, "member_uid")) ? me.uid : s(req.data, "member_uid");
        if (!uid.equals(me.uid) && !sameFamily(me.uid, uid)) {
            throw fail("该成员不在您的家庭中");
        }
        String type = empty(s(req.data, "type")) ? "0" : s(req.data, "type");
        JSONArray all = new JSONArray();
        for (Reading r : readingsOf(uid, type)) {
            all.put(json(r));
        }
        if (all.length() == 0) {
            throw new Failure(301, "暂无数据");
        }
        return page(all, pageIndex(req));
    }

    private Object newest(Req req) throws JSONException {
        User me = session(req);
        JSONObject o = new JSONObject();
        String status = "暂无测量数据";
        List<String> notes = new ArrayList<>();
        boolean any = false;
        for (String type : new String[]{"1", "5", "2", "4"}) {
            List<Reading> rs = readingsOf(me.uid, type);
            if (rs.isEmpty()) {
                continue;
            }
            Reading r = rs.get(0);
            for (Map.Entry<String, String> e : r.values.entrySet()) {
                if (!o.has(e.getKey())) {
                    o.put(e.getKey(), e.getValue());
                }
            }
            if (!o.has("time_to_type") && "1".equals(type)) {
                o.put("time_to_type", r.timeToType);
            }
            any = true;
            String c = checkResult(r);
            if (!"1".equals(c)) {
                notes.add(("1".equals(type) ? "血糖" : "4".equals(type) ? "心率" : "血压") + ("2".equals(c) ? "偏高" : "偏低"));
            }
        }
        if (any) {
            status = notes.isEmpty() ? "各项指标正常" : String.join("，", notes);
        }
        return o.put("checkResult", status);
    }

    private Object glucoseHistory(Req req) throws JSONException {
        User me = session(req);
        String uid = empty(s(req.data, "clan_id")) ? me.uid : s(req.data, "clan_id");
        if (!uid.equals(me.uid) && !sameFamily(me.uid, uid)) {
            throw fail("该成员不在您的家庭中");
        }
        long from = time(s(req.data, "start_time"), Long.MIN_VALUE);
        long to = time(s(req.data, "ort_time"), Long.MAX_VALUE);
        JSONArray all = new JSONArray();
        for (Reading r : readingsOf(uid, "1")) {
            long t = time(r.time, 0);
            if (t >= from && t <= to) {
                all.put(new JSONObject().put("test_type", empty(r.timeToType) ? "1" : r.timeToType)
                        .put("test_value", r.values.get("blood_glucose")).put("test_time", r.time));
            }
        }
        return page(all, pageIndex(req));
    }

    private static long time(String s, long dflt) {
        if (empty(s)) {
            return dflt;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).parse(s).getTime();
        } catch (ParseException e) {
            throw fail("时间格式不正确");
        }
    }

    // ---- messages ----

    private void message(String uid, String type, String title, String content) {
        Message m = new Message();
        m.id = nextId++;
        m.uid = uid;
        m.type = type;
        m.title = title;
        m.content = content;
        m.time = now();
        messages.add(m);
    }

    private JSONObject json(Message m) throws JSONException {
        return new JSONObject().put("user_word_id", m.id).put("title", m.title).put("uw_content", m.content)
                .put("uw_state", m.state).put("uw_addtime", m.time).put("uw_type", m.type).put("uw_ex", "");
    }

    private Object messageList(Req req) throws JSONException {
        User me = session(req);
        JSONArray all = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).uid.equals(me.uid)) {
                all.put(json(messages.get(i)));
            }
        }
        return page(all, pageIndex(req));
    }

    private Object messageSince(Req req) throws JSONException {
        User me = session(req);
        long since;
        try {
            since = Long.parseLong(s(req.data, "user_word_id"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        JSONArray all = new JSONArray();
        for (Message m : messages) {
            if (m.uid.equals(me.uid) && m.id > since) {
                all.put(json(m));
            }
        }
        return new JSONObject().put("pageIndex", 1).put("pageCount", 1).put("dataCount", all.length()).put("list", all);
    }

    private Object messageDelete(Req req) {
        User me = session(req);
        String id = s(req.data, "user_word_id");
        boolean removed = messages.removeIf(m -> m.uid.equals(me.uid) && (empty(id) || String.valueOf(m.id).equals(id)));
        if (!removed && !empty(id)) {
            throw fail("消息不存在");
        }
        return null;
    }

    // ---- families ----

    private boolean sameFamily(String a, String b) {
        User ua = users.get(a);
        User ub = users.get(b);
        return ua != null && ub != null && !empty(ua.familyId) && ua.familyId.equals(ub.familyId);
    }

    private Family familyOf(User u) {
        Family f = families.get(u.familyId);
        if (f == null) {
            throw new Failure(301, "您还没有加入家庭");
        }
        return f;
    }

    private Object createFamily(Req req) throws JSONException {
        User me = session(req);
        if (families.containsKey(me.familyId)) {
            throw fail("您已经在一个家庭中");
        }
        if (empty(s(req.data, "name"))) {
            throw fail("请输入家庭名称");
        }
        Family f = new Family();
        f.id = id();
        f.name = s(req.data, "name");
        f.headUid = me.uid;
        f.addtime = now();
        f.address = s(req.data, "address");
        String img = saveFile(req, "img", "family");
        f.img = img == null ? "" : img;
        f.relations.put(me.uid, "0");
        families.put(f.id, f);
        me.familyId = f.id;
        return new JSONObject().put("user_family_id", f.id);
    }

    private Object editFamily(Req req) throws JSONException {
        User me = session(req);
        Family f = familyOf(me);
        if (!f.headUid.equals(me.uid)) {
            throw fail("只有家长可以编辑家庭信息");
        }
        if (!empty(s(req.data, "name"))) {
            f.name = s(req.data, "name");
        }
        if (req.data.has("address")) {
            f.address = s(req.data, "address");
        }
        String img = saveFile(req, "img", "family");
        if (img != null) {
            f.img = img;
        }
        return new JSONObject().put("user_family_id", f.id);
    }

    private Object familyInfo(Req req) throws JSONException {
        User me = session(req);
        Family f = familyOf(me);
        if (!empty(s(req.data, "user_family_id")) && !s(req.data, "user_family_id").equals(f.id)) {
            throw new Failure(301, "家庭不存在");
        }
        User head = users.get(f.headUid);
        JSONObject o = new JSONObject().put("user_family_id", f.id).put("uf_name", f.name).put("uf_addtime", f.addtime)
                .put("u_uid", head.uid).put("u_username", head.username).put("u_phone", head.phone)
                .put("uf_img", f.img).put("uf_address", f.address).put("img_url", fileUrl());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : f.relations.entrySet()) {
            User u = users.get(e.getKey());
            JSONObject m = new JSONObject().put("u_uid", u.uid).put("u_username", u.username).put("uf_relation", e.getValue())
                    .put("uf_type", u.uid.equals(f.headUid) ? "2" : "1").put("u_height", u.height).put("u_weight", u.weight)
                    .put("age", age(u.birthday)).put("u_phone", u.phone).put("u_fete_day", u.birthday).put("u_sex", u.sex)
                    .put("constellation", constellation(u.birthday)).put("u_blood_type", u.bloodType).put("u_userimg", u.img)
                    .put("img_url", fileUrl()).put("addtime", f.addtime);
            List<Reading> wc = readingsOf(u.uid, "1");
            if (!wc.isEmpty()) {
                m.put("blood_glucose", wc.get(0).values.get("blood_glucose")).put("blood_oxygen_saturation", wc.get(0).values.get("blood_oxygen_saturation"));
            }
            List<Reading> bp = readingsOf(u.uid, "5");
            bp.addAll(readingsOf(u.uid, "2"));
            bp.sort((a, b) -> Long.compare(b.id, a.id));
            if (!bp.isEmpty()) {
                m.put("high_pressure", bp.get(0).values.get("high_pressure")).put("low_tension", bp.get(0).values.get("low_tension"));
            }
            list.put(m);
        }
        return o.put("list", list);
    }

    static String age(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return "";
        }
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
            Calendar n = Calendar.getInstance();
            int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return String.valueOf(Math.max(0, age));
        } catch (ParseException e) {
            return "";
        }
    }

    static String constellation(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return "";
        }
        int md = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
        int i = 0;
        while (i < starts.length && md >= starts[i]) {
            i++;
        }
        return names[i];
    }

    private Object sendJoinCode(Req req) {
        User me = session(req);
        Family f = familyOf(me);
        if (!f.headUid.equals(me.uid)) {
            throw fail("只有家长可以添加成员");
        }
        String phone = s(req.data, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        User other = byPhone(phone);
        if (other != null && !empty(other.familyId)) {
            throw fail("该用户已加入其他家庭");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#join", code);
        sms(phone, code, "加入家庭“" + f.name + "”的");
        return null;
    }

    private Object join(Req req) throws JSONException {
        User me = session(req);
        Family f = familyOf(me);
        if (!f.headUid.equals(me.uid) || !f.id.equals(s(req.data, "familyId"))) {
            throw fail("只有家长可以添加成员");
        }
        if (f.relations.size() >= 10) {
            throw fail("家庭成员已满10人");
        }
        String phone = s(req.data, "phone");
        checkCode(phone, "join", s(req.data, "vcode"));
        User u = byPhone(phone);
        if (u == null) {
            u = new User();
            u.uid = id();
            u.phone = phone;
            u.username = phone.substring(7);
            u.registerTime = System.currentTimeMillis();
            users.put(u.uid, u);
        }
        if (!empty(u.familyId)) {
            throw fail("该用户已加入其他家庭");
        }
        String relation = s(req.data, "relation");
        f.relations.put(u.uid, empty(relation) ? "0" : relation);
        u.familyId = f.id;
        message(u.uid, "", "加入家庭", "您已加入家庭“" + f.name + "”");
        return new JSONObject().put("u_uid", u.uid).put("u_username", u.username).put("u_phone", u.phone).put("u_sex", u.sex)
                .put("u_height", u.height).put("u_weight", u.weight).put("u_fete_day", u.birthday)
                .put("u_blood_type", u.bloodType).put("relation", f.relations.get(u.uid));
    }

    private Object updateMember(Req req) {
        User me = session(req);
        String uid = empty(s(req.data, "uid")) ? me.uid : s(req.data, "uid");
        User u = users.get(uid);
        if (u == null) {
            throw fail("用户不存在");
        }
        Family f = families.get(u.familyId);
        if (!uid.equals(me.uid) && (f == null || !f.id.equals(me.familyId) || !f.headUid.equals(me.uid))) {
            throw fail("只有家长可以编辑家人的信息");
        }
        if (!empty(s(req.data, "username"))) {
            u.username = s(req.data, "username");
        }
        if (!empty(s(req.data, "fete_day"))) {
            u.birthday = day(s(req.data, "fete_day"));
        }
        for (String[] kv : new String[][]{{"height", "h"}, {"weight", "w"}, {"sex", "s"}, {"blood_type", "b"}}) {
            String v = s(req.data, kv[0]);
            if (empty(v)) {
                continue;
            }
            switch (kv[1]) {
                case "h": u.height = v; break;
                case "w": u.weight = v; break;
                case "s": u.sex = v; break;
                default: u.bloodType = v; break;
            }
        }
        if (f != null && !empty(s(req.data, "relation"))) {
            f.relations.put(uid, s(req.data, "relation"));
        }
        String img = saveFile(req, "userimg", "user");
        if (img != null) {
            u.img = img;
        }
        return null;
    }

    private Object quit(Req req) {
        User me = session(req);
        Family f = familyOf(me);
        String uid = s(req.data, "member_uid");
        if (!empty(s(req.data, "user_family_id")) && !f.id.equals(s(req.data, "user_family_id"))) {
            throw fail("家庭不存在");
        }
        if (!f.relations.containsKey(uid)) {
            throw fail("该成员不在家庭中");
        }
        if (!uid.equals(me.uid) && !f.headUid.equals(me.uid)) {
            throw fail("只有家长可以移除成员");
        }
        if (uid.equals(f.headUid)) {
            for (String m : f.relations.keySet()) {
                users.get(m).familyId = "";
                if (!m.equals(me.uid)) {
                    message(m, "", "家庭解散", "家庭“" + f.name + "”已被家长解散");
                }
            }
            families.remove(f.id);
        } else {
            f.relations.remove(uid);
            users.get(uid).familyId = "";
        }
        return null;
    }

    // ---- health records ----

    private Object archiveList(Req req) throws JSONException {
        User me = session(req);
        String q = s(req.data, "query_name");
        JSONArray all = new JSONArray();
        for (int i = archives.size() - 1; i >= 0; i--) {
            Archive a = archives.get(i);
            if (!a.uid.equals(me.uid) || (!empty(q) && !a.name.contains(q))) {
                continue;
            }
            JSONArray imgs = new JSONArray();
            for (String img : a.imgs) {
                imgs.put(new JSONObject().put("record_img_url", img));
            }
            all.put(new JSONObject().put("health_record_id", a.id).put("name", a.name).put("organization", a.organization)
                    .put("conclusion", a.conclusion).put("subject", a.subject).put("healthtime", a.healthtime).put("imgList", imgs));
        }
        return page(all, pageIndex(req)).put("img_url", fileUrl());
    }

    private Object archiveAdd(Req req) {
        User me = session(req);
        if (empty(s(req.data, "name"))) {
            throw fail("请填写档案名称");
        }
        Archive a = new Archive();
        a.id = id();
        a.uid = me.uid;
        a.name = s(req.data, "name");
        a.organization = s(req.data, "organization");
        a.conclusion = s(req.data, "conclusion");
        a.subject = s(req.data, "subject");
        a.healthtime = day(s(req.data, "healthtime"));
        List<Map.Entry<String, byte[]>> pics = req.files.get("imgs[]");
        if (pics != null) {
            for (Map.Entry<String, byte[]> f : pics) {
                a.imgs.add(store("record", f.getKey(), f.getValue()));
            }
        }
        archives.add(a);
        return null;
    }

    private Object archiveDelete(Req req) {
        User me = session(req);
        String id = s(req.data, "health_record_id");
        for (Iterator<Archive> it = archives.iterator(); it.hasNext(); ) {
            Archive a = it.next();
            if (a.id.equals(id) && a.uid.equals(me.uid)) {
                it.remove();
                for (String img : a.imgs) {
                    files.remove(img);
                }
                return null;
            }
        }
        throw fail("档案不存在");
    }

    // ---- consultation and doctors ----

    private Object consultList(Req req) throws JSONException {
        User me = session(req);
        long since = time(s(req.data, "refer_time"), Long.MIN_VALUE);
        JSONArray list = new JSONArray();
        for (Chat c : chats) {
            if (c.uid.equals(me.uid) && time(c.time, 0) >= since) {
                list.put(new JSONObject().put("addtime", c.time).put("content", c.content).put("type", c.type));
            }
        }
        return new JSONObject().put("list", list);
    }

    private Object consultSend(Req req) {
        User me = session(req);
        String content = s(req.data, "content");
        if (empty(content)) {
            throw fail("请输入咨询内容");
        }
        Chat mine = new Chat();
        mine.uid = me.uid;
        mine.content = content;
        mine.time = now();
        mine.type = 1;
        chats.add(mine);
        return null;
    }

    private Object doctors(Req req) throws JSONException {
        session(req);
        String specialty = s(req.data, "specialty_id");
        JSONArray all = new JSONArray();
        JSONArray ds = seed.getJSONArray("doctors");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject d = ds.getJSONObject(i);
            if (!empty(specialty) && !"0".equals(specialty) && !specialty.equals(d.getString("specialty_id"))) {
                continue;
            }
            JSONObject h = hospital(d.getString("hospital"));
            all.put(new JSONObject().put("doctor_id", d.getString("doctor_id")).put("name", d.getString("name"))
                    .put("img", "").put("hid", h.getString("id")).put("be_good_at", d.getString("be_good_at"))
                    .put("describe", d.getString("describe")).put("specialty_name", d.getString("specialty_name"))
                    .put("technical_title", d.getString("technical_title")).put("hospital", h.getString("name"))
                    .put("hospital_level", h.getString("level")));
        }
        return page(all, pageIndex(req)).put("img_url", fileUrl());
    }

    private JSONObject hospital(String id) throws JSONException {
        JSONArray hs = seed.getJSONArray("hospitals");
        for (int i = 0; i < hs.length(); i++) {
            if (hs.getJSONObject(i).getString("id").equals(id)) {
                return hs.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no hospital " + id);
    }

    private Object ask(Req req) throws JSONException {
        User me = session(req);
        if (empty(s(req.data, "issue"))) {
            throw fail("请描述您的问题");
        }
        questions.add(new JSONObject(req.data.toString()).put("uid", me.uid).put("time", now()));
        message(me.uid, "", "免费提问", "您的问题已提交，医生回复后会通知您。");
        return null;
    }

    // ---- GPRS blood-pressure meters ----

    private Object bindMeter(Req req) {
        User me = session(req);
        String number = s(req.data, "number");
        if (!number.matches("[0-9A-Za-z]{6,20}")) {
            throw fail("设备编号不正确");
        }
        for (User u : users.values()) {
            if (u != me && number.equals(u.bioland)) {
                throw fail("该设备已被其他用户绑定");
            }
        }
        me.bioland = number;
        return null;
    }

    private Object meterRecords(Req req) throws JSONException {
        User me = session(req);
        JSONArray list = new JSONArray();
        for (int i = readings.size() - 1; i >= 0; i--) {
            Reading r = readings.get(i);
            if ("5".equals(r.type) && me.bioland.equals(r.values.get("meter"))) {
                list.put(json(r));
            }
        }
        return new JSONObject().put("healthData", list);
    }

    private Object giveRecord(Req req) {
        User me = session(req);
        String id = s(req.data, "user_health_id");
        String to = s(req.data, "member_uid");
        if (!to.equals(me.uid) && !sameFamily(me.uid, to)) {
            throw fail("该成员不在您的家庭中");
        }
        for (Reading r : readings) {
            if (String.valueOf(r.id).equals(id) && "5".equals(r.type) && me.bioland.equals(r.values.get("meter"))) {
                r.uid = to;
                return null;
            }
        }
        throw fail("记录不存在");
    }

    /** What the GPRS meter sends after a measurement: its number and the reading. */
    private Object meterReport(Req req) throws JSONException {
        String number = s(req.data, "number");
        User owner = null;
        for (User u : users.values()) {
            if (number.equals(u.bioland)) {
                owner = u;
            }
        }
        if (owner == null) {
            throw fail("设备未绑定");
        }
        Reading r = new Reading();
        r.type = "5";
        r.uid = owner.uid;
        r.time = now();
        try {
            r.values.put("high_pressure", num(s(req.data, "high")));
            r.values.put("low_tension", num(s(req.data, "low")));
            r.values.put("heart_rate", num(s(req.data, "pulse")));
        } catch (NumberFormatException e) {
            throw fail("数据格式不正确");
        }
        r.values.put("meter", number);
        add(r);
        String what = describe(r) + "，心率" + r.values.get("heart_rate") + "次/分";
        message(owner.uid, "2", "血压计测量结果", what);
        JSONObject extra = new JSONObject().put("type", "5").put("time", r.time).put("data", new JSONObject()
                .put("id", String.valueOf(r.id)).put("value1", r.values.get("high_pressure"))
                .put("value2", r.values.get("low_tension")).put("value3", r.values.get("heart_rate")).put("value4", r.time));
        push("u" + owner.uid, new JSONObject().put("title", "血压计测量结果").put("alert", what).put("message", what)
                .put("extra", extra.toString()));
        return new JSONObject().put("user_health_id", String.valueOf(r.id));
    }

    private void push(String alias, JSONObject payload) {
        if (pushListener != null) {
            pushListener.accept(alias, payload);
        }
    }
}
