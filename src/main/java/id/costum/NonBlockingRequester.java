package id.costum;

import co.obrovo.OkhttpRequester;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The transport of {@link OkhttpRequester} without a reply: the map (less "url") is posted to its "url" entry and
 * the answer is dropped.
 */
public class NonBlockingRequester {

    public NonBlockingRequester(Map<String, String> params) {
        OkhttpRequester.client.newCall(OkhttpRequester.buildRequest(null, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
