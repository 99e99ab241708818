// Stands in for the servers' database: the stand-in server's in-memory store, filled from seed.json.
package com.norlevex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The stand-in server's in-memory store. Gson fills it from the seed file standin/seed.json, whose keys are
 * the field names below; what the server keeps at run time goes into the same lists. In the seed, "hoursAgo"
 * becomes createTime and "endInDays" becomes endTime, counted from the moment of loading.
 */
public class Store {

    public static class Park { public int parkId; public String parkName, city, address; public double lat, lng; }

    public static class City { public String name, weather, quality; public double lat, lng, temperature; public int aqi, pm2_5; }

    public static class Place { public String name; public double lat, lng; }

    public static class Version { public int versionCode; public String versionName, showVersion, downloadLink; }

    public static class EqpType { public int id, runType; public String code, name, img, video; }

    public static class Equipment { public String unId, mac, yardName; public int typeId, parkId; public double lat, lng; }

    public static class Music {
        public int musicId, runTypeId, parkId, praiseNum, downloadNum;
        public String musicName, singer, url, logo, tags;
        public long createTime;
    }

    public static class Info {
        public int infoId, infoType, parkId, readNum, signCount, shareNum, top;
        public String infoTypeName, title, label, logo, content;
        public long createTime, endTime;
    }

    public static class Banner { public String title, logo; public int infoId, infoType, parkId; }

    public static class HealthTip { public int id; public String bmiType, bmiRange, bmiTip; public double bmiMin, bmiMax; }

    public static class Achievement { public String name; public double km; public int count; }

    public static class User {
        public int userId, sex, height, weight;
        public String phone, password, openId, takenMark, nickName, headLogo, birth, favorite, favorite2, favorite3;
        public String deviceToken, gearCode, gearName, gearMac;
        public boolean complete;
        public long createTime;
    }

    /** A finished run (stype 1 free, 2 way), a smart-equipment session (stype 3), or a lap report. */
    public static class Run {
        public int id, userId, parkId, stype, wayId, deviceType, stepNum, dpm, loop, times, groups, points;
        public double distance, consumeCalorie, stepPace, speed, heartRate;
        public long consumeTime, mrt, createTime;
    }

    public static class Post {
        public int id, userId, parkId, readNum;
        public String content, position;
        public List<String> imgs = new ArrayList<>();
        public double latitude, longitude;
        public long createTime;
    }

    public static class Praise { public int snsId, userId; public long createTime; }

    /** A system message (userId 0 = everyone) or, with sns set, a praise notice to the author. */
    public static class Message {
        public int id, userId, sendId, snsId;
        public boolean sns;
        public String sendName, content, photo;
        public long createTime;
    }

    public static class PointRecord { public int userId, point; public String channelDesc; public long createTime; }

    public static class Bpm { public int userId, bpm; public long createTime; }

    public static class Health {
        public int userId, sex, steps, pushUp;
        public double vitalCapacity, reaction, sitAndReach, verticalJump, oneLegStanding, weight, grippingPower, height;
    }

    public static class Vo2 { public int userId; public double vo2, heartRate; public long mrt, createTime; }

    public static class SignUp { public int userId, infoId; public String title, phone, name; public long createTime; }

    public static class Feedback { public int userId; public String content; public long createTime; }

    public static class Sos { public int userId, parkId; public double latitude, longitude; public long createTime; }

    public static class Upload { public String name, contentType; public byte[] data; public int userId; public long createTime; }

    public static class HistorySport { public String mac; public long consumeTime, createTime; }

    public static class EqpData { public Map<String, String> params; public long createTime; }

    public static class EqpReport { public int userId; public String unId, content; public long createTime; }

    // seed only
    public int defaultParkId, defaultRunTypeId;
    public Version appVersion;
    public List<Park> parks = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<Place> places = new ArrayList<>();
    public List<JsonObject> ways = new ArrayList<>();
    public List<JsonObject> runTypes = new ArrayList<>();
    public List<EqpType> equipmentTypes = new ArrayList<>();
    public List<Equipment> equipments = new ArrayList<>();
    public List<Music> musics = new ArrayList<>();
    public List<Info> infos = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<JsonObject> sportTags = new ArrayList<>();
    public List<HealthTip> healthTips = new ArrayList<>();
    public List<Achievement> achievements = new ArrayList<>();
    // seeded and kept
    public List<User> users = new ArrayList<>();
    public List<Run> runs = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    public List<Praise> praises = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<PointRecord> pointRecords = new ArrayList<>();
    public List<Bpm> bpms = new ArrayList<>();
    // kept
    public List<Run> laps = new ArrayList<>();
    public List<Vo2> vo2s = new ArrayList<>();
    public List<SignUp> signUps = new ArrayList<>();
    public List<Feedback> feedbacks = new ArrayList<>();
    public List<Sos> sosReports = new ArrayList<>();
    public List<HistorySport> historySports = new ArrayList<>();
    public List<EqpData> eqpData = new ArrayList<>();
    public List<EqpReport> eqpReports = new ArrayList<>();
    public Map<Integer, Health> healthData = new HashMap<>();
    public Map<String, Upload> uploads = new HashMap<>();
    /** phone -> the last SMS code sent to it */
    public Map<String, String> smsCodes = new HashMap<>();
    /** token -> userId */
    public Map<String, Integer> tokens = new HashMap<>();
    /** takenMark:openId -> {nickName, headLogo} from a third-party sign-in not yet bound to a phone */
    public Map<String, String[]> thirdParty = new HashMap<>();

