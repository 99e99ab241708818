// Stand-in for the iFlytek MSC InitListener: the synthesizer's start-up result (0 is success).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
