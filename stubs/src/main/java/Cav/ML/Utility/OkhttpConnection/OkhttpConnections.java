// Stand-in for the outside HTTP helper that DbConnectTSDB calls: it hands the POST on to OkHttp.
package Cav.ML.Utility.OkhttpConnection;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpConnections {

    /** POSTs body as JSON, timeouts in milliseconds, and returns the response body. */
    public static String sendPostRequest(String url, String body, int connectTimeout, int readTimeout, int writeTimeout,
                                         Map<String, String> headers) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/json")));
        if (headers != null) {
            headers.forEach(request::addHeader);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
