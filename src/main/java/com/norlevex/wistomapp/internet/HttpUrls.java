/*
 * Holds the backend endpoint addresses as public static strings. Two base addresses come from JVM
 * system properties, each with a built-in default. Every endpoint string is the API base address
 * followed by a fixed relative path. All values are computed once, when the class is first loaded,
 * so callers only read the fields.
 */
package com.norlevex.wistomapp.internet;

public class HttpUrls {

    public static String domainUrl = System.getProperty("wistom.domainUrl", "https://api-server.example/");

    /**
     * Read from wistom.equipmentMainUrl with its own default; no endpoint string in this class is
     * built from it.
     */
    public static String equipmentMainUrl = System.getProperty("wistom.equipmentMainUrl", "https://device-server.example/");//设备连接的服务器地址

    /**
     * Static fields initialise in declaration order, so this and every later field see domainUrl
     * after any property override has been applied.
     */
    public static String sendTokenUrl = domainUrl + "api/pushMsg/setToken";//发送token
    public static String dologinUrl = domainUrl + "api/appuser/login";//登录接口
    /**
     * Goes to the newLogin path, while dologinUrl just above goes to appuser/login; the two are
     * separate addresses.
     */
    public static String doMewloginUrl = domainUrl + "api/newLogin/login";//登录接口

    public static String dologinWechatUrl = domainUrl + "api/appuser/wxLogin";//微信登录接口
    public static String tokenLoginUrl = domainUrl + "api/newLogin/tokenLogin";//token登录接口

    public static String getUserFullInfoUrl = domainUrl + "api/appuser/getUserFullInfo";//获取用户完整信息
    public static String getLoginInfoUrl = domainUrl + "api/appuser/getLoginInfo";//获取会员基本信息
    public static String getHealthDataUrl = domainUrl + "api/health/getHealthData";//获取健康数据
    public static String getNearestParkUrl = domainUrl + "api/appuser/getNearestPark";//获取最近公园
    /**
     * Differs from getNearestParkUrl only by the plural path segment getNearestParks.
     */
    public static String getNearestParksUrl = domainUrl + "api/appuser/getNearestParks";//获取最近公园
    /**
     * Uses the newLogin path; sendSmsCodeUrl further down targets the separate ucPass path.
     */
    public static String getLoginCodeUrl = domainUrl + "api/newLogin/sendSMSCode";//获取登录短信验证码
    public static String gearBindUrl = domainUrl + "api/appuser/gearBind";//绑定设备
    public static String registerUrl = domainUrl + "api/appuser/register";//注册
    public static String registerWechatUrl = domainUrl + "api/appuser/wxRegister";//微信注册
    public static String resetPwdUrl = domainUrl + "api/appuser/resetPwd";//重置密码
    public static String changePwdUrl = domainUrl + "api/appuser/changePwd";//修改密码
    public static String changeHeadImgUrl = domainUrl + "api/appuser/changeHeadImg";//更换头像
    public static String improveAppUserInfoUrl = domainUrl + "api/appuser/improveAppUserInfo";//完善用户信息
    public static String updateInfoUrl = domainUrl + "api/appuser/updateInfo";//修改用户信息
    public static String analyseMRTUrl = domainUrl + "api/sportTips/analyseMRT";//分析MRT
    public static String updateAppUserUrl = domainUrl + "api/appuser/updateAppUser";//修改用户信息
    public static String addHealthDataUrl = domainUrl + "api/health/addHealthData";//添加健康数据
    public static String giveFeedbackUrl = domainUrl + "api/appuser/giveFeedback";//添加意见反馈

    public static String getSportRecordPageUrl = domainUrl + "api/appuser/getSportRecordPage";//健身记录列表
    public static String getSportRecordDetailUrl = domainUrl + "api/appuser/getSportRecordDetail";//获取健身详情

    public static String sendSmsCodeUrl = domainUrl + "api/ucPass/sendSmsCode";//获取短信验证码
    public static String getCityAndLoLaUrl = domainUrl + "api/found/getCityAndLoLa";//获取城市
    public static String getSportTagUrl = domainUrl + "api/appuser/getSportTag";//健身类型

