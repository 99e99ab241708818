// Stand-in for the iFlytek MSC SpeechSynthesizer: no audio; it reports begin, then completion after the time the text would take to say.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    // about four characters a second at normal speed
    private static final int MS_PER_CHAR = 250;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener speaking;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            SynthesizerListener listener = speaking;
            speaking = null;
            listener.onCompleted(null);
        }
    };

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        speaking = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.postDelayed(completion, (long) text.length() * MS_PER_CHAR * 50 / speed());
        return 0;
    }

    // A stopped utterance completes at once.
    public void stopSpeaking() {
        final SynthesizerListener listener = speaking;
        if (listener != null) {
            speaking = null;
            handler.removeCallbacks(completion);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(null);
                }
            });
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    // "speed" runs 0..100 with 50 as normal; a value that is not a number counts as normal
    private int speed() {
        try {
            return Math.max(1, Math.min(100, Integer.parseInt(params.get("speed"))));
        } catch (NumberFormatException e) {
            return 50;
        }
    }
}
