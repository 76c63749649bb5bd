/*
 * Each instance sends one asynchronous POST through the shared static client; the constructor does
 * all the work, and the object keeps no state. buildRequest turns the parameter map into a form or
 * multipart body. The call runs on OkHttp's threads, and every outcome comes back through a
 * main-looper Handler, so listeners can touch views.
 */
package co.obrovo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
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

/**
 * POSTs every entry of the map but "url" as a form field to the "url" entry; a "filename" entry names a local file,
 * which makes the request multipart. The stored id_user and token are sent where the caller gives none. The reply
 * body goes to {@link AsyncTaskCompleteListener#onTaskCompleted} with the request id, on the main thread, after the
 * progress dialog of {@link GueUtils#showSimpleProgressDialog} is closed; a failure calls onTimeOut instead.
 */
public class OkhttpRequester {

    /**
     * One client serves all requests so OkHttp can pool connections and threads: 30 s to connect,
     * 60 s each to read and write.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public OkhttpRequester(Context context, Map<String, ?> params, final int requestId, final AsyncTaskCompleteListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        // A request that cannot be built, such as one with a malformed or missing URL that
        // Request.Builder rejects, is reported through a posted onTimeOut. Posting keeps the
        // listener from running inside the constructor, so a progress dialog the caller shows
        // right after is still removed.
        try {
            request = buildRequest(context, params);
        } catch (RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    GueUtils.removeSimpleProgressDialog();
                    listener.onTimeOut();
                }
            });
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        GueUtils.removeSimpleProgressDialog();
                        listener.onTimeOut();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a 2xx status; the body is read here on the background thread
                // before the response is closed and its connection released.
                final boolean ok = response.isSuccessful();
                final String body = response.body().string();
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        GueUtils.removeSimpleProgressDialog();
                        // A non-2xx reply drops its body and reaches the listener as onTimeOut,
                        // the same as a network failure.
                        if (ok) {
                            listener.onTaskCompleted(body, requestId);
                        } else {
                            listener.onTimeOut();
                        }
                    }
                });
            }
        });
    }

    public static Request buildRequest(Context context, Map<String, ?> params) {
        // LinkedHashMap keeps the fields in the order the caller's map iterates them.
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null"; for example, ItemMultiBuy's
            // null id_varian is sent as "null".
            if (!entry.getKey().equals("url") && !entry.getKey().equals("filename")) {
                fields.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The stored id_user and token are added only when a context is given, and a caller's own
        // value always wins.
        if (context != null && !fields.containsKey("id_user")) {
            fields.put("id_user", GueUtils.id_user(context));
        }
        if (context != null && !fields.containsKey("token")) {
            fields.put("token", GueUtils.token(context));
        }
        RequestBody body;
        Object file = params.get("filename");
        // With a file, every field becomes a form part, and the file is added under the part name
        // "filename" with its own base name as octet-stream; OkHttp reads the file only when it
        // writes the request.
        if (file != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                multipart.addFormDataPart(field.getKey(), field.getValue());
            }
            File upload = new File(String.valueOf(file));
            multipart.addFormDataPart("filename", upload.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), upload));
            body = multipart.build();
        } else {
            // Without a file the body is URL-encoded form fields.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            body = form.build();
        }
        // A missing "url" becomes the text "null", which Request.Builder rejects; the constructor
        // reports that as a timeout.
        return new Request.Builder().url(String.valueOf(params.get("url"))).post(body).build();
    }
}