    public static String mainBannerUrl = domainUrl + "api/indexInfo/getIndexAdv";//获取首页banner
    public static String getMsgPageUrl = domainUrl + "api/indexInfo/getMsgPage";//首页消息
    public static String getSnsMsgPageUrl = domainUrl + "api/indexInfo/getSnsMsgs";//首页交友动态
    public static String getPointsRecordUrl = domainUrl + "api/appuser/getPointsRecord";//积分明细
    public static String getLastSportRecordUrl = domainUrl + "api/indexInfo/getLastSportRecord";//最近运动记录
    public static String getPeriodSportRecordUrl = domainUrl + "api/musicRun/getPeriodSportRecord";//周期运动
    public static String getLastSnsUrl = domainUrl + "api/indexInfo/getLastSns";//首页组合动态item
    public static String getUserRankByWayUrl = domainUrl + "api/appuser/getUserRankByWay";//用户排行榜
    public static String getLastInfoListUrl = domainUrl + "api/indexInfo/getLastInfoList";
    public static String getDeviceUseTimeUrl = domainUrl + "api/musicRun/getDeviceUseTime";//设备使用时长
    public static String getDeviceHistoryListUrl = domainUrl + "api/musicRun/getDeviceHistoryList";//设备使用历史
    public static String getDeviceSumRecordUrl = domainUrl + "api/musicRun/getDeviceSumRecord";//设备汇总记录

    /**
     * The path is found/getPositionInfo; the field name does not appear in it.
     */
    public static String getAddressPageUrl = domainUrl + "api/found/getPositionInfo";//位置信息
    public static String getRankingListUrl = domainUrl + "api/musicRun/getPeriodRankingList";//排行榜
    public static String getWayUrl = domainUrl + "api/musicRun/getWay";//地图
    public static String getWayFenceUrl = domainUrl + "api/musicRun/getWayFence";//地图围栏
    public static String getRunTypeListUrl = domainUrl + "api/musicRun/getRunTypeList";//运动模式切换
    public static String getMusicPageUrl = domainUrl + "api/musicRun/getMusicPage";//音乐
    public static String finishRunUrl = domainUrl + "api/musicRun/finishRun";//结束运动
    public static String finishDeviceUrl = domainUrl + "api/musicRun/finishDevice";//结束设备运动
    public static String finishRunCallBackUrl = domainUrl + "api/musicRun/finishRunCallBack";//结束运动回调
    public static String signEventUrl = domainUrl + "api/found/signEvent";//签到

    /**
     * Posts to indexInfo/forHelp; the field name does not appear in the path.
     */
    public static String uploadCurrLocationUrl = domainUrl + "api/indexInfo/forHelp";//上传地址
    /**
     * Resolves to exactly the same address as getDeviceUseTimeUrl, so either field reaches the
     * same endpoint.
     */
    public static String getDeviceUseTime1Url = domainUrl + "api/musicRun/getDeviceUseTime";

    public static String getSnsDetailUrl = domainUrl + "api/found/getSnsById";//动态详情
    /**
     * The path is appuser/getGearInfo, in the same appuser group as gearBindUrl and
     * unBindDeviceUrl.
     */
    public static String giveBindDeviceUrl = domainUrl + "api/appuser/getGearInfo";//获取绑定设备信息
    public static String getLatestVO2Url = domainUrl + "api/sportTips/getLatestVO2";//获取最大摄氧量
    public static String getHealthReportUrl = domainUrl + "api/health/getHealthReport";//获取我的报告
    /**
     * The path segment is gearUnbind, the counterpart of the gearBind segment used by gearBindUrl.
     */
    public static String unBindDeviceUrl = domainUrl + "api/appuser/gearUnbind";//解绑设备

    public static String getInfoPageUrl = domainUrl + "api/found/getInfoPage";//获取收录资讯
    /**
     * The path is found/getInfoTop.
     */
    public static String getNewGamesUrl = domainUrl + "api/found/getInfoTop";//获取最新赛况
    /**
     * The path is found/updateSnsNum.
     */
    public static String shareCallBackUrl = domainUrl + "api/found/updateSnsNum";//分享回调
    public static String getMatchAdvUrl = domainUrl + "api/found/getMatchAdv";//比赛banner
    public static String getSnsPageUrl = domainUrl + "api/found/getSnsPage";//交友动态
    public static String addSnsUrl = domainUrl + "api/found/addSns";//添加交友动态
    public static String deleteSnsUrl = domainUrl + "api/found/deleteSns";//删除交友动态
    public static String givePraiseUrl = domainUrl + "api/found/givePraise";//点赞
    public static String cancelPraiseUrl = domainUrl + "api/found/cancelPraise";//取消点赞
    public static String getInfoDetailUrl = domainUrl + "api/found/getInfoDetail";//资讯详情
    public static String getLocalWeatherUrl = domainUrl + "api/indexInfo/getWeather";//天气
    public static String getAppversionUrl = domainUrl + "api/indexInfo/getAppVersion";//APP版本信息

    public static String getUserBpmUrl = domainUrl + "api/appuser/getUserBpm";//获取用户BPM
    public static String saveUserBpmUrl = domainUrl + "api/appuser/saveUserBpm";//保存用户BPM

    public static String uploadFileUrl = domainUrl + "api/upload/uploadFile";//上传文件

}
