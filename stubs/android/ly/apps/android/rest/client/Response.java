/* Stand-in for the android-rest library's Response, which no registry serves: status (0 when no server answered), parsed result and raw body. */
package ly.apps.android.rest.client;

public class Response<T> {

    private final int statusCode;
    private final T result;
    private final String rawData;

    public Response(int statusCode, T result, String rawData) {
        this.statusCode = statusCode;
        this.result = result;
        this.rawData = rawData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getResult() {
        return result;
    }

    public String getRawData() {
        return rawData;
    }
}
