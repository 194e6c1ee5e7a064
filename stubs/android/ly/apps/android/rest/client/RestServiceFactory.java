/*
 * Stand-in for the android-rest library's RestServiceFactory, which no registry serves. It implements an
 * interface such as FastSAGAAPI: each call builds its request from the method's annotations (@GET, @POST,
 * @PUT, @Path, @QueryParam, @Header, @Body) against the base URL and hands it to the RestClient.
 */
package ly.apps.android.rest.client;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import ly.apps.android.rest.client.annotations.Body;
import ly.apps.android.rest.client.annotations.GET;
import ly.apps.android.rest.client.annotations.Header;
import ly.apps.android.rest.client.annotations.POST;
import ly.apps.android.rest.client.annotations.PUT;
import ly.apps.android.rest.client.annotations.Path;
import ly.apps.android.rest.client.annotations.QueryParam;

import org.codehaus.jackson.map.ObjectMapper;

public class RestServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(final String baseUrl, Class<T> serviceClass, final RestClient client) {
        return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[]{serviceClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        call(baseUrl, method, args, client);
                        return null;
                    }
                });
    }

    private static void call(String baseUrl, Method method, Object[] args, RestClient client) throws IOException {
        String verb;
        String path;
        if (method.isAnnotationPresent(GET.class)) {
            verb = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.isAnnotationPresent(POST.class)) {
            verb = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            verb = "PUT";
            path = method.getAnnotation(PUT.class).value();
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        StringBuilder query = new StringBuilder();
        String body = null;
        Callback<?> callback = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Callback) {
                callback = (Callback<?>) args[i];
            }
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    path = path.replace("{" + ((Path) annotation).value() + "}", String.valueOf(args[i]));
                } else if (annotation instanceof QueryParam && args[i] != null) {
                    query.append(query.length() == 0 ? "?" : "&").append(((QueryParam) annotation).value())
                            .append('=').append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                } else if (annotation instanceof Header && args[i] != null) {
                    headers.put(((Header) annotation).value(), String.valueOf(args[i]));
                } else if (annotation instanceof Body) {
                    body = new ObjectMapper().writeValueAsString(args[i]);
                }
            }
        }
        client.execute(verb, baseUrl + path + query, headers, body, callback);
    }
}
