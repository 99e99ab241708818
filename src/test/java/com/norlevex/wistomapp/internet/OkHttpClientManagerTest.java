/*
 * Checks how OkHttpClientManager hands results back. Parsed replies reach onResponse and HTTP or
 * parse failures reach onError, both on the main looper. done records which thread ran the
 * callback and stores its value. await polls for up to about 5 s and clears result with
 * getAndSet(null), so one test can wait on several calls in turn. post sends an empty form to any
 * URL and expects a BaseEntity.
 */
package com.norlevex.wistomapp.internet;

import android.content.Context;
import android.os.Looper;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.UserInfoWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Replies from the stand-in server become the callback's type on the main thread; failures go to onError there.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Written by the callback's thread and read by the test's thread after await.
     */
    private volatile boolean onMainThread;

    private void done(Object value) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        result.set(value);
    }

    /** Runs the main looper until a callback came, for at most 5 s, and takes its value. */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && result.get() == null; i++) {
            AppHost.waitFor(20);
        }
        // Clearing the value means the next await waits for a new callback instead of returning
        // the old one.
        return result.getAndSet(null);
    }

    private void post(String url) {
        OkHttpClientManager.getInstance().postAsyn(url, new HashMap<String, String>(),
                new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        done(e);
                    }

                    @Override
                    public void onResponse(BaseEntity response) {
                        done(response);
                    }
                });
    }

    @Test
    public void jsonReplyBecomesTheEntityOnTheMainThread() throws Exception {
        Store.User user = AppHost.signIn("13800000001");
        HttpRequestManager.getLoginInfo(context, new OkHttpClientManager.RequestResultCallback<UserInfoWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                done(e);
            }

            @Override
            public void onResponse(UserInfoWrapper response) {
                done(response);
            }
        });

        UserInfoWrapper wrapper = (UserInfoWrapper) await();
        assertTrue(onMainThread);
        // The parsed user info must match the Store's record for the signed-in user: id, nickname
        // and weight.
        assertEquals(user.userId, wrapper.getObj().getUserId());
        assertEquals(user.nickName, wrapper.getObj().getNickName());
        assertEquals(user.weight, wrapper.getObj().getWeight());
    }

    @Test
    public void httpAndParseFailuresGoToOnErrorOnTheMainThread() throws Exception {
        // The server has no such path, so the HTTP status must appear in the exception's message.
        post(AppHost.SERVER.baseUrl() + "api/noSuchPath");
        Exception e = (Exception) await();
        assertTrue(onMainThread);
        assertTrue(e.getMessage(), e.getMessage().contains("404"));

        AppHost.signIn("13800000001");
        // An HTML file is uploaded so that its URL can then be posted to. The reply is HTML, which
        // cannot be parsed as BaseEntity, so the failure must arrive in onError.
        File page = new File(context.getCacheDir(), "busy.html");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<html>busy</html>".getBytes("UTF-8"));
        }
        HttpRequestManager.uploadFile(context, page.getPath(), null, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                done(e);
            }

            @Override
            public void onResponse(BaseEntity response) {
                done(response);
            }
        });
        // The upload reply's obj is the URL of the stored file, and it is used here as the target
        // of the post.
        post(((BaseEntity) await()).getObj());
        e = (Exception) await();
        assertTrue(onMainThread);
        // Only the presence of a message is checked, since the wording of a parse error is not
        // fixed.
        assertTrue(e.getMessage() != null);
    }

    @Test
    public void stringCallbackGetsTheRawBody() throws Exception {
        // The body is a JSON array holding one history record. The server must store it with the
        // given MAC.
        HttpRequestManager.saveHistorySports("[{\"consumeTime\":60000,\"createTime\":1,\"mac\":\"AABBCC000042\"}]",
                new OkHttpClientManager.RequestResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        done(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        done(response);
                    }
                });

        // A String callback receives the reply body unparsed, so the test looks for the success
        // flag in the raw JSON text.
        assertTrue(((String) await()).contains("\"success\":true"));
        Store store = AppHost.SERVER.store();
        synchronized (store) {
            assertEquals("AABBCC000042", store.historySports.get(store.historySports.size() - 1).mac);
        }
    }
}
