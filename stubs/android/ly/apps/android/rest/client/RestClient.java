/* Stand-in for the android-rest library's RestClient, which no registry serves: sends one request and hands the Response to the callback. */
package ly.apps.android.rest.client;

import java.util.Map;

public interface RestClient {

    <T> void execute(String method, String url, Map<String, String> headers, String body, Callback<T> callback);
}
