// Stands in for the app's API server and the equipment server: ways, runs, rankings, music and equipment (part of StandInServer).
package com.norlevex.standin;

import static com.norlevex.standin.StandInServer.Fail;
import static com.norlevex.standin.StandInServer.GSON;
import static com.norlevex.standin.StandInServer.Handler;
import static com.norlevex.standin.StandInServer.Req;
import static com.norlevex.standin.StandInServer.m;
import static com.norlevex.standin.StandInServer.ok;
import static com.norlevex.standin.StandInServer.page;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Smart trails, runs, VO2max, rankings, records, music, smart-equipment sessions, and the equipment server (equipment/...). */
class SportApi {

    private final Store s;

    private SportApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> r, Store store) {
        SportApi a = new SportApi(store);
        r.put("api/musicRun/getWay", a::way);
        r.put("api/musicRun/finishRun", a::finishRun);
        r.put("api/musicRun/finishRunCallBack", a::lap);
        r.put("api/sportTips/analyseMRT", a::analyseMrt);
        r.put("api/musicRun/getPeriodSportRecord", a::periodRecord);
        r.put("api/musicRun/getPeriodRankingList", a::periodRanking);
        r.put("api/appuser/getUserRankByWay", a::wayRanking);
        r.put("api/appuser/getSportRecordPage", a::recordPage);
        r.put("api/musicRun/getMusicPage", a::musicPage);
        r.put("api/musicRun/finishDevice", a::finishDevice);
        r.put("api/musicRun/getDeviceSumRecord", a::deviceSum);
        r.put("api/musicRun/getDeviceUseTime", a::deviceUseTime);
        r.put("api/musicRun/getDeviceHistoryList", a::deviceHistory);
        r.put("equipment/typeList", a::typeList);
        r.put("equipment/scanInfo", a::scanInfo);
        r.put("equipment/searchByGps", a::searchByGps);
        r.put("equipment/saveHistorySports", a::saveHistorySports);
        r.put("equipment/saveData", a::saveData);
        r.put("equipment/report", a::report);
    }

    /** The park's ways, each with its top three runners and head count; way and devices repeat the first one. */
    private Object way(Req q) {
        int parkId = ContentApi.parkId(s, q);
        List<JsonObject> ways = new ArrayList<>();
        for (JsonObject w : s.ways) {
            if (w.get("parkId").getAsInt() != parkId) continue;
            JsonObject o = w.deepCopy();
            o.addProperty("wayImg", s.url(o.get("wayImg").getAsString()));
            for (JsonElement d : o.getAsJsonArray("devices")) d.getAsJsonObject().addProperty("icon", s.url(d.getAsJsonObject().get("icon").getAsString()));
            int wayId = o.get("wayId").getAsInt();
            List<Map<String, Object>> rank = rank(r -> r.stype == 2 && r.wayId == wayId);
            o.add("wayRank", GSON.toJsonTree(rank.subList(0, Math.min(3, rank.size()))));
            o.addProperty("runnedPeople", rank.size());
            ways.add(o);
        }
        JsonObject first = ways.isEmpty() ? null : ways.get(0);
        return ok(ways.isEmpty() ? "该公园暂未开通智能步道" : "", m("defaultRunType", runType(s.defaultRunTypeId), "way", first,
                "devices", first == null ? new ArrayList<>() : first.get("devices"), "ways", ways));
    }

    private JsonObject runType(int id) {
        JsonObject rt = s.runType(id);
        if (rt == null) throw new Fail(1, "运动模式不存在");
        JsonObject o = rt.deepCopy();
        o.add("extraMap", new JsonObject());
        return o;
    }

    /** The fields every run, lap and equipment session sends. */
    private Store.Run run(Req q, Store.User u) {
        Store.Run r = new Store.Run();
        r.id = s.nextId();
        r.userId = u.userId;
        r.wayId = q.i(0, "wayId");
        r.deviceType = q.i(0, "deviceType");
        r.distance = q.d(0, "distance");
        r.consumeTime = q.l(0, "consumeTime");
        r.stepNum = q.i(0, "stepNum");
        r.consumeCalorie = q.d(0, "consumeCalorie");
        r.stepPace = q.d(0, "stepPace");
        r.speed = q.d(0, "speed");
        r.heartRate = q.d(0, "heartRate");
        r.mrt = q.l(0, "mrt");
        r.dpm = q.i(0, "dpm");
        r.loop = q.i(0, "loop");
        r.times = q.i(0, "times");
        r.groups = q.i(0, "groups");
        r.createTime = System.currentTimeMillis();
        if (r.distance < 0 || r.consumeTime < 0 || r.consumeCalorie < 0) throw new Fail(1, "运动数据无效");
        return r;
    }

    /** Keeps a free run (stype 1) or a way run (stype 2) and awards a point per 100 m. */
    private Object finishRun(Req q) {
        Store.User u = q.user();
        Store.Run r = run(q, u);
        r.stype = q.i(1, "stype");
        if (r.stype == 2) {
            JsonObject way = s.way(r.wayId);
            if (way == null) throw new Fail(1, "步道不存在");
            r.parkId = way.get("parkId").getAsInt();
        } else if (r.stype == 1) {
            r.parkId = ContentApi.parkId(s, q);
        } else {
            throw new Fail(1, "运动类型错误");
        }
        r.points = (int) (r.distance / 100);
        s.runs.add(r);
        s.award(u.userId, r.points, r.stype == 2 ? "智能步道奖励" : "跑步奖励");
        return ok("运动记录已保存", String.valueOf(r.points));
    }

    private Object lap(Req q) {
        Store.Run r = run(q, q.user());
        r.stype = q.i(2, "stype");
        r.parkId = ContentApi.parkId(s, q);
        s.laps.add(r);
        return ok("");
    }

    /**
     * VO2max from the time to cover the MRT distance (ACSM running: 0.2 ml/kg/min per m/min + 3.5), scaled by the
     * heart-rate reserve used when an average heart rate is given.
     */
    private Object analyseMrt(Req q) {
        Store.User u = q.user();
        long mrt = q.l(0, "mrt");
        // the app sends no distance: it is the MRT distance of the way the user's latest lap was on (1600 m off a way)
        double mrtDistance = 1600;
        for (Store.Run lap : s.laps) {
            JsonObject way = lap.userId == u.userId ? s.way(lap.wayId) : null;
            if (way != null && way.has("MRTDistance")) mrtDistance = way.get("MRTDistance").getAsDouble();
        }
        double hr = q.d(0, "heartRate");
        if (mrt <= 0 || mrtDistance <= 0) throw new Fail(1, "参数错误");
        double vo2 = 0.2 * mrtDistance / (mrt / 60000.0) + 3.5;
        int age = Store.age(u.birth);
        double hrMax = 208 - 0.7 * (age > 0 ? age : 30);
        if (hr > 80 && hr < hrMax) vo2 = vo2 * (hrMax - 70) / (hr - 70);
        Store.Vo2 v = new Store.Vo2();
        v.userId = u.userId;
        v.vo2 = Math.round(Math.max(10, Math.min(85, vo2)) * 10) / 10.0;
        v.mrt = mrt;
        v.heartRate = hr;
        v.createTime = System.currentTimeMillis();
        s.vo2s.add(v);
        return ok(m("vo2", v.vo2, "mrt", mrt, "heartRate", hr));
    }

    /** Start of the current day, week (from Monday), month or quarter. */
    static long periodStart(String period) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (period) {
            case "day":
                break;
            case "week":
                c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                break;
            case "month":
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case "quarter":
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
                break;
            default:
                throw new Fail(1, "排行类型错误");
        }
        return c.getTimeInMillis();
    }

    /** The caller's free-run and way-run sums for this quarter. */
    private Object periodRecord(Req q) {
        Store.User u = q.user();
        long from = periodStart("quarter");
        Map<String, Object> out = new LinkedHashMap<>();
        for (int stype = 1; stype <= 2; stype++) {
            long steps = 0, time = 0;
            double calorie = 0, distance = 0;
            int count = 0;
            for (Store.Run r : s.runsOf(u.userId)) {
                if (r.stype != stype || r.createTime < from) continue;
                steps += r.stepNum;
                time += r.consumeTime;
                calorie += r.consumeCalorie;
                distance += r.distance;
                count++;
            }
            out.put(stype == 1 ? "free" : "way", m("steps", steps, "consumeTime", time, "calorie", calorie, "distance", distance, "count", count));
        }
        return ok(out);
    }

    /** Users ranked by the sum of the distance of their matching runs; one entry shape serves every ranking entity. */
    private List<Map<String, Object>> rank(Predicate<Store.Run> filter) {
        Map<Integer, double[]> sums = new HashMap<>();
        for (Store.Run r : s.runs) {
            if (!filter.test(r)) continue;
            double[] a = sums.computeIfAbsent(r.userId, k -> new double[3]);
            a[0] += r.distance;
            a[1] += r.consumeTime;
            a[2] += r.points;
        }
        List<Map.Entry<Integer, double[]>> l = new ArrayList<>(sums.entrySet());
        l.sort((x, y) -> x.getValue()[0] != y.getValue()[0] ? Double.compare(y.getValue()[0], x.getValue()[0]) : x.getKey() - y.getKey());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, double[]> e : l) out.add(entry(s.user(e.getKey()), out.size() + 1, e.getValue()));
        return out;
    }

    private Map<String, Object> entry(Store.User u, int number, double[] a) {
        return m("userId", u.userId, "nickName", u.nickName, "headLogo", s.url(u.headLogo), "ranking", String.valueOf(number), "number", number,
                "sumDistance", a[0], "distance", a[0], "sumConsumeTime", (long) a[1], "points", (long) a[2]);
    }

    /** The caller's entry; one not ranked comes after everyone ranked, with zero sums. */
    private Map<String, Object> mine(List<Map<String, Object>> rank, Store.User u) {
        for (Map<String, Object> e : rank) if (e.get("userId").equals(u.userId)) return e;
        return entry(u, rank.size() + 1, new double[3]);
    }

    private static List<Map<String, Object>> slice(List<Map<String, Object>> l, Req q) {
        int size = 10, from = Math.max(q.i(1, "pageNo") - 1, 0) * size;
        return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
    }

    private Object periodRanking(Req q) {
        Store.User u = q.user();
        long from = periodStart(q.s("day", "type"));
        int parkId = q.i(0, "parkId");
        Predicate<Store.Run> inPeriod = r -> r.createTime >= from && (parkId == 0 || r.parkId == parkId);
        List<Map<String, Object>> way = rank(inPeriod.and(r -> r.stype == 2)), free = rank(inPeriod.and(r -> r.stype == 1));
        return ok(m("userWayRanking", mine(way, u), "userFreeRanking", mine(free, u), "wayRanking", slice(way, q), "freeRanking", slice(free, q)));
    }

    private Object wayRanking(Req q) {
        Store.User u = q.user();
        int wayId = q.i(0, "wayId");
        if (s.way(wayId) == null) throw new Fail(1, "步道不存在");
        List<Map<String, Object>> rank = rank(r -> r.stype == 2 && r.wayId == wayId);
        Map<String, Object> me = mine(rank, u);
        return ok(m("pager", page(rank, q.i(1, "pageNo"), 20), "sport", rank.contains(me) ? me : null));
    }

    static Map<String, Object> record(Store s, Store.Run r) {
        JsonObject way = s.way(r.wayId);
        Store.EqpType t = s.eqpType(r.deviceType);
        return m("id", r.id, "userId", r.userId, "parkId", r.parkId, "stype", r.stype, "wayId", r.wayId, "wayName", way != null ? way.get("wayName").getAsString() : "",
                "deviceType", r.deviceType, "deviceName", t != null ? t.name : "", "distance", r.distance, "consumeTime", r.consumeTime,
                "consumeCalorie", r.consumeCalorie, "stepNum", r.stepNum, "stepPace", r.stepPace, "speed", r.speed, "heartRate", r.heartRate,
                "points", r.points, "createTime", r.createTime);
    }

    private List<Store.Run> newest(Store.User u, Predicate<Store.Run> filter) {
        List<Store.Run> l = new ArrayList<>();
        for (Store.Run r : s.runsOf(u.userId)) if (filter.test(r)) l.add(r);
        l.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return l;
    }

    private Object recordPage(Req q) {
        int stype = q.i(0, "stype");
        List<Object> out = new ArrayList<>();
        for (Store.Run r : newest(q.user(), r -> stype == 0 ? r.stype != 3 : r.stype == stype)) out.add(record(s, r));
        return ok(page(out, q.i(1, "pageNo"), 10));
    }

    private Object musicPage(Req q) {
        int runTypeId = q.i(s.defaultRunTypeId, "runTypeId");
        JsonObject rt = runType(runTypeId);
        List<Object> out = new ArrayList<>();
        for (Store.Music mu : s.musics) {
            if (mu.runTypeId != runTypeId) continue;
            out.add(m("musicId", mu.musicId, "musicName", mu.musicName, "singer", mu.singer, "url", s.url(mu.url), "logo", s.url(mu.logo),
                    "runTypeId", mu.runTypeId, "parkId", mu.parkId, "tags", mu.tags, "praiseNum", mu.praiseNum, "downloadNum", mu.downloadNum,
                    "createTime", mu.createTime, "isPlay", false));
        }
        return ok(m("musics", page(out, q.i(1, "pageNo"), 20), "runType", rt));
    }

    /** Keeps a smart-equipment session (stype 3) and awards a point per minute. */
    private Object finishDevice(Req q) {
        Store.User u = q.user();
        Store.Run r = run(q, u);
        r.stype = 3;
        if (s.eqpType(r.deviceType) == null) throw new Fail(1, "设备类型错误");
        r.parkId = ContentApi.parkId(s, q);
        r.points = (int) (r.consumeTime / 60000);
        s.runs.add(r);
        s.award(u.userId, r.points, "智能器械奖励");
        return ok("运动记录已保存", String.valueOf(r.points));
    }

    private List<Store.Run> sessions(Req q) {
        return newest(q.user(), r -> r.stype == 3);
    }

    private Object deviceSum(Req q) {
        long time = 0, step = 0, points = 0;
        double distance = 0, calorie = 0, hr = 0;
        int withHr = 0;
        List<Store.Run> l = sessions(q);
        for (Store.Run r : l) {
            time += r.consumeTime;
            step += r.stepNum;
            points += r.points;
            distance += r.distance;
            calorie += r.consumeCalorie;
            if (r.heartRate > 0) {
                hr += r.heartRate;
                withHr++;
            }
        }
        return ok(m("sumTime", time, "avgHeartRate", withHr == 0 ? 0 : Math.round(hr / withHr), "count", l.size(), "sumDistance", distance,
                "sumCalorie", calorie, "sumStep", step, "points", points));
    }

    /** Sessions counted per equipment type, and per day (newest first) summed per type. */
    private Object deviceUseTime(Req q) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        Map<Long, Map<Integer, List<Store.Run>>> days = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        for (Store.Run r : sessions(q)) {
            counts.merge(r.deviceType, 1, Integer::sum);
            c.setTimeInMillis(r.createTime);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            days.computeIfAbsent(c.getTimeInMillis(), k -> new LinkedHashMap<>()).computeIfAbsent(r.deviceType, k -> new ArrayList<>()).add(r);
        }
        List<Object> useTime = new ArrayList<>(), useHistory = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            useTime.add(m("deviceType", e.getKey(), "count", e.getValue(), "name", s.eqpType(e.getKey()).name));
        }
        for (Map.Entry<Long, Map<Integer, List<Store.Run>>> day : days.entrySet()) {
            List<Object> records = new ArrayList<>();
            double dayCalorie = 0;
            for (Map.Entry<Integer, List<Store.Run>> t : day.getValue().entrySet()) {
                double calorie = 0, distance = 0;
                long time = 0, step = 0, dpm = 0;
                for (Store.Run r : t.getValue()) {
                    calorie += r.consumeCalorie;
                    distance += r.distance;
                    time += r.consumeTime;
                    step += r.stepNum;
                    dpm += r.dpm;
                }
                dayCalorie += calorie;
                records.add(m("deviceType", t.getKey(), "deviceName", s.eqpType(t.getKey()).name, "sumCalorie", calorie, "dpm", dpm / t.getValue().size(),
                        "sumTime", time, "sumStep", step, "sumDistance", distance));
            }
            useHistory.add(m("time", day.getKey(), "sumCalorie", dayCalorie, "deviceRecord", records));
        }
        return ok(m("useTime", useTime, "useHistory", useHistory));
    }

    /** One page of the caller's sessions on one equipment type, as a plain list. */
    private Object deviceHistory(Req q) {
        int type = q.i(0, "deviceType");
        List<Object> out = new ArrayList<>();
        for (Store.Run r : sessions(q)) {
            if (r.deviceType != type) continue;
            out.add(m("time", r.createTime, "distance", r.distance, "loop", r.loop, "dpm", r.dpm, "consumeTime", r.consumeTime,
                    "calorie", r.consumeCalorie, "stepNum", r.stepNum, "times", r.times, "groups", r.groups));
        }
        return ok(page(out, q.i(1, "pageNo"), 10).get("list"));
    }

    private Map<String, Object> type(Store.EqpType t) {
        return m("id", t.id, "code", t.code, "name", t.name, "runType", t.runType, "img", s.url(t.img), "video", s.url(t.video));
    }

    private Object typeList(Req q) {
        List<Object> out = new ArrayList<>();
        for (Store.EqpType t : s.equipmentTypes) out.add(type(t));
        return m("errCode", 0, "errMsg", "", "code", 0, "msg", "", "obj", out);
    }

    private Object scanInfo(Req q) {
        Store.Equipment e = s.equipment(q.need("缺少设备编号", "unId"));
        if (e == null) throw new Fail(1, "未找到该设备");
        Store.EqpType t = s.eqpType(e.typeId);
        return m("success", true, "message", "", "data", m("unId", e.unId, "deviceImg", s.url(t.img), "deviceMac", e.mac, "deviceType", t.code,
                "deviceId", t.id, "deviceName", t.name, "deviceVideo", s.url(t.video), "yardName", e.yardName, "runType", t.runType, "parkId", e.parkId));
    }

    /** Equipment within 20 km of the position, nearest first. */
    private Object searchByGps(Req q) {
        double lat = q.d(0, "lat"), lng = q.d(0, "lng");
        if (lat == 0 && lng == 0) throw new Fail(1, "未获取到位置信息");
        List<Store.Equipment> l = new ArrayList<>();
        for (Store.Equipment e : s.equipments) if (Store.distance(lat, lng, e.lat, e.lng) <= 20000) l.add(e);
        l.sort((a, b) -> Double.compare(Store.distance(lat, lng, a.lat, a.lng), Store.distance(lat, lng, b.lat, b.lng)));
        List<Object> out = new ArrayList<>();
        for (Store.Equipment e : l) {
            Store.EqpType t = s.eqpType(e.typeId);
            out.add(m("unId", e.unId, "deviceType", t.code, "address", t.name, "area", e.yardName, "distance", Math.round(Store.distance(lat, lng, e.lat, e.lng)),
                    "gps", String.format(Locale.US, "%.6f,%.6f", e.lng, e.lat)));
        }
        return m("code", 0, "msg", "", "errCode", 0, "obj", out);
    }

    /** Offline sessions read from a device: a JSON array of {consumeTime, createTime, mac}, as the request body. */
    private Object saveHistorySports(Req q) {
        String raw = q.body;
        Store.HistorySport[] list;
        try {
            list = GSON.fromJson(raw, Store.HistorySport[].class);
        } catch (JsonSyntaxException e) {
            list = null;
        }
        if (list == null) throw new Fail(1, "数据格式错误");
        for (Store.HistorySport h : list) if (h.mac == null || h.mac.isEmpty()) throw new Fail(1, "缺少设备地址");
        for (Store.HistorySport h : list) s.historySports.add(h);
        return m("success", true, "message", "已保存" + list.length + "条", "count", list.length);
    }

    private Object saveData(Req q) {
        q.need("缺少设备地址", "mac");
        Store.EqpData d = new Store.EqpData();
        d.params = new HashMap<>(q.params);
        d.params.remove("token");
        d.createTime = System.currentTimeMillis();
        s.eqpData.add(d);
        return m("success", true, "message", "保存成功");
    }

    private Object report(Req q) {
        Store.User u = q.user();
        Store.Equipment e = s.equipment(q.need("缺少设备编号", "unId"));
        if (e == null) throw new Fail(1, "设备不存在");
        Store.EqpReport r = new Store.EqpReport();
        r.userId = u.userId;
        r.unId = e.unId;
        r.content = q.need("请填写故障描述", "content");
        r.createTime = System.currentTimeMillis();
        s.eqpReports.add(r);
        return m("success", true, "message", "提交成功");
    }
}
