package com.norlevex.wistomapp.internet;

import android.content.Context;
import android.os.Looper;

import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.UserInfoWrapper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replies become the callback's type on the main thread; failures go to onError there.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> result = new AtomicReference<>();
    private volatile boolean onMainThread;

    @BeforeClass
    public static void startServer() throws IOException {
        LoopbackServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Before
    public void setUp() {
        LoopbackServer.hold = null;
    }

    private void done(Object value) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        result.set(value);
    }

    private void getLoginInfo() {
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
    }

    @Test
    public void jsonReplyBecomesTheEntityOnTheMainThread() throws Exception {
        LoopbackServer.reply("/api/appuser/getLoginInfo", 200,
                "{\"errCode\":0,\"errMsg\":\"\",\"obj\":{\"userId\":12,\"nickName\":\"Lin\",\"sex\":2,\"weight\":61}}");
        getLoginInfo();

        UserInfoWrapper wrapper = (UserInfoWrapper) LoopbackServer.idleUntilSet(result);
        assertTrue(onMainThread);
        assertEquals(12, wrapper.getObj().getUserId());
        assertEquals("Lin", wrapper.getObj().getNickName());
        assertEquals(61, wrapper.getObj().getWeight());
    }

    @Test
    public void httpFailureGoesToOnErrorOnTheMainThread() throws Exception {
        LoopbackServer.reply("/api/appuser/getLoginInfo", 500, "down");
        getLoginInfo();

        Exception e = (Exception) LoopbackServer.idleUntilSet(result);
        assertTrue(onMainThread);
        assertTrue(e.getMessage(), e.getMessage().contains("500"));
    }

    @Test
    public void unparsableReplyGoesToOnError() throws Exception {
        LoopbackServer.reply("/api/appuser/getLoginInfo", 200, "<html>busy</html>");
        getLoginInfo();

        Exception e = (Exception) LoopbackServer.idleUntilSet(result);
        assertTrue(onMainThread);
        assertNotNull(e.getMessage());
    }

    @Test
    public void stringCallbackGetsTheRawBody() throws Exception {
        LoopbackServer.reply("/equipment/saveHistorySports", 200, "{\"success\":true}");
        HttpRequestManager.saveHistorySports("[{\"consumeTime\":60000,\"createTime\":1,\"mac\":\"AABBCCDDEEFF\"}]",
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

        assertEquals("{\"success\":true}", LoopbackServer.idleUntilSet(result));
        LoopbackServer.Received sent = LoopbackServer.last("/equipment/saveHistorySports");
        assertTrue(sent.contentType.startsWith("application/json"));
        assertTrue(sent.body.contains("\"mac\":\"AABBCCDDEEFF\""));
    }

    @Test
    public void cancelledUploadGetsNoCallback() throws Exception {
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        LoopbackServer.hold = new LoopbackServer.Hold() {
            @Override
            public void await(String path) throws InterruptedException {
                arrived.countDown();
                release.await(5, TimeUnit.SECONDS);
            }
        };
        File image = new File(context.getCacheDir(), "deleted.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[1024]);
        out.close();
        HttpRequestManager.uploadFile(context, image.getPath(), null,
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
        assertTrue(arrived.await(5, TimeUnit.SECONDS));

        HttpRequestManager.cancleRequstByTag(image.getPath());
        release.countDown();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(result.get());
    }
}
