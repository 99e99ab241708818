// Stands in for the app's API server: login, profile, health, messages and band binding (part of StandInServer).
package com.norlevex.standin;

import static com.norlevex.standin.StandInServer.Fail;
import static com.norlevex.standin.StandInServer.Handler;
import static com.norlevex.standin.StandInServer.Req;
import static com.norlevex.standin.StandInServer.m;
import static com.norlevex.standin.StandInServer.ok;
import static com.norlevex.standin.StandInServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Login, registration, profile, health, heart rate, points, messages and the bound wristband. */
class AccountApi {

    private final Store s;

    private AccountApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> r, Store store) {
        AccountApi a = new AccountApi(store);
        r.put("api/newLogin/sendSMSCode", a::sendCode);
        r.put("api/newLogin/login", a::login);
        r.put("api/newLogin/tokenLogin", a::tokenLogin);
        r.put("api/appuser/wxRegister", a::wxRegister);
        r.put("api/pushMsg/setToken", a::setPushToken);
        r.put("api/indexInfo/getAppVersion", a::appVersion);
        r.put("api/appuser/getLoginInfo", q -> ok(a.userInfo(q.user())));
        r.put("api/appuser/getUserFullInfo", a::userFullInfo);
        r.put("api/appuser/improveAppUserInfo", a::improveInfo);
        r.put("api/appuser/updateAppUser", a::updateUser);
        r.put("api/appuser/changeHeadImg", a::changeHeadImg);
        r.put("api/appuser/changePwd", a::changePwd);
        r.put("api/appuser/giveFeedback", a::feedback);
        r.put("api/appuser/getSportTag", q -> ok(store.sportTags));
        r.put("api/health/getHealthData", q -> ok(a.health(q.user())));
        r.put("api/health/addHealthData", a::addHealthData);
        r.put("api/health/getHealthReport", a::healthReport);
        r.put("api/appuser/getUserBpm", a::userBpm);
        r.put("api/appuser/saveUserBpm", a::saveBpm);
        r.put("api/appuser/getPointsRecord", a::pointsRecord);
        r.put("api/indexInfo/getMsgPage", q -> a.messages(q, false));
        r.put("api/indexInfo/getSnsMsgs", q -> a.messages(q, true));
        r.put("api/appuser/gearBind", a::gearBind);
        r.put("api/appuser/getGearInfo", q -> ok(a.gear(q.user())));
        r.put("api/appuser/gearUnbind", a::gearUnbind);
    }

    private static String phone(Req q) {
        String phone = q.s("", "phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
        return phone;
    }

    /** The code last sent to the phone must match; it is used up by a match. */
    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(s.smsCodes.get(phone))) throw new Fail(2, "验证码错误");
        s.smsCodes.remove(phone);
    }

    /** errCode 0 with the token for a complete profile, 1 with the token while the profile is incomplete. */
    private Object loggedIn(Store.User u) {
        return m("errCode", u.complete ? 0 : 1, "errMsg", u.complete ? "登录成功" : "请完善个人资料", "obj", s.newToken(u));
    }

    private Object sendCode(Req q) {
        s.newSmsCode(phone(q));
        return ok("验证码已发送", null);
    }

    private Object login(Req q) {
        String phone = phone(q);
        checkCode(phone, q.p("code"));
        Store.User u = s.userByPhone(phone);
        return loggedIn(u != null ? u : s.newUser(phone));
    }

    private Object tokenLogin(Req q) {
        String openId = q.need("缺少第三方账号", "openId");
        String mark = q.s("wechat", "takenMark");
        Store.User u = s.userByOpenId(openId, mark);
        if (u == null) {
            s.thirdParty.put(mark + ":" + openId, new String[]{q.s("", "nickName"), q.s("", "headLogo")});
            return m("errCode", -1, "errMsg", "请先绑定手机号", "obj", null);
        }
        return loggedIn(u);
    }

    private Object wxRegister(Req q) {
        String openId = q.need("缺少第三方账号", "openId");
        String mark = q.s("wechat", "takenMark");
        String phone = phone(q);
        checkCode(phone, q.p("code"));
        Store.User u = s.userByPhone(phone);
        if (u == null) u = s.newUser(phone);
        u.openId = openId;
        u.takenMark = mark;
        String pwd = q.p("password");
        if (pwd != null && !pwd.isEmpty()) u.password = pwd;
        String[] third = s.thirdParty.remove(mark + ":" + openId);
        if (third != null && u.nickName.isEmpty()) u.nickName = third[0];
        if (third != null && u.headLogo.isEmpty()) u.headLogo = third[1];
        return loggedIn(u);
    }

    private Object setPushToken(Req q) {
        q.user().deviceToken = q.need("缺少设备标识", "deviceToken");
        return ok("");
    }

    /** Up to date unless the caller's versionCode is older than the latest. */
    private Object appVersion(Req q) {
        Store.Version v = s.appVersion;
        int code = q.i(-1, "versionCode");
        boolean updated = code < 0 || code >= v.versionCode;
        return ok(m("isUpdated", updated, "updated", updated, "showVersion", v.showVersion, "versionName", v.versionName,
                "versionCode", v.versionCode, "downloadLink", s.url(v.downloadLink)));
    }

    Map<String, Object> userInfo(Store.User u) {
        int snsCount = 0, praiseSum = 0;
        for (Store.Post p : s.posts) {
            if (p.userId != u.userId) continue;
            snsCount++;
            praiseSum += s.praisesOf(p.id).size();
        }
        return m("userId", u.userId, "nickName", u.nickName, "headLogo", s.url(u.headLogo), "sex", u.sex, "height", u.height,
                "weight", u.weight, "birth", u.birth, "age", Store.age(u.birth), "phone", u.phone, "snsCount", snsCount,
                "praiseSum", praiseSum, "points", s.points(u.userId));
    }

    private Object userFullInfo(Req q) {
        Store.User u = q.user();
        List<Store.Run> runs = s.runsOf(u.userId);
        long steps = 0, time = 0;
        double distance = 0, calorie = 0;
        Store.Run last = null;
        for (Store.Run r : runs) {
            steps += r.stepNum;
            time += r.consumeTime;
            distance += r.distance;
            calorie += r.consumeCalorie;
            if (last == null || r.createTime > last.createTime) last = r;
        }
        List<Object> achievement = new ArrayList<>();
        for (Store.Achievement a : s.achievements) {
            if (runs.size() >= a.count && distance / 1000 >= a.km) achievement.add(m("name", a.name));
        }
        Object sum = m("sumStep", steps, "sumTime", time, "sumDistance", distance, "sumCalorie", calorie, "count", runs.size());
        return ok(m("age", Store.age(u.birth), "points", s.points(u.userId), "achievement", achievement,
                "allRecords", m("sumRecord", sum), "lastRecord", last == null ? null : SportApi.record(s, last)));
    }

    private static int sex(Req q, int def) {
        int sex = q.i(def, "sex");
        if (sex != 1 && sex != 2) throw new Fail(1, "性别错误");
        return sex;
    }

    private static int positive(Req q, int def, String name, String message) {
        int v = q.i(def, name);
        if (v <= 0) throw new Fail(1, message);
        return v;
    }

    private static String birth(Req q, String def) {
        String birth = q.s(def, "birth");
        if (birth != null && !birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new Fail(1, "生日格式错误");
        return birth;
    }

    private Object improveInfo(Req q) {
        Store.User u = q.user();
        if (q.i(u.userId, "userId") != u.userId) throw new Fail(1, "用户不匹配");
        u.nickName = q.need("昵称不能为空", "nickName");
        u.sex = sex(q, 0);
        u.height = positive(q, 0, "height", "请填写身高");
        u.weight = positive(q, 0, "weight", "请填写体重");
        u.birth = birth(q, u.birth);
        u.favorite = q.s(u.favorite, "favorite");
        u.favorite2 = q.s(u.favorite2, "favorite2");
        u.favorite3 = q.s(u.favorite3, "favorite3");
        u.complete = true;
        return ok("资料已保存", null);
    }

    private Object updateUser(Req q) {
        Store.User u = q.user();
        if (q.p("nickName") != null) u.nickName = q.need("昵称不能为空", "nickName");
        if (q.p("sex") != null) u.sex = sex(q, u.sex);
        if (q.p("height") != null) u.height = positive(q, u.height, "height", "身高错误");
        if (q.p("weight") != null) u.weight = positive(q, u.weight, "weight", "体重错误");
        u.birth = birth(q, u.birth);
        return ok("修改成功", null);
    }

    private Object changeHeadImg(Req q) {
        Store.User u = q.user();
        String url = q.keepFile(u);
        u.headLogo = url;
        return ok("头像已更新", url);
    }

    /** A user who never set a password (SMS login) sets one here; otherwise the old one must match. */
    private Object changePwd(Req q) {
        Store.User u = q.user();
        String old = q.s("", "oldPwd"), pwd = q.need("新密码不能为空", "newPwd");
        if (u.password != null && !u.password.equals(old)) throw new Fail(1, "原密码错误");
        u.password = pwd;
        return ok("修改成功", null);
    }

    private Object feedback(Req q) {
        Store.Feedback f = new Store.Feedback();
        f.userId = q.user().userId;
        f.content = q.need("反馈内容不能为空", "content");
        f.createTime = System.currentTimeMillis();
        s.feedbacks.add(f);
        return ok("感谢您的反馈", null);
    }

    /** The user's last health data, or one filled from the profile before any was saved. */
    Store.Health health(Store.User u) {
        Store.Health h = s.healthData.get(u.userId);
        if (h == null) {
            h = new Store.Health();
            h.userId = u.userId;
            h.sex = u.sex;
            h.height = u.height;
            h.weight = u.weight;
        }
        return h;
    }

    private Object addHealthData(Req q) {
        Store.User u = q.user();
        Store.Health h = health(u);
        h.vitalCapacity = q.d(h.vitalCapacity, "vitalCapacity");
        h.grippingPower = q.d(h.grippingPower, "grippingPower");
        h.verticalJump = q.d(h.verticalJump, "verticalJump");
        h.oneLegStanding = q.d(h.oneLegStanding, "oneLegStanding");
        h.reaction = q.d(h.reaction, "reaction");
        h.sitAndReach = q.d(h.sitAndReach, "sitAndReach");
        h.pushUp = q.i(h.pushUp, "pushUp");
        h.steps = q.i(h.steps, "steps");
        h.sex = q.p("sex") != null ? sex(q, h.sex) : h.sex;
        h.height = q.d(h.height, "height");
        h.weight = q.d(h.weight, "weight");
        if (h.height <= 0 || h.weight <= 0) throw new Fail(1, "请填写身高和体重");
        s.healthData.put(u.userId, h);
        u.sex = h.sex > 0 ? h.sex : u.sex;
        u.height = (int) Math.round(h.height);
        u.weight = (int) Math.round(h.weight);
        return ok("保存成功", null);
    }

    /** BMI from the health data and its band's tip; the latest VO2max from analyseMRT, -1 when none. */
    private Object healthReport(Req q) {
        Store.User u = q.user();
        Store.Health h = health(u);
        double bmi = h.height > 0 ? Math.round(h.weight / Math.pow(h.height / 100, 2) * 10) / 10.0 : 0;
        Store.HealthTip tip = s.healthTips.get(s.healthTips.size() - 1);
        for (int i = s.healthTips.size() - 1; i >= 0; i--) if (bmi < s.healthTips.get(i).bmiMax) tip = s.healthTips.get(i);
        Store.Vo2 last = null;
        for (Store.Vo2 v : s.vo2s) if (v.userId == u.userId && (last == null || v.createTime >= last.createTime)) last = v;
        double vo2 = last == null ? -1 : last.vo2;
        String vo2Quality = vo2 < 0 ? "暂无数据" : vo2 < 30 ? "较差" : vo2 < 38 ? "一般" : vo2 < 45 ? "良好" : "优秀";
        return ok(m("bmi", bmi, "bmiQuality", bmi == 0 ? "暂无数据" : tip.bmiType, "vo2", vo2, "vo2Quality", vo2Quality, "healthTip", tip));
    }

    private Object userBpm(Req q) {
        Store.User u = q.user();
        List<Store.Bpm> l = new ArrayList<>();
        for (Store.Bpm b : s.bpms) if (b.userId == u.userId) l.add(b);
        l.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Object> out = new ArrayList<>();
        for (Store.Bpm b : l) out.add(m("bpm", b.bpm, "timeStr", f.format(new Date(b.createTime)), "createTime", b.createTime));
        return ok(out);
    }

    private Object saveBpm(Req q) {
        Store.Bpm b = new Store.Bpm();
        b.userId = q.user().userId;
        b.bpm = q.i(0, "bpm");
        if (b.bpm < 30 || b.bpm > 220) throw new Fail(1, "心率数据无效");
        b.createTime = System.currentTimeMillis();
        s.bpms.add(b);
        return ok("保存成功", null);
    }

    private Object pointsRecord(Req q) {
        Store.User u = q.user();
        List<Store.PointRecord> l = new ArrayList<>();
        for (Store.PointRecord r : s.pointRecords) if (r.userId == u.userId) l.add(r);
        l.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> out = new ArrayList<>();
        for (Store.PointRecord r : l) out.add(m("createTime", r.createTime, "point", r.point, "channelDesc", r.channelDesc));
        return ok(page(out, q.i(1, "pageNo"), 10));
    }

    /** System messages to everyone or to the caller, or (sns) praise notices on the caller's posts; newest first. */
    private Object messages(Req q, boolean sns) {
        Store.User u = q.user();
        List<Store.Message> l = new ArrayList<>();
        for (Store.Message msg : s.messages) if (msg.sns == sns && (msg.userId == u.userId || !sns && msg.userId == 0)) l.add(msg);
        l.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Object> out = new ArrayList<>();
        for (Store.Message msg : l) {
            Store.User from = s.user(msg.sendId);
            out.add(m("id", msg.id, "sendId", msg.sendId, "sendName", msg.sendName, "nickName", from != null ? from.nickName : msg.sendName,
                    "headLogo", from != null ? s.url(from.headLogo) : "", "content", msg.content, "sendTime", msg.createTime,
                    "photo", s.url(msg.photo == null ? "" : msg.photo), "snsId", msg.snsId));
        }
        return ok(page(out, q.i(1, "pageNo"), 10));
    }

    private Object gearBind(Req q) {
        Store.User u = q.user();
        String mac = q.need("缺少设备地址", "watchMac");
        for (Store.User o : s.users) if (o != u && mac.equalsIgnoreCase(o.gearMac)) throw new Fail(1, "该设备已被其他用户绑定");
        u.gearMac = mac;
        u.gearCode = q.s("", "watchId");
        u.gearName = q.s("", "watchName");
        return ok("绑定成功", null);
    }

    private Object gear(Store.User u) {
        if (u.gearMac == null) throw new Fail(1, "未绑定设备");
        return m("watchId", u.gearCode, "watchName", u.gearName, "watchMac", u.gearMac);
    }

    private Object gearUnbind(Req q) {
        Store.User u = q.user();
        gear(u);
        u.gearMac = u.gearCode = u.gearName = null;
        return ok("解绑成功", null);
    }
}
