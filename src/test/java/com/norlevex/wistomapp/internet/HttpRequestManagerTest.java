package com.norlevex.wistomapp.internet;

import android.content.Context;
import android.os.Looper;

import com.norlevex.standin.Store;
import com.norlevex.wistomapp.AppHost;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.EqpScanWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each call sends the stored token and the fields the server reads, seen by their effect in the stand-in server's store.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Store store = AppHost.SERVER.store();
    /**
     * A new test instance is made per test, so each test starts with an empty result.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * Runs up to 250 rounds of AppHost.waitFor(20), about 5 s, and stops as soon as a callback has
     * stored something. On timeout it returns null.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && result.get() == null; i++) {
            AppHost.waitFor(20);
        }
        return result.get();
    }

    /**
     * Both outcomes go into result. If onError fires, the test's cast to BaseEntity fails and the
     * exception is visible there.
     */
    private OkHttpClientManager.RequestResultCallback<BaseEntity> keep() {
        return new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                result.set(e);
            }

            @Override
            public void onResponse(BaseEntity response) {
                result.set(response);
            }
        };
    }

    @Test
    public void sendsTheStoredTokenAndTheFieldsTheServerReads() throws Exception {
        Store.User user = AppHost.signIn("13800000002");
        // The park and coordinates set here are what uploadCurrLocation sends. The newest Sos
        // record must carry them along with the signed-in user's id.
        GlobalVariable.PARKID = 2;
        GlobalVariable.LATITUDE = 22.5235;
        GlobalVariable.LONGITUDE = 113.956;
        HttpRequestManager.uploadCurrLocation(context, keep());

        assertEquals(0, ((BaseEntity) await()).getErrCode());
        synchronized (store) {
            Store.Sos sos = store.sosReports.get(store.sosReports.size() - 1);
            assertEquals(user.userId, sos.userId);
            assertEquals(2, sos.parkId);
            assertEquals(22.5235, sos.latitude, 1e-9);
            assertEquals(113.956, sos.longitude, 1e-9);
        }
    }

    @Test
    public void equipmentCallGoesToTheEquipmentServerWithoutToken() throws Exception {
        // No user is signed in for this call, yet it must still succeed against the equipment
        // endpoint.
        HttpRequestManager.getEqpScanInfo("EQ1002", new OkHttpClientManager.RequestResultCallback<EqpScanWrapper>() {
            @Override
            public void onError(Request request, Exception e) {
                result.set(e);
            }

            @Override
            public void onResponse(EqpScanWrapper response) {
                result.set(response);
            }
        });

        EqpScanWrapper scan = (EqpScanWrapper) await();
        assertTrue(scan.isSuccess());
        // The scanned code EQ1002 must come back with its stored MAC and device id.
        assertEquals("C47F51000002", scan.getData().getDeviceMac());
        assertEquals(9, scan.getData().getDeviceId());
    }

    @Test
    public void uploadSendsTheFilePartAndReportsProgressOnTheMainThread() throws Exception {
        Store.User user = AppHost.signIn("13800000003");
        File image = new File(context.getCacheDir(), "post.jpg");
        // Of the 20,000 bytes only one is non-zero, so a copy that is shifted or lost fails the
        // byte comparison.
        byte[] bytes = new byte[20000];
        bytes[7] = 42;
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        final AtomicLong sent = new AtomicLong();
        final AtomicLong total = new AtomicLong(-1);
        final AtomicBoolean offMainThread = new AtomicBoolean();
        HttpRequestManager.uploadFile(context, image.getPath(), new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // The flag can only move from false to true, so a single progress callback off the
                // main looper marks the whole upload.
                offMainThread.compareAndSet(false, Looper.myLooper() != Looper.getMainLooper());
                sent.set(numBytes);
                total.set(totalBytes);
            }
        }, keep());

        // The reply's obj is the uploaded file's URL. Its last path segment is the key of the
        // upload in the Store.
        String url = ((BaseEntity) await()).getObj();
        assertFalse(offMainThread.get());
        assertEquals(total.get(), sent.get());
        // The last progress report must cover the whole body. That body exceeds 20,000 bytes
        // because the multipart headers and boundaries wrap the file.
        assertTrue(sent.get() > 20000);
        synchronized (store) {
            Store.Upload upload = store.uploads.get(url.substring(url.lastIndexOf('/') + 1));
            assertEquals(user.userId, upload.userId);
            assertTrue(upload.name.endsWith(".jpg"));
            assertTrue(Arrays.equals(bytes, upload.data));
        }
    }
}
