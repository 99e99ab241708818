package com.norlevex.wistomapp.internet;

import android.content.Context;
import android.os.Looper;

import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.EqpScanWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.utils.SharePreferceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each call goes to its address with the stored token and the fields the server reads.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object> result = new AtomicReference<>();

    @BeforeClass
    public static void startServer() throws IOException {
        LoopbackServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoopbackServer.stop();
    }

    @Test
    public void sendsTheStoredTokenAndTheFieldsTheServerReads() throws Exception {
        SharePreferceUtil.setUserToken(context, "tk-1");
        GlobalVariable.PARKID = 7;
        LoopbackServer.reply("/api/found/getSnsPage", 200,
                "{\"errCode\":0,\"obj\":{\"totalRow\":1,\"lastPage\":true,\"list\":[{\"id\":3,\"userId\":5,"
                        + "\"isPraise\":true,\"praisedUser\":[],\"snsImgs\":[{\"imgurl\":\"http://127.0.0.1/a.jpg\"}]}]}}");
        HttpRequestManager.getSnsPage(context, 2, 5, new OkHttpClientManager.RequestResultCallback<SnsWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                result.set(e);
            }

            @Override
            public void onResponse(SnsWrapper response) {
                result.set(response);
            }
        });

        SnsWrapper.SnsEntity post = ((SnsWrapper) LoopbackServer.idleUntilSet(result)).getObj().getList().get(0);
        assertTrue(post.isPraise());
        assertEquals(5, post.getUserId());
        Map<String, String> form = LoopbackServer.last("/api/found/getSnsPage").form();
        assertEquals("tk-1", form.get("token"));
        assertEquals("7", form.get("parkId"));
        assertEquals("2", form.get("pageNo"));
        assertEquals("5", form.get("userId"));
    }

    @Test
    public void equipmentCallGoesToTheEquipmentServerWithoutToken() throws Exception {
        LoopbackServer.reply("/equipment/scanInfo", 200,
                "{\"success\":true,\"message\":\"\",\"data\":{\"deviceMac\":\"AABBCCDDEEFF\",\"deviceId\":3,\"runType\":1}}");
        HttpRequestManager.getEqpScanInfo("EQ42", new OkHttpClientManager.RequestResultCallback<EqpScanWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                result.set(e);
            }

            @Override
            public void onResponse(EqpScanWrapper response) {
                result.set(response);
            }
        });

        EqpScanWrapper scan = (EqpScanWrapper) LoopbackServer.idleUntilSet(result);
        assertTrue(scan.isSuccess());
        assertEquals(3, scan.getData().getDeviceId());
        Map<String, String> form = LoopbackServer.last("/equipment/scanInfo").form();
        assertEquals("EQ42", form.get("unId"));
        assertFalse(form.containsKey("token"));
    }

    @Test
    public void uploadSendsTheFilePartAndReportsProgressOnTheMainThread() throws Exception {
        SharePreferceUtil.setUserToken(context, "tk-2");
        File image = new File(context.getCacheDir(), "post.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[20000]);
        out.close();
        LoopbackServer.reply("/api/upload/uploadFile", 200, "{\"errCode\":0,\"obj\":\"http://127.0.0.1/files/post.jpg\"}");
        final AtomicLong sent = new AtomicLong();
        final AtomicLong total = new AtomicLong(-1);
        final AtomicReference<Boolean> offMainThread = new AtomicReference<>(false);
        HttpRequestManager.uploadFile(context, image.getPath(), new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    offMainThread.set(true);
                }
                sent.set(numBytes);
                total.set(totalBytes);
            }
        }, new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                result.set(e);
            }

            @Override
            public void onResponse(BaseEntity response) {
                result.set(response);
            }
        });

        assertEquals("http://127.0.0.1/files/post.jpg", ((BaseEntity) LoopbackServer.idleUntilSet(result)).getObj());
        assertFalse(offMainThread.get());
        assertEquals(total.get(), sent.get());
        assertTrue(sent.get() > 20000);
        LoopbackServer.Received upload = LoopbackServer.last("/api/upload/uploadFile");
        assertTrue(upload.contentType.startsWith("multipart/form-data"));
        assertTrue(upload.body.contains("name=\"file\"; filename=\"post.jpg\""));
        assertTrue(upload.body.contains("name=\"token\"\r\nContent-Length: 4\r\n\r\ntk-2"));
    }
}
