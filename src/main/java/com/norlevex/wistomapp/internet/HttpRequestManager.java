/*
 * Builds the form parameters for each server request and hands them to the shared
 * OkHttpClientManager. Results come back through a RequestResultCallback typed with the reply
 * wrapper. Each public method takes a fresh map from one of the builders, adds its own fields,
 * then calls post. Nothing is kept between calls, but the token and the GlobalVariable values are
 * read at the moment of the call, so they must already be current. Equipment calls append a path
 * to HttpUrls.equipmentMainUrl, and uploads and the device-history JSON use their own manager
 * methods instead of post.
 */
package com.norlevex.wistomapp.internet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.entity.AddressWrapper;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.DeviceRecordWrapper;
import com.norlevex.wistomapp.entity.EqpDeviceWrapper;
import com.norlevex.wistomapp.entity.EqpScanWrapper;
import com.norlevex.wistomapp.entity.EquipmentTypeWrapper;
import com.norlevex.wistomapp.entity.EquipmentWrapper;
import com.norlevex.wistomapp.entity.GearWrapper;
import com.norlevex.wistomapp.entity.HealthDataWrapper;
import com.norlevex.wistomapp.entity.HealthReportWrapper;
import com.norlevex.wistomapp.entity.HeartRateWrapper;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.entity.LastInfoListWrapper;
import com.norlevex.wistomapp.entity.LastSnsWrapper;
import com.norlevex.wistomapp.entity.MainBannerWrapper;
import com.norlevex.wistomapp.entity.MsgWrapper;
import com.norlevex.wistomapp.entity.MusicPageWrapper;
import com.norlevex.wistomapp.entity.NearParksWrapper;
import com.norlevex.wistomapp.entity.NearbyEqpsWrapper;
import com.norlevex.wistomapp.entity.NearestParkWrapper;
import com.norlevex.wistomapp.entity.NewBaseEntity;
import com.norlevex.wistomapp.entity.NewGameWrapper;
import com.norlevex.wistomapp.entity.PeriodSportWrapper;
import com.norlevex.wistomapp.entity.PointsRecordWrapper;
import com.norlevex.wistomapp.entity.PraiseWrapper;
import com.norlevex.wistomapp.entity.RankingListWrapper;
import com.norlevex.wistomapp.entity.SnsDetailWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.entity.SportsTagWrapper;
import com.norlevex.wistomapp.entity.UserFullWrapper;
import com.norlevex.wistomapp.entity.UserInfoWrapper;
import com.norlevex.wistomapp.entity.VersionWrapper;
import com.norlevex.wistomapp.entity.Vo2MRTWrapper;
import com.norlevex.wistomapp.entity.WayRankWrapper;
import com.norlevex.wistomapp.entity.WaySportRecordWrapper;
import com.norlevex.wistomapp.entity.WayWrapper;
import com.norlevex.wistomapp.entity.WeatherEnWrapper;
import com.norlevex.wistomapp.entity.WeatherWrapper;
import com.norlevex.wistomapp.internet.OkHttpClientManager.RequestResultCallback;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Every server call of the app. Calls that take a Context send the stored token; park-scoped calls
 * send GlobalVariable.PARKID, location calls the current GlobalVariable position.
 */
public class HttpRequestManager {

    // 设备服务器接口 (equipment server, under HttpUrls.equipmentMainUrl)
    private static final String EQP_TYPE_LIST = "equipment/typeList";
    private static final String EQP_SCAN_INFO = "equipment/scanInfo";
    private static final String EQP_SEARCH_BY_GPS = "equipment/searchByGps";
    private static final String EQP_SAVE_HISTORY = "equipment/saveHistorySports";
    private static final String EQP_SAVE_DATA = "equipment/saveData";
    private static final String EQP_REPORT = "equipment/report";
    // 天气服务 (the weather service's own address, not the app server's)
    private static final String WEATHER_URL = System.getProperty("wistom.weatherUrl", "https://weather-service.example/") + "weather/query";

    /**
     * Returns a new empty map on each call, for requests sent without a token. The caller owns the
     * map and may add to it freely.
     */
    private static Map<String, String> params() {
        return new HashMap<>();
    }

