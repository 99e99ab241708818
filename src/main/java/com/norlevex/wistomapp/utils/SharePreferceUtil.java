/*
 * Stores and reads the user's session and app settings as key–value pairs in one private
 * SharedPreferences file named by FILENAME. Every setter and getter goes through getInstance,
 * which opens that file once and then reuses it. Setters write through an editor and commit(), and
 * getters give a fallback when a key is absent: an empty string for text, true for the guide flag,
 * false for the login flag. The login token is written under the same "token" key by both
 * setUserToken and setUserIdAndToken, and getToken reads it back.
 */
package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferceUtil {
    /**
     * Name of the preferences file; changing it leaves all values saved under the old name
     * unreachable.
     */
    private static String FILENAME = "norlevex_user";
    /**
     * Cached handle shared by every method, filled on the first getInstance call.
     */
    private static SharedPreferences preferences;

    /**
     * The first caller's Context opens the file; later calls return the cached object and ignore
     * the context they pass.
     */
    public static SharedPreferences getInstance(Context context){
        if(preferences == null){
            preferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /*
    设置当前用户token
     */
    public static void setUserToken(Context context,String token){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("token",token);
        // commit() writes synchronously and returns whether it succeeded, but that result is
        // dropped here and in every other setter.
        editor.commit();
    }

    /*
    设置友盟token
     */
    public static void setUmengToken(Context context,String token){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("umengToken",token);
        editor.commit();
    }
    /*
    获取友盟token
     */
    public static String getUmengToken(Context context){
        return getInstance(context).getString("umengToken","");
    }
    /*
    设置是否显示导引界面
     */
    public static void setShowGuideUI(Context context,boolean isShow){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putBoolean("show_guide",isShow);
        editor.commit();
    }
    /*
    获取是否显示导引界面
     */
    public static boolean showGuideUI(Context context){
        // Defaults to true, so the guide shows until setShowGuideUI(context, false) is stored.
        return getInstance(context).getBoolean("show_guide",true);
    }
    /*
    设置当前userId
     */
    public static void setUserId(Context context,String userId){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("userId",userId);
        editor.commit();
    }
    /*
   设置当前userId和token
    */
    public static void setUserIdAndToken(Context context,String userId,String token){
        // Both keys go into one editor and one commit, so they are saved together rather than in
        // two separate writes.
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("userId",userId);
        editor.putString("token",token);
        editor.commit();
    }
    /*
    设置当前微信OpenId
     */
    public static void setUserOpenId(Context context,String userId){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("userOpenId",userId);
        editor.commit();
    }
    /*
    获取当前微信OpenId
     */
    public static String getUserOpenId(Context context){
        return getInstance(context).getString("userOpenId","");
    }
    /*
    设置当前用户登陆状态
     */
    public static void setUserLogin(Context context,boolean isLogin){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putBoolean("is_login",isLogin);
        editor.commit();
    }
    /*
    设置上次登录的用户账号和密码
    Only the phone is kept: the password is not stored in plain text, and one stored before is removed.
     */
    public static void setUserPhoneAndPassword(Context context,String phone,String password){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("user_phone",phone);
        editor.remove("user_password");
        editor.commit();
    }
    /*
    存储当前显示的建议日期
     */
    public static void setShowAdviceDate(Context context,String date){
        SharedPreferences.Editor editor = getInstance(context).edit();
        editor.putString("advice_date",date);
        editor.commit();
    }
    /*
    获取当前显示的建议日期
     */
    public static String getShowAdviceDate(Context context){
        return getInstance(context).getString("advice_date","");
    }
    /*
    获取上次登录用户的手机号码
     */
    public static String getUserPhone(Context context){
        return getInstance(context).getString("user_phone","");
    }
    /*
    获取上次登录用户的密码
    No password is stored (see setUserPhoneAndPassword), so this gives "".
     */
    public static String getUserPassword(Context context){
        return getInstance(context).getString("user_password","");
    }
    /*
    获取当前用户登陆状态
     */
    public static boolean getUserIsLogin(Context context){
        return getInstance(context).getBoolean("is_login",false);
    }
    /*
    获取当前用户token
     */
    public static String getToken(Context context){
        return getInstance(context).getString("token","");
    }
}