    transient String baseUrl = "";
    private transient int seq;
    private final transient SecureRandom random = new SecureRandom();

    private Store() {
    }

    /** Loads standin/seed.json from the class path, or from the file path when run standalone. */
    public static Store load() {
        try (InputStream in = open()) {
            JsonElement tree = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            relativeTimes(tree, System.currentTimeMillis());
            Store s = new Gson().fromJson(tree, Store.class);
            s.seq = 1000;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed data not readable", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/standin/seed.json");
        return in != null ? in : new FileInputStream(System.getProperty("standin.seed", "stubs/server/data/standin/seed.json"));
    }

    private static void relativeTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) relativeTimes(c, now);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("hoursAgo")) o.addProperty("createTime", now - (long) (o.remove("hoursAgo").getAsDouble() * 3600000));
            if (o.has("endInDays")) o.addProperty("endTime", now + o.remove("endInDays").getAsLong() * 86400000L);
            for (Entry<String, JsonElement> c : o.entrySet()) relativeTimes(c.getValue(), now);
        }
    }

    int nextId() {
        return ++seq;
    }

    /** An absolute URL on this server for a seed-relative path; absolute and empty values stay. */
    public String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : baseUrl + path;
    }

    public User user(int userId) {
        for (User u : users) if (u.userId == userId) return u;
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (phone.equals(u.phone)) return u;
        return null;
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    public User userByOpenId(String openId, String takenMark) {
        for (User u : users) if (openId.equals(u.openId) && takenMark.equals(u.takenMark)) return u;
        return null;
    }

    public User newUser(String phone) {
        User u = new User();
        u.userId = nextId();
        u.phone = phone;
        u.nickName = "";
        u.headLogo = "";
        u.birth = "";
        u.createTime = System.currentTimeMillis();
        users.add(u);
        award(u.userId, 50, "注册奖励");
        return u;
    }

    public String newToken(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(t, u.userId);
        return t;
    }

    /** Makes a random 6-digit code for the phone and logs it, standing in for the SMS gateway. */
    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in] SMS code for " + phone + ": " + code);
        return code;
    }

    public Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    public Park park(int parkId) {
        for (Park p : parks) if (p.parkId == parkId) return p;
        return null;
    }

    public JsonObject way(int wayId) {
        for (JsonObject w : ways) if (w.get("wayId").getAsInt() == wayId) return w;
        return null;
    }

    public JsonObject runType(int runTypeId) {
        for (JsonObject r : runTypes) if (r.get("runTypeId").getAsInt() == runTypeId) return r;
        return null;
    }

    public EqpType eqpType(int id) {
        for (EqpType t : equipmentTypes) if (t.id == id) return t;
        return null;
    }

    public Equipment equipment(String unId) {
        for (Equipment e : equipments) if (e.unId.equalsIgnoreCase(unId)) return e;
        return null;
    }

    public Info info(int infoId) {
        for (Info i : infos) if (i.infoId == infoId) return i;
        return null;
    }

    public int points(int userId) {
        int sum = 0;
        for (PointRecord r : pointRecords) if (r.userId == userId) sum += r.point;
        return sum;
    }

    public void award(int userId, int point, String channelDesc) {
        if (point == 0) return;
        PointRecord r = new PointRecord();
        r.userId = userId;
        r.point = point;
        r.channelDesc = channelDesc;
        r.createTime = System.currentTimeMillis();
        pointRecords.add(r);
    }

    public List<Praise> praisesOf(int snsId) {
        List<Praise> l = new ArrayList<>();
        for (Praise p : praises) if (p.snsId == snsId) l.add(p);
        return l;
    }

    public List<Run> runsOf(int userId) {
        List<Run> l = new ArrayList<>();
        for (Run r : runs) if (r.userId == userId) l.add(r);
        return l;
    }

    /** Parks nearest first; with no position (0/0) the default park leads and the rest follow by id. */
    public List<Park> parksByDistance(double lat, double lng) {
        List<Park> l = new ArrayList<>(parks);
        if (lat == 0 && lng == 0) l.sort(Comparator.comparingInt(p -> p.parkId == defaultParkId ? Integer.MIN_VALUE : p.parkId));
        else l.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.lat, p.lng)));
        return l;
    }

    public City city(String name) {
        for (City c : cities) if (name.contains(c.name) || c.name.contains(name)) return c;
        return null;
    }

    public City nearestCity(double lat, double lng) {
        if (lat == 0 && lng == 0) return city(park(defaultParkId).city);
        City best = null;
        for (City c : cities) if (best == null || distance(lat, lng, c.lat, c.lng) < distance(lat, lng, best.lat, best.lng)) best = c;
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public static int age(String birth) {
        if (birth == null || !birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return 0;
        String[] p = birth.split("-");
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
        int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        int bm = Integer.parseInt(p[1]), bd = Integer.parseInt(p[2]);
        return month < bm || month == bm && day < bd ? age - 1 : age;
    }
}