    /**
     * The token is read from SharePreferceUtil on every call, so a newly stored token is used by
     * the very next request.
     */
    private static Map<String, String> params(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharePreferceUtil.getToken(context));
        return params;
    }

    /**
     * Builds on params(context), so park-scoped requests carry both the token and parkId. PARKID
     * is turned into text by String.valueOf, so 12 is sent as "12".
     */
    private static Map<String, String> parkParams(Context context) {
        Map<String, String> params = params(context);
        params.put("parkId", String.valueOf(GlobalVariable.PARKID));
        return params;
    }

    /**
     * Writes into the map it is given and returns that same map rather than a copy, so it can wrap
     * any builder, as in locationParams(parkParams(context)). It overwrites any latitude or
     * longitude already present.
     */
    private static Map<String, String> locationParams(Map<String, String> params) {
        params.put("latitude", String.valueOf(GlobalVariable.LATITUDE));
        params.put("longitude", String.valueOf(GlobalVariable.LONGITUDE));
        return params;
    }

    /**
     * Every form request ends here, on the shared OkHttpClientManager instance, and its result
     * reaches the caller only through callback.
     */
    private static void post(String url, Map<String, String> params, RequestResultCallback<?> callback) {
        OkHttpClientManager.getInstance().postAsyn(url, params, callback);
    }

    /* ---------- 登录注册 ---------- */

    public static void doLogin(String phone, String code, RequestResultCallback<BaseEntity> callback) {
        // Sent without a token: only phone and code, and it pairs with getLoginCode, which posts
        // the same phone beforehand.
        Map<String, String> params = params();
        params.put("phone", phone);
        params.put("code", code);
        post(HttpUrls.doMewloginUrl, params, callback);
    }

    public static void getLoginCode(String phone, RequestResultCallback<BaseEntity> callback) {
        Map<String, String> params = params();
        params.put("phone", phone);
        post(HttpUrls.getLoginCodeUrl, params, callback);
    }

    /**
     * Sign-in with a WeChat or QQ identity; takenMark is "wechat" or "qq".
     */
    public static void doLoginWechat1(String openId, String headLogo, String nickName, String takenMark,
                                      RequestResultCallback<BaseEntity> callback) {
        // No token is sent. The identity fields go in as given, and a null headLogo or nickName
        // stays in the HashMap as a null value.
        Map<String, String> params = params();
        params.put("openId", openId);
        params.put("headLogo", headLogo);
        params.put("nickName", nickName);
        params.put("takenMark", takenMark);
        post(HttpUrls.tokenLoginUrl, params, callback);
    }

    public static void registerWechat(Context context, String openId, String phone, String password, String code,
                                      String takenMark, RequestResultCallback<BaseEntity> callback) {
        // Unlike doLogin and doLoginWechat1, this starts from params(context), so any stored token
        // goes along with the openId, phone, password and code.
        Map<String, String> params = params(context);
        params.put("openId", openId);
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        params.put("takenMark", takenMark);
        post(HttpUrls.registerWechatUrl, params, callback);
    }

    /**
     * Registers the push device token with the server.
     */
    public static void registerUmeng(Context context, String deviceToken, RequestResultCallback<String> callback) {
        Map<String, String> params = params(context);
        params.put("deviceToken", deviceToken);
        // platform is fixed to "android", the same value that checkVersion sends.
        params.put("platform", "android");
        post(HttpUrls.sendTokenUrl, params, callback);
    }

    public static void checkVersion(Context context, RequestResultCallback<VersionWrapper> callback) {
        Map<String, String> params = params(context);
        // If the package lookup throws, the stack trace is printed and the request still goes out
        // without versionCode and versionName, carrying only the token and platform.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, so 42 is sent as "42"; versionName is sent as the display
            // string.
            params.put("versionCode", String.valueOf(info.versionCode));
            params.put("versionName", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("platform", "android");
        post(HttpUrls.getAppversionUrl, params, callback);
    }

    /* ---------- 用户 ---------- */

    public static void getLoginInfo(Context context, RequestResultCallback<UserInfoWrapper> callback) {
        // Token only; the reply is read into UserInfoWrapper, whose entity has setters for the
        // editable fields.
        post(HttpUrls.getLoginInfoUrl, params(context), callback);
    }

    public static void getUserFullInfo(Context context, RequestResultCallback<UserFullWrapper> callback) {
        post(HttpUrls.getUserFullInfoUrl, params(context), callback);
    }

    /**
     * The favourites are comma-joined tag names of the three tag groups.
     */
    public static void improveAppUserInfo(Context context, String userId, String nickName, int sex, int height,
                                          int weight, String birth, String favorite, String favorite2,
                                          String favorite3, RequestResultCallback<BaseEntity> callback) {
        // Numbers go out as decimal text, so sex 1 and height 175 become "1" and "175". String
        // arguments are put in as given, null included.
        Map<String, String> params = params(context);
        params.put("userId", userId);
        params.put("nickName", nickName);
        params.put("sex", String.valueOf(sex));
        params.put("height", String.valueOf(height));
        params.put("weight", String.valueOf(weight));
        params.put("birth", birth);
        params.put("favorite", favorite);
        params.put("favorite2", favorite2);
        params.put("favorite3", favorite3);
        post(HttpUrls.improveAppUserInfoUrl, params, callback);
    }

    public static void updateAppUser(Context context, Map<String, String> fields, RequestResultCallback<BaseEntity> callback) {
        // fields is added after the token, so a "token" key inside fields replaces the stored one.
        // finishRun, finishRunCallBack, finishDevice and updateUserHealthData follow the same
        // order.
        Map<String, String> params = params(context);
        params.putAll(fields);
        post(HttpUrls.updateAppUserUrl, params, callback);
    }

    public static void changeHeadImg(Context context, String filePath, RequestResultCallback<BaseEntity> callback) {
        // Uploads the file at filePath along with the token and passes no progress listener.
        // filePath is also the request tag, so cancleRequstByTag(filePath) targets this upload.
        OkHttpClientManager.getInstance().uploadAsyn(HttpUrls.changeHeadImgUrl, new File(filePath), params(context),
                filePath, null, callback);
    }

    public static void changePwd(Context context, String oldPwd, String newPwd, RequestResultCallback<BaseEntity> callback) {
        Map<String, String> params = params(context);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        post(HttpUrls.changePwdUrl, params, callback);
    }

    public static void giveFeedback(Context context, String content, RequestResultCallback<BaseEntity> callback) {
        Map<String, String> params = params(context);
        params.put("content", content);
        post(HttpUrls.giveFeedbackUrl, params, callback);
    }

    public static void getSportTag(Context context, RequestResultCallback<SportsTagWrapper> callback) {
        post(HttpUrls.getSportTagUrl, params(context), callback);
    }

    public static void getHealthData(Context context, RequestResultCallback<HealthDataWrapper> callback) {
        post(HttpUrls.getHealthDataUrl, params(context), callback);
    }

    public static void updateUserHealthData(Context context, Map<String, String> fields,
                                            RequestResultCallback<BaseEntity> callback) {
        // Merges fields over the token, then posts to addHealthDataUrl rather than to the URL that
        // getHealthData reads.
        Map<String, String> params = params(context);
        params.putAll(fields);
        post(HttpUrls.addHealthDataUrl, params, callback);
    }

    public static void getHealthReport(Context context, RequestResultCallback<HealthReportWrapper> callback) {
        post(HttpUrls.getHealthReportUrl, params(context), callback);
    }

    public static void getUserBpm(Context context, RequestResultCallback<HeartRateWrapper> callback) {
        post(HttpUrls.getUserBpmUrl, params(context), callback);
    }

    public static void saveUserBpm(Context context, int bpm, RequestResultCallback<BaseEntity> callback) {
        Map<String, String> params = params(context);
        // bpm is an int, so 72 is sent as "72".
        params.put("bpm", String.valueOf(bpm));
        post(HttpUrls.saveUserBpmUrl, params, callback);
    }

    /* ---------- 位置、公园、天气 ---------- */

    public static void getNearestPark(RequestResultCallback<NearestParkWrapper> callback) {
        // Reads GlobalVariable.LATITUDE and LONGITUDE at call time and sends no token. The
        // overload below takes the coordinates explicitly instead.
        post(HttpUrls.getNearestParkUrl, locationParams(params()), callback);
    }

    public static void getNearestPark(double latitude, double longitude, RequestResultCallback<NearestParkWrapper> callback) {
        // The same request as above, using caller-given coordinates. String.valueOf keeps 31.2 as
        // "31.2" and turns 120.0 into "120.0".
        Map<String, String> params = params();
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        post(HttpUrls.getNearestParkUrl, params, callback);
    }

    public static void getNearestParks(RequestResultCallback<NearParksWrapper> callback) {
        // Takes the position from the same source as getNearestPark(callback), but the reply is
        // read as a list of parks.
        post(HttpUrls.getNearestParksUrl, locationParams(params()), callback);
    }

    /**
     * With a cityName, obj is that city's "lng,lat"; without, obj names the place at the position.
     */
    public static void getCityAndLocal(Context context, double latitude, double longitude, String cityName,
                                       RequestResultCallback<BaseEntity> callback) {
        // cityName is put in even when null, as a null map value, next to the token and
        // coordinates.
        Map<String, String> params = params(context);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("cityName", cityName);
        post(HttpUrls.getCityAndLoLaUrl, params, callback);
    }

    public static void getAddressPage(Context context, RequestResultCallback<AddressWrapper> callback) {
        // Sends the token plus the GlobalVariable position, with no parkId.
        post(HttpUrls.getAddressPageUrl, locationParams(params(context)), callback);
    }

    /**
     * 求助: reports where the phone is (its last fix, not a picked city).
     */
    public static void uploadCurrLocation(Context context, RequestResultCallback<BaseEntity> callback) {
        // Token and parkId come from parkParams, then the _TEMP coordinates are put directly
        // rather than through locationParams, so LATITUDE and LONGITUDE play no part here.
        Map<String, String> params = parkParams(context);
        params.put("latitude", String.valueOf(GlobalVariable.LATITUDE_TEMP));
        params.put("longitude", String.valueOf(GlobalVariable.LONGITUDE_TEMP));
        post(HttpUrls.uploadCurrLocationUrl, params, callback);
    }

    public static void getLocalWeather(Context context, RequestResultCallback<WeatherEnWrapper> callback) {
        // Sends the token, parkId and GlobalVariable position to the app server; the reply has a
        // numeric temperature.
        post(HttpUrls.getLocalWeatherUrl, locationParams(parkParams(context)), callback);
    }

    /**
     * The same weather from the weather service, in its own reply (status, result).
     */
    public static void checkLocalWeather(RequestResultCallback<WeatherWrapper> callback) {
        // WEATHER_URL is fixed when the class loads, from the wistom.weatherUrl system property or
        // its default, with "weather/query" appended. The base must therefore end in a slash, and
        // later changes to the property have no effect. Only the position is sent, with no token
        // and no parkId.
        post(WEATHER_URL, locationParams(params()), callback);
    }

    /* ---------- 首页、资讯 ---------- */

    public static void getBannerData(Context context, RequestResultCallback<MainBannerWrapper> callback) {
        // Park-scoped: only the token and parkId.
        post(HttpUrls.mainBannerUrl, parkParams(context), callback);
    }

    public static void getNewGames(Context context, int infoType, RequestResultCallback<NewGameWrapper> callback) {
        Map<String, String> params = parkParams(context);
        params.put("infoType", String.valueOf(infoType));
        post(HttpUrls.getNewGamesUrl, params, callback);
    }

    /**
     * infoType 0 searches every type for title.
     */
    public static void getInfoPage(Context context, int infoType, String title, int pageNo,
                                   RequestResultCallback<InfoPageWrapper> callback) {
        // All four fields go out every time; a null title stays in the map as a null value, and
        // pageNo is sent as text.
        Map<String, String> params = parkParams(context);
        params.put("infoType", String.valueOf(infoType));
        params.put("title", title);
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getInfoPageUrl, params, callback);
    }

    public static void getLastInfoList(Context context, RequestResultCallback<LastInfoListWrapper> callback) {
        post(HttpUrls.getLastInfoListUrl, parkParams(context), callback);
    }

    public static void signUp(Context context, String infoId, String title, String phone, String name,
                              RequestResultCallback<BaseEntity> callback) {
        // Sends the token but no parkId. infoId is a String here, while shareCallBack takes an int
        // that String.valueOf turns into text.
        Map<String, String> params = params(context);
        params.put("infoId", infoId);
        params.put("title", title);
        params.put("phone", phone);
        params.put("name", name);
        post(HttpUrls.signEventUrl, params, callback);
    }

    public static void shareCallBack(Context context, int infoId, RequestResultCallback<String> callback) {
        Map<String, String> params = params(context);
        params.put("infoId", String.valueOf(infoId));
        post(HttpUrls.shareCallBackUrl, params, callback);
    }

    /* ---------- 社区、消息 ---------- */

    public static void getLastSns(Context context, RequestResultCallback<LastSnsWrapper> callback) {
        post(HttpUrls.getLastSnsUrl, parkParams(context), callback);
    }

    public static void getMsgPage(Context context, int pageNo, RequestResultCallback<MsgWrapper> callback) {
        // Same shape as getSnsMsgPage below, with only the token and pageNo; the two differ only
        // in URL.
        Map<String, String> params = params(context);
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getMsgPageUrl, params, callback);
    }

    public static void getSnsMsgPage(Context context, int pageNo, RequestResultCallback<MsgWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getSnsMsgPageUrl, params, callback);
    }

    public static void getPointsRecord(Context context, int pageNo, RequestResultCallback<PointsRecordWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getPointsRecordUrl, params, callback);
    }

    /**
     * userId -1: the posts of everyone in the park.
     */
    public static void getSnsPage(Context context, int pageNo, int userId, RequestResultCallback<SnsWrapper> callback) {
        Map<String, String> params = parkParams(context);
        params.put("pageNo", String.valueOf(pageNo));
        // The key is left out entirely rather than sent as -1, so any other value, including 0, is
        // sent as a userId filter.
        if (userId != -1) {
            params.put("userId", String.valueOf(userId));
        }
        post(HttpUrls.getSnsPageUrl, params, callback);
    }

    public static void getSnsDetail(Context context, int snsId, RequestResultCallback<SnsDetailWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("snsId", String.valueOf(snsId));
        post(HttpUrls.getSnsDetailUrl, params, callback);
    }

    public static void addSns(Context context, String content, String imgs, RequestResultCallback<BaseEntity> callback) {
        // Delegates with a null address, so no position, latitude or longitude is sent.
        addSns(context, content, imgs, null, callback);
    }

    /**
     * imgs: comma-joined URLs of the uploaded images. address may be null, or hold no text when the
     * user hides the place.
     */
    public static void addSns(Context context, String content, String imgs, AddressWrapper.AddressEntity address,
                              RequestResultCallback<BaseEntity> callback) {
        Map<String, String> params = parkParams(context);
        params.put("content", content);
        params.put("imgs", imgs);
        // With an address, position is always set, even when it is null or empty. The coordinates
        // follow only when getLocation() is not null, and they come from the address, not from
        // GlobalVariable: a place at lng 120.1 and lat 30.2 sends longitude "120.1" and latitude
        // "30.2".
        if (address != null) {
            params.put("position", address.getAddress());
            if (address.getLocation() != null) {
                params.put("longitude", String.valueOf(address.getLocation().getLng()));
                params.put("latitude", String.valueOf(address.getLocation().getLat()));
            }
        }
        post(HttpUrls.addSnsUrl, params, callback);
    }

    public static void deleteSns(Context context, int snsId, RequestResultCallback<BaseEntity> callback) {
        Map<String, String> params = params(context);
        params.put("snsId", String.valueOf(snsId));
        post(HttpUrls.deleteSnsUrl, params, callback);
    }

    public static void givePraise(Context context, int snsId, RequestResultCallback<PraiseWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("snsId", String.valueOf(snsId));
        post(HttpUrls.givePraiseUrl, params, callback);
    }

    /**
     * The upload is tagged with its local path, so cancleRequstByTag(path) stops it.
     */
    public static void uploadFile(Context context, String path, ProgressUIListener listener,
                                  RequestResultCallback<BaseEntity> callback) {
        // The token travels as form fields with the file, and listener is handed to uploadAsyn
        // along with the path used as the tag.
        OkHttpClientManager.getInstance().uploadAsyn(HttpUrls.uploadFileUrl, new File(path), params(context),
                path, listener, callback);
    }

    public static void cancleRequstByTag(String tag) {
        // Cancels by tag on the shared client instance; the tags set in this class are the paths
        // given to uploadFile and changeHeadImg.
        OkHttpClientManager.getInstance().cancelTag(tag);
    }

    /* ---------- 跑步 ---------- */

    public static void getWay(Context context, RequestResultCallback<WayWrapper> callback) {
        // Routes of the current park, requested with only the token and parkId.
        post(HttpUrls.getWayUrl, parkParams(context), callback);
    }

    public static void getPeriodSportRecord(Context context, RequestResultCallback<PeriodSportWrapper> callback) {
        post(HttpUrls.getPeriodSportRecordUrl, parkParams(context), callback);
    }

    public static void getUserRankByWay(Context context, int wayId, RequestResultCallback<WayRankWrapper> callback) {
        // No parkId is sent, only the token and the route's wayId.
        Map<String, String> params = params(context);
        params.put("wayId", String.valueOf(wayId));
        post(HttpUrls.getUserRankByWayUrl, params, callback);
    }

    /**
     * type: "day", "week" or "month".
     */
    public static void getRankingList(Context context, String type, int pageNo,
                                      RequestResultCallback<RankingListWrapper> callback) {
        // type is passed through unchecked, and pageNo becomes text, so 2 is sent as "2".
        Map<String, String> params = parkParams(context);
        params.put("type", type);
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getRankingListUrl, params, callback);
    }

    public static void getSportRecordPage(Context context, int stype, int pageNo,
                                          RequestResultCallback<WaySportRecordWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("stype", String.valueOf(stype));
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getSportRecordPageUrl, params, callback);
    }

    public static void getMusicPage(Context context, int runTypeId, RequestResultCallback<MusicPageWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("runTypeId", String.valueOf(runTypeId));
        // pageNo is fixed at "1", so only the first page of music for runTypeId is ever requested.
        params.put("pageNo", "1");
        post(HttpUrls.getMusicPageUrl, params, callback);
    }

    public static void finishRun(Context context, Map<String, String> fields, RequestResultCallback<BaseEntity> callback) {
        // parkParams comes first and fields second, so a parkId or token key inside fields
        // overrides the current one.
        Map<String, String> params = parkParams(context);
        params.putAll(fields);
        post(HttpUrls.finishRunUrl, params, callback);
    }

    public static void finishRunCallBack(Context context, Map<String, String> fields,
                                         RequestResultCallback<BaseEntity> callback) {
        // Built the same way as finishRun, with the same override order, but posted to
        // finishRunCallBackUrl.
        Map<String, String> params = parkParams(context);
        params.putAll(fields);
        post(HttpUrls.finishRunCallBackUrl, params, callback);
    }

    /**
     * mrt: ms taken for the MRT distance; heartRate: the average over it.
     */
    public static void analyseMRT(Context context, long mrt, double heartRate, RequestResultCallback<Vo2MRTWrapper> callback) {
        Map<String, String> params = params(context);
        // mrt is a long and heartRate a double, so 245000 and 142.5 are sent as "245000" and
        // "142.5", while a whole-number heart rate such as 140 becomes "140.0".
        params.put("mrt", String.valueOf(mrt));
        params.put("heartRate", String.valueOf(heartRate));
        post(HttpUrls.analyseMRTUrl, params, callback);
    }

    /* ---------- 智能器材、手环 ---------- */

    public static void finishDevice(Context context, Map<String, String> fields, RequestResultCallback<BaseEntity> callback) {
        // Token and parkId come first, then fields override them; equipmentSaveData can post the
        // same fields to the equipment server.
        Map<String, String> params = parkParams(context);
        params.putAll(fields);
        post(HttpUrls.finishDeviceUrl, params, callback);
    }

    public static void getEquipmentData(Context context, RequestResultCallback<EquipmentWrapper> callback) {
        // Posts the token only, to getDeviceSumRecordUrl, and reads the reply as EquipmentWrapper.
        post(HttpUrls.getDeviceSumRecordUrl, params(context), callback);
    }

    public static void getDeviceUseTime(Context context, RequestResultCallback<DeviceRecordWrapper> callback) {
        post(HttpUrls.getDeviceUseTimeUrl, params(context), callback);
    }

    public static void getDeviceHistoryList(Context context, int deviceType, int pageNo,
                                            RequestResultCallback<EqpDeviceWrapper> callback) {
        Map<String, String> params = params(context);
        params.put("deviceType", String.valueOf(deviceType));
        params.put("pageNo", String.valueOf(pageNo));
        post(HttpUrls.getDeviceHistoryListUrl, params, callback);
    }

    /**
     * watchId: the band's code, the last 7 characters of its name.
     */
    public static void bandDeviceToUser(Context context, String watchId, String watchName, String watchMac,
                                        RequestResultCallback<BaseEntity> callback) {
        // The caller derives watchId; nothing here checks its length or trims it before it is sent
        // with the token.
        Map<String, String> params = params(context);
        params.put("watchId", watchId);
        params.put("watchName", watchName);
        params.put("watchMac", watchMac);
        post(HttpUrls.gearBindUrl, params, callback);
    }

    public static void giveBindDevice(Context context, RequestResultCallback<GearWrapper> callback) {
        post(HttpUrls.giveBindDeviceUrl, params(context), callback);
    }

    public static void unBindDevice(Context context, RequestResultCallback<BaseEntity> callback) {
        post(HttpUrls.unBindDeviceUrl, params(context), callback);
    }

    public static void getEquipmentTypeList(RequestResultCallback<EquipmentTypeWrapper> callback) {
        // Equipment paths are appended directly to HttpUrls.equipmentMainUrl, so that base must
        // end with "/": a base ending "/api/" gives "/api/equipment/typeList". No token is sent.
        post(HttpUrls.equipmentMainUrl + EQP_TYPE_LIST, params(), callback);
    }

    /**
     * unId: the equipment id read from its QR code.
     */
    public static void getEqpScanInfo(String unId, RequestResultCallback<EqpScanWrapper> callback) {
        Map<String, String> params = params();
        // No token; the scanned unId is the only field.
        params.put("unId", unId);
        post(HttpUrls.equipmentMainUrl + EQP_SCAN_INFO, params, callback);
    }

    public static void searchByGps(RequestResultCallback<NearbyEqpsWrapper> callback) {
        // This server takes the keys lat and lng, not the latitude and longitude that
        // locationParams writes, so the GlobalVariable coordinates are put by hand.
        Map<String, String> params = params();
        params.put("lat", String.valueOf(GlobalVariable.LATITUDE));
        params.put("lng", String.valueOf(GlobalVariable.LONGITUDE));
        post(HttpUrls.equipmentMainUrl + EQP_SEARCH_BY_GPS, params, callback);
    }

    /**
     * The history read from a device, a JSON array, sent as the request body.
     */
    public static void saveHistorySports(String json, RequestResultCallback<String> callback) {
        // The only request with a JSON body. json goes through postJsonAsyn as given, with no
        // token or form fields, so it must already be a valid array string.
        OkHttpClientManager.getInstance().postJsonAsyn(HttpUrls.equipmentMainUrl + EQP_SAVE_HISTORY, json, callback);
    }

    /**
     * The session sent with finishDevice, saved on the equipment server too.
     */
    public static void equipmentSaveData(Map<String, String> fields, String mac, String userId, String deviceName,
                                         String consumeTime, String calorie, String heartRate,
                                         RequestResultCallback<String> callback) {
        // fields is merged first and the six named values after, so those six override any
        // same-named keys in fields. No token is added.
        Map<String, String> params = params();
        params.putAll(fields);
        params.put("mac", mac);
        params.put("userId", userId);
        params.put("deviceName", deviceName);
        params.put("consumeTime", consumeTime);
        params.put("calorie", calorie);
        params.put("heartRate", heartRate);
        post(HttpUrls.equipmentMainUrl + EQP_SAVE_DATA, params, callback);
    }

    public static void eqpReport(Context context, String unId, String content, RequestResultCallback<NewBaseEntity> callback) {
        // The one equipment-server call that carries the token; its reply type is NewBaseEntity
        // rather than BaseEntity.
        Map<String, String> params = params(context);
        params.put("unId", unId);
        params.put("content", content);
        post(HttpUrls.equipmentMainUrl + EQP_REPORT, params, callback);
    }
}
