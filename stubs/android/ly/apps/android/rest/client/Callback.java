/* Stand-in for the android-rest library's Callback, which no registry serves: receives the Response of one call on the main thread. */
package ly.apps.android.rest.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Callback<T> {

    public abstract void onResponse(Response<T> response);

    /** The T of the subclass (new Callback<UsuarioRequest>() {...}), into which the reply is parsed. */
    Type getResultType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
