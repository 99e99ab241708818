// Stand-in for the Umeng push SDK IUmengRegisterCallback: the result of push registration.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
