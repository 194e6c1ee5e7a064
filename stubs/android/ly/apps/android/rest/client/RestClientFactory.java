/*
 * Stand-in for the android-rest library's RestClientFactory, which no registry serves. Its client sends
 * the request with HttpURLConnection on a background thread, parses the reply with Jackson 1.9 into the
 * callback's type and calls the callback on the main thread.
 */
package ly.apps.android.rest.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class RestClientFactory {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static RestClient defaultClient(Context context) {
        return new RestClient() {
            @Override
            public <T> void execute(final String method, final String url, final Map<String, String> headers,
                                    final String body, final Callback<T> callback) {
                final Handler main = new Handler(Looper.getMainLooper());
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Response<T> response = send(method, url, headers, body, callback);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    }
                });
            }
        };
    }

    private static <T> Response<T> send(String method, String url, Map<String, String> headers, String body,
                                        Callback<T> callback) {
        int status;
        String raw;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            raw = in == null ? "" : read(in);
        } catch (IOException e) {
            return new Response<T>(0, null, e.getMessage());
        }
        T result = null;
        if (status == 200 && raw.length() > 0) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                JavaType type = mapper.getTypeFactory().constructType(callback.getResultType());
                result = mapper.readValue(raw, type);
            } catch (IOException e) {
                return new Response<T>(0, null, raw);
            }
        }
        return new Response<T>(status, result, raw);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
