/*
 * Sends form, JSON and multipart POST requests through a single lazily created OkHttpClient, and
 * hands each reply to a RequestResultCallback on the main thread. Each public method builds a
 * Request and passes it to enqueue. On an OkHttp worker thread, enqueue checks the status, reads
 * the body and either keeps the raw text or parses it with Gson into the callback's captured type.
 * It then posts the outcome through the main-looper Handler. Calls cancelled through cancelTag are
 * checked at every step and get neither callback.
 */
package com.norlevex.wistomapp.internet;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * One shared OkHttp client. Replies are parsed with Gson into the callback's type argument (a
 * String callback gets the raw body) and delivered on the main thread; a cancelled call gets no
 * callback.
 */
public class OkHttpClientManager {

    /**
     * Created on first use inside getInstance, which holds the class lock, so every caller shares
     * one client and its connection pool.
     */
    private static OkHttpClientManager mInstance;
    private final OkHttpClient mClient;
    private final Handler mDelivery;
    private final Gson mGson = new Gson();

    private OkHttpClientManager() {
        // These timeouts apply to every request made through this manager, including the multipart
        // uploads.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper, so every onError and onResponse runs on the UI thread,
        // whichever thread OkHttp finished on.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * The lock keeps two threads calling this at once from each building their own client.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * Form POST of the given fields.
     */
    public void postAsyn(String url, Map<String, String> params, RequestResultCallback<?> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value becomes an empty string, so each key in params is still sent as a
            // field.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    /**
     * POST of a JSON text as the body.
     */
    public void postJsonAsyn(String url, String json, RequestResultCallback<?> callback) {
        // The body is the json text encoded as UTF-8, matching the charset in the content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /**
     * Multipart POST: the fields plus the file as the part "file". The request is tagged with tag
     * (see cancelTag); listener, if given, hears the bytes sent.
     */
    public void uploadAsyn(String url, File file, Map<String, String> params, Object tag,
                           ProgressUIListener listener, RequestResultCallback<?> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The file goes after all form fields as a part named "file", with its own name as the
        // filename and a generic binary type.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody body = builder.build();
        // Without a listener the multipart body is sent as is; otherwise it is wrapped so that
        // writing it reports progress.
        if (listener != null) {
            body = new ProgressRequestBody(body, listener);
        }
        // The tag lets cancelTag find this call later; uploadAsyn is the only method here that
        // sets one.
        enqueue(new Request.Builder().url(url).tag(tag).post(body).build(), callback);
    }

    /**
     * Cancels every queued or running call tagged with tag; they report nothing.
     */
    public void cancelTag(Object tag) {
        // tag must be non-null, since equals is called on it. Both lists are scanned because a
        // matching call may still be waiting for a free connection or may already be running.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void enqueue(final Request request, final RequestResultCallback<?> callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also ends in onFailure, and it is dropped here so that
                // cancellation stays silent.
                if (!call.isCanceled()) {
                    deliverError(request, e, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    // A non-2xx status is turned into an IOException carrying the code and
                    // message, so it takes the same onError path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // The whole body is read into memory here, on the OkHttp thread, before any
                    // parsing.
                    String body = response.body().string();
                    // A RequestResultCallback<String> gets the body unparsed; every other type
                    // goes through Gson.
                    if (callback.mType == String.class) {
                        result = body;
                    } else {
                        // Gson returns null for an empty body, and that case is reported as an
                        // error instead of passing null to onResponse.
                        result = mGson.fromJson(body, callback.mType);
                        if (result == null) {
                            throw new IOException("empty reply from " + request.url());
                        }
                    }
                } catch (Exception e) {
                    // Parse exceptions from Gson land here too, so a malformed reply reaches
                    // onError and not the success path.
                    if (!call.isCanceled()) {
                        deliverError(request, e, callback);
                    }
                    return;
                } finally {
                    // Runs on every path, including the early return above, so the connection is
                    // always released.
                    response.close();
                }
                // Checked again because cancelTag may have run while the body was being read or
                // parsed.
                if (!call.isCanceled()) {
                    deliverResult(result, callback);
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread. An exception whose message is null is wrapped in an
     * IOException whose message is e.toString(), keeping e as its cause.
     */
    private void deliverError(final Request request, Exception e, final RequestResultCallback<?> callback) {
        // callers log e.getMessage(), which must not be null
        final Exception error = e.getMessage() != null ? e : new IOException(e.toString(), e);
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, error);
            }
        });
    }

    /**
     * Takes the raw callback type so an Object can be passed to onResponse(T). This only matches
     * because enqueue parsed the result into callback.mType.
     */
    @SuppressWarnings("unchecked")
    private void deliverResult(final Object result, final RequestResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    /**
     * The reply is parsed into T, taken from the anonymous subclass's type argument.
     */
    public static abstract class RequestResultCallback<T> {
        /**
         * The canonical form of T. enqueue compares it with String.class and otherwise hands it to
         * Gson as the target type.
         */
        final Type mType;

        /**
         * Works only on a direct subclass with a concrete argument, such as new
         * RequestResultCallback<BaseEntity>() { ... }, whose generic superclass is
         * RequestResultCallback<BaseEntity> and gives BaseEntity. A subclass without a type
         * argument has a plain Class as its superclass, and the cast throws ClassCastException.
         */
        public RequestResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            mType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }

        /**
         * Called on the main thread, with an exception whose message is non-null.
         */
        public abstract void onError(Request request, Exception e);

        /**
         * Called on the main thread, with a non-null value unless T is String.
         */
        public abstract void onResponse(T response);
    }

    /**
     * Counts the bytes written through ProgressOutputStream.
     */
    private static class ProgressRequestBody extends RequestBody {
        /**
         * The wrapped multipart body; its type and length are passed through unchanged, so the
         * request headers stay the same.
         */
        private final RequestBody body;
        private final ProgressCallback listener;

        ProgressRequestBody(RequestBody body, ProgressCallback listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The progress stream is given the full content length as its total. The flush is
            // needed so bytes still held in the Okio buffer reach the real sink before writeTo
            // returns.
            BufferedSink out = Okio.buffer(Okio.sink(
                    new ProgressOutputStream(sink.outputStream(), listener, contentLength())));
            body.writeTo(out);
            out.flush();
        }
    }
}
