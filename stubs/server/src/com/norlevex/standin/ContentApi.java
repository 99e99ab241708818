// Stands in for the app's API server: parks, articles, banners, community posts, uploads and weather (part of StandInServer).
package com.norlevex.standin;

import static com.norlevex.standin.StandInServer.Fail;
import static com.norlevex.standin.StandInServer.Handler;
import static com.norlevex.standin.StandInServer.Req;
import static com.norlevex.standin.StandInServer.m;
import static com.norlevex.standin.StandInServer.ok;
import static com.norlevex.standin.StandInServer.page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Parks and places, weather, SOS, home-page content, articles and sign-ups, and the community (posts, praises, uploads). */
class ContentApi {

    private final Store s;

    private ContentApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> r, Store store) {
        ContentApi a = new ContentApi(store);
        r.put("api/appuser/getNearestPark", q -> ok(a.parkInfo(a.nearest(q).get(0), q)));
        r.put("api/appuser/getNearestParks", a::nearestParks);
        r.put("api/found/getCityAndLoLa", a::cityAndLocation);
        r.put("api/found/getPositionInfo", a::positions);
        r.put("api/indexInfo/forHelp", a::forHelp);
        r.put("api/indexInfo/getWeather", q -> a.weather(q, false));
        r.put("weather/query", q -> a.weather(q, true));
        r.put("api/indexInfo/getIndexAdv", a::banners);
        r.put("api/found/getInfoTop", a::infoTop);
        r.put("api/found/getInfoPage", a::infoPage);
        r.put("api/indexInfo/getLastInfoList", a::lastInfoList);
        r.put("api/found/signEvent", a::signEvent);
        r.put("api/found/updateSnsNum", a::shared);
        r.put("api/upload/uploadFile", q -> ok("上传成功", q.keepFile(q.user())));
        r.put("api/found/addSns", a::addSns);
        r.put("api/found/getSnsPage", a::snsPage);
        r.put("api/found/getSnsById", a::snsDetail);
        r.put("api/found/deleteSns", a::deleteSns);
        r.put("api/found/givePraise", a::givePraise);
        r.put("api/indexInfo/getLastSns", a::lastSns);
    }

    static double lat(Req q) {
        return q.d(0, "latitude");
    }

    static double lng(Req q) {
        return q.d(0, "longitude");
    }

    private List<Store.Park> nearest(Req q) {
        return s.parksByDistance(lat(q), lng(q));
    }

    /** Park id from the request, else the park nearest the given position, else the default park. */
    static int parkId(Store s, Req q) {
        int id = q.i(0, "parkId");
        return id > 0 ? id : s.parksByDistance(lat(q), lng(q)).get(0).parkId;
    }

    private Object parkInfo(Store.Park p, Req q) {
        double lat = lat(q), lng = lng(q);
        return m("parkId", p.parkId, "parkName", p.parkName, "city", p.city, "address", p.address, "latitude", p.lat,
                "longitude", p.lng, "distance", lat == 0 && lng == 0 ? 0 : Math.round(Store.distance(lat, lng, p.lat, p.lng)));
    }

    private Object nearestParks(Req q) {
        List<Object> out = new ArrayList<>();
        for (Store.Park p : nearest(q)) if (out.size() < 10) out.add(parkInfo(p, q));
        return ok(out);
    }

    /** With cityName: "lng,lat" of that city. Without: the name of the city nearest the position. */
    private Object cityAndLocation(Req q) {
        String name = q.s("", "cityName");
        if (!name.isEmpty()) {
            Store.City c = s.city(name);
            if (c == null) throw new Fail(1, "暂未开通该城市");
            return ok(String.format(Locale.US, "%.6f,%.6f", c.lng, c.lat));
        }
        return ok(s.nearestCity(lat(q), lng(q)).name);
    }

    /** Named places and parks nearest the position, with their distance. */
    private Object positions(Req q) {
        final double lat = lat(q), lng = lng(q);
        List<Store.Place> all = new ArrayList<>(s.places);
        for (Store.Park p : s.parks) {
            Store.Place pl = new Store.Place();
            pl.name = p.parkName;
            pl.lat = p.lat;
            pl.lng = p.lng;
            all.add(pl);
        }
        all.sort(Comparator.comparingDouble(p -> Store.distance(lat, lng, p.lat, p.lng)));
        List<Object> out = new ArrayList<>();
        for (Store.Place p : all.subList(0, Math.min(10, all.size()))) {
            out.add(m("address", p.name, "location", m("lng", p.lng, "lat", p.lat), "distance", Math.round(Store.distance(lat, lng, p.lat, p.lng))));
        }
        return ok(out);
    }

    private Object forHelp(Req q) {
        Store.Sos sos = new Store.Sos();
        sos.userId = q.user().userId;
        sos.latitude = lat(q);
        sos.longitude = lng(q);
        sos.parkId = parkId(s, q);
        sos.createTime = System.currentTimeMillis();
        s.sosReports.add(sos);
        Store.Park p = s.park(sos.parkId);
        System.out.println("[stand-in] SOS from user " + sos.userId + " at " + sos.latitude + "," + sos.longitude + " (" + (p != null ? p.parkName : "-") + ")");
        return ok("求助信息已上报", p != null ? p.parkName : "");
    }

    /**
     * The weather of the city nearest the position, else of the park's city; the temperature follows the
     * hour of the day around the city's mean. The app server (getLocalWeather) answers in errCode/obj, the
     * weather service (checkLocalWeather, weather/query) in its own status/result.
     */
    private Object weather(Req q, boolean service) {
        Store.City c = lat(q) != 0 || lng(q) != 0 ? s.nearestCity(lat(q), lng(q)) : null;
        if (c == null) {
            Store.Park p = s.park(q.i(s.defaultParkId, "parkId"));
            c = s.city((p != null ? p : s.park(s.defaultParkId)).city);
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        double t = Math.round((c.temperature + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24)) * 10) / 10.0;
        if (!service) return ok(m("temperature", t, "weather", c.weather, "quality", c.quality, "city", c.name));
        return m("status", "0", "msg", "ok", "result", m("city", c.name, "temp", String.valueOf(Math.round(t)), "weather", c.weather,
                "aqi", m("aqi", String.valueOf(c.aqi), "quality", c.quality, "pm2_5", String.valueOf(c.pm2_5))));
    }

    private Object banners(Req q) {
        int parkId = parkId(s, q);
        List<Object> out = new ArrayList<>();
        for (Store.Banner b : s.banners) {
            if (b.parkId == 0 || b.parkId == parkId) out.add(m("title", b.title, "logo", s.url(b.logo), "infoId", b.infoId, "infoType", b.infoType));
        }
        return ok(out);
    }

    Map<String, Object> info(Store.Info i) {
        return m("infoId", i.infoId, "infoType", i.infoType, "infoTypeName", i.infoTypeName, "title", i.title, "logo", s.url(i.logo),
                "label", i.label, "content", i.content, "parkId", i.parkId, "readNum", i.readNum, "signCount", i.signCount,
                "shareNum", i.shareNum, "top", i.top, "endTime", i.endTime, "createTime", i.createTime,
                "advId", String.valueOf(i.infoId), "advType", String.valueOf(i.infoType));
    }

    /** Articles of the type (0 = all) for the park (or for all parks) whose title holds the keyword; pinned first, then newest. */
    private List<Object> infos(int infoType, int parkId, String keyword) {
        List<Store.Info> l = new ArrayList<>();
        for (Store.Info i : s.infos) {
            if ((infoType == 0 || i.infoType == infoType) && (i.parkId == 0 || parkId == 0 || i.parkId == parkId)
                    && (keyword.isEmpty() || i.title.contains(keyword))) l.add(i);
        }
        l.sort((a, b) -> a.top != b.top ? b.top - a.top : Long.compare(b.createTime, a.createTime));
        List<Object> out = new ArrayList<>();
        for (Store.Info i : l) out.add(info(i));
        return out;
    }

    private Object infoTop(Req q) {
        List<Object> l = infos(q.i(3, "infoType"), parkId(s, q), "");
        return ok(new ArrayList<>(l.subList(0, Math.min(3, l.size()))));
    }

    private Object infoPage(Req q) {
        List<Object> l = infos(q.i(0, "infoType"), q.i(0, "parkId"), q.s("", "title"));
        return ok(page(l, q.i(1, "pageNo"), 10));
    }

    private Object lastInfoList(Req q) {
        List<Object> sports = infos(2, parkId(s, q), ""), news = infos(1, parkId(s, q), "");
        return ok(m("tyxx", sports.isEmpty() ? null : sports.get(0), "zwxx", news.isEmpty() ? null : news.get(0)));
    }

    private Object signEvent(Req q) {
        Store.User u = q.user();
        Store.Info i = s.info(q.i(0, "infoId"));
        if (i == null || i.infoType != 3) throw new Fail(1, "活动不存在");
        if (i.endTime > 0 && i.endTime < System.currentTimeMillis()) throw new Fail(1, "报名已截止");
        for (Store.SignUp x : s.signUps) if (x.userId == u.userId && x.infoId == i.infoId) throw new Fail(1, "您已报名该活动");
        Store.SignUp x = new Store.SignUp();
        x.userId = u.userId;
        x.infoId = i.infoId;
        x.title = q.s(i.title, "title");
        x.name = q.need("请填写姓名", "name");
        x.phone = q.s("", "phone");
        if (!x.phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
        x.createTime = System.currentTimeMillis();
        s.signUps.add(x);
        i.signCount++;
        return ok("报名成功", null);
    }

    private Object shared(Req q) {
        Store.Info i = s.info(q.i(0, "infoId"));
        if (i == null) throw new Fail(1, "资讯不存在");
        i.shareNum++;
        return ok(String.valueOf(i.shareNum));
    }

    private Object addSns(Req q) {
        Store.User u = q.user();
        Store.Post p = new Store.Post();
        p.content = q.s("", "content");
        for (String img : q.s("", "imgs").split(",")) if (!img.trim().isEmpty()) p.imgs.add(img.trim());
        if (p.content.isEmpty() && p.imgs.isEmpty()) throw new Fail(1, "内容不能为空");
        if (p.imgs.size() > 9) throw new Fail(1, "最多9张图片");
        p.id = s.nextId();
        p.userId = u.userId;
        p.position = q.s("", "position");
        p.latitude = lat(q);
        p.longitude = lng(q);
        p.parkId = parkId(s, q);
        p.createTime = System.currentTimeMillis();
        s.posts.add(p);
        return ok("发布成功", String.valueOf(p.id));
    }

    private List<Object> imgs(Store.Post p) {
        List<Object> l = new ArrayList<>();
        for (String img : p.imgs) l.add(m("imgurl", s.url(img), "snsId", p.id, "parkId", p.parkId, "createTime", p.createTime, "isdel", 0));
        return l;
    }

    Map<String, Object> sns(Store.Post p, Store.User viewer) {
        Store.User author = s.user(p.userId);
        Store.Park park = s.park(p.parkId);
        List<Object> praised = new ArrayList<>();
        boolean mine = false;
        for (Store.Praise pr : s.praisesOf(p.id)) {
            Store.User pu = s.user(pr.userId);
            boolean me = viewer != null && viewer.userId == pr.userId;
            mine |= me;
            praised.add(m("userId", pr.userId, "headLogo", pu != null ? s.url(pu.headLogo) : "", "nickName", pu != null ? pu.nickName : "", "isMe", me));
        }
        return m("id", p.id, "userId", p.userId, "userName", author != null ? author.nickName : "", "userHeadLogo", author != null ? s.url(author.headLogo) : "",
                "content", p.content, "createTime", p.createTime, "position", p.position, "parkId", p.parkId, "parkName", park != null ? park.parkName : "",
                "latitude", p.latitude, "longitude", p.longitude, "readNum", p.readNum, "isdel", 0, "praiseNum", praised.size(), "isPraise", mine,
                "praisedUser", praised, "snsImgs", imgs(p));
    }

    /** The community feed of the park (no userId, or -1) or one user's posts in every park; newest first. */
    private Object snsPage(Req q) {
        Store.User viewer = q.optUser();
        int userId = q.i(-1, "userId");
        int parkId = userId > 0 ? 0 : q.i(0, "parkId");
        List<Store.Post> l = new ArrayList<>();
        for (Store.Post p : s.posts) if (userId > 0 ? p.userId == userId : parkId == 0 || p.parkId == parkId) l.add(p);
        l.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> out = new ArrayList<>();
        for (Store.Post p : l) out.add(sns(p, viewer));
        return ok(page(out, q.i(1, "pageNo"), 10));
    }

    private Store.Post post(Req q) {
        Store.Post p = s.post(q.i(0, "snsId"));
        if (p == null) throw new Fail(1, "该动态已被删除");
        return p;
    }

    private Object snsDetail(Req q) {
        Store.Post p = post(q);
        p.readNum++;
        Map<String, Object> d = sns(p, q.optUser());
        List<Object> praised = new ArrayList<>();
        for (Store.Praise pr : s.praisesOf(p.id)) {
            Store.User pu = s.user(pr.userId);
            praised.add(m("userId", pr.userId, "userHeadLogo", pu != null ? s.url(pu.headLogo) : "", "nickName", pu != null ? pu.nickName : ""));
        }
        d.put("praised", praised);
        return ok(d);
    }

    private Object deleteSns(Req q) {
        Store.User u = q.user();
        Store.Post p = post(q);
        if (p.userId != u.userId) throw new Fail(1, "只能删除自己的动态");
        s.posts.remove(p);
        s.praises.removeIf(pr -> pr.snsId == p.id);
        return ok("删除成功", null);
    }

    /** Records the praise and tells the author, with the post's first image. */
    private Object givePraise(Req q) {
        Store.User u = q.user();
        Store.Post p = post(q);
        for (Store.Praise pr : s.praisesOf(p.id)) if (pr.userId == u.userId) throw new Fail(1, "已点赞");
        Store.Praise pr = new Store.Praise();
        pr.snsId = p.id;
        pr.userId = u.userId;
        pr.createTime = System.currentTimeMillis();
        s.praises.add(pr);
        if (p.userId != u.userId) {
            Store.Message msg = new Store.Message();
            msg.id = s.nextId();
            msg.sns = true;
            msg.userId = p.userId;
            msg.sendId = u.userId;
            msg.sendName = u.nickName;
            msg.snsId = p.id;
            msg.content = "赞了你的动态";
            msg.photo = p.imgs.isEmpty() ? "" : p.imgs.get(0);
            msg.createTime = pr.createTime;
            s.messages.add(msg);
        }
        return ok("点赞成功", String.valueOf(s.praisesOf(p.id).size()));
    }

    /** The park's newest post that has an image; obj null when there is none. */
    private Object lastSns(Req q) {
        int parkId = parkId(s, q);
        Store.Post last = null;
        for (Store.Post p : s.posts) {
            if (p.parkId == parkId && !p.imgs.isEmpty() && (last == null || p.createTime > last.createTime)) last = p;
        }
        return ok(last == null ? null : sns(last, q.optUser()));
    }
}
