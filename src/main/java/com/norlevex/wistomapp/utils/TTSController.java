/*
 * Wraps an iFlytek SpeechSynthesizer in a process-wide singleton that speaks one text at a time
 * and tells local broadcast receivers when speech starts and ends. init registers the app id with
 * SpeechUtility, then builds and configures the synthesizer. playText hands text to the
 * synthesizer with this object as listener, so onSpeakBegin and onCompleted flip the isfinish flag
 * and send volume broadcasts. destroy releases the synthesizer, and a later playText builds it
 * again.
 */
package com.norlevex.wistomapp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class TTSController implements SynthesizerListener {

    public static TTSController ttsManager;
    private Context mContext;
    /**
     * 语音合成对象
     */
    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * True while nothing is being spoken; playText ignores calls while this is false.
     */
    boolean isfinish = true;

    /**
     * Package-private, so callers outside the package go through getInstance.
     */
    TTSController(Context context){
        mContext = context;
    }

    /**
     * Keeps the context from the first call; contexts passed later are ignored.
     */
    public static TTSController getInstance(Context context){
        if(ttsManager == null){
            ttsManager = new TTSController(context);
        }
        return ttsManager;
    }

    public void init(){
        // 设置应用appid
        SpeechUtility.createUtility(mContext, "appid=" + "YOUR_IFLYTEK_APPID");
        // 初始化合成对象
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, new InitListener() {
            @Override
            public void onInit(int i) {
            }
        });
        initSpeechSynthesizer();
    }

    public void playText(String text){
        // Text that arrives during speech is dropped, neither queued nor interrupting the current
        // text.
        if(!isfinish){
            return;
        }
        // Rebuilds the synthesizer if init never ran or destroy cleared it; this path does not
        // call SpeechUtility.createUtility.
        if(mSpeechSynthesizer == null){
            // 初始化合成对象
            mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, new InitListener() {
                @Override
                public void onInit(int i) {
                }
            });
            initSpeechSynthesizer();
        }
        mSpeechSynthesizer.startSpeaking(text,this);
    }

    public void stopSpeaking(){
        if(mSpeechSynthesizer != null)
            mSpeechSynthesizer.stopSpeaking();
    }

    /**
     * Only clears the busy flag, so the next playText is accepted without waiting for onCompleted.
     */
    public void startSpeaking(){
        isfinish = true;
    }

    /**
     * 初始化语音设置
     */
    private void initSpeechSynthesizer() {
        // 设置发音人
        mSpeechSynthesizer.setParameter("voice_name", "vixq");

        mSpeechSynthesizer.setParameter("speed", "65");
        mSpeechSynthesizer.setParameter("volume", "tts_volume");
        mSpeechSynthesizer.setParameter("pitch", "tts_pitch");


    }

    @Override
    public void onSpeakBegin() {
        // The intent action and the extra key are both ACTION_OPT_MUSIC_VOLUME, carrying 0.1f
        // here; onCompleted sends 1f.
        LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent("ACTION_OPT_MUSIC_VOLUME")
                                .putExtra("ACTION_OPT_MUSIC_VOLUME",0.1f));
        isfinish = false;
    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }

    @Override
    public void onCompleted(SpeechError speechError) {
        // speechError is not checked, so the volume broadcast and the flag reset happen whether
        // speech finished normally or with an error.
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent("ACTION_OPT_MUSIC_VOLUME")
                        .putExtra("ACTION_OPT_MUSIC_VOLUME",1f));
        isfinish = true;
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    private SpeechListener listener = new SpeechListener() {
        @Override
        public void onEvent(int arg1, Bundle arg2) {

        }
        @Override
        public void onCompleted(SpeechError arg0) {

        }
        @Override
        public void onBufferReceived(byte[] arg0) {

        }
    };

    public void destroy(){
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stopSpeaking();
            mSpeechSynthesizer.destroy();
            // Setting the field to null makes playText's null check build a fresh synthesizer.
            mSpeechSynthesizer = null;
        }
    }
}
