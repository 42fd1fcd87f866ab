/*
 * Performs one blocking HTTP GET for the update manifest and returns the response body as a
 * string. The URL comes from a system property with a built-in default, and the request runs on
 * the client obtained from PoolConfigs.smallPool. The response is closed on both the success and
 * the failure path. Failures reach the caller as the original exception, unwrapped.
 */
package app.update;

import app.network.PoolConfigs;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads the update manifest and returns its body as a string. */
public final class FetchManifest extends SuspendLambda implements Function2<Object, Object, Object> {
    public FetchManifest(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // create ignores the scope argument, so every call runs a fresh instance from the start
        // with a Unit result.
        return ((FetchManifest) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchManifest(2, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            Request.Builder builder = new Request.Builder();
            builder.url(System.getProperty("elrizo.update.url", "https://updates.example/app/latest.json"));
            // Asks any cache on the way to revalidate, so a newly published manifest is fetched at
            // once.
            builder.header("Cache-Control", "no-cache");
            Request request = builder.build();
            Response response = PoolConfigs.smallPool.getValue().newCall(request).execute();
            String string;
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty manifest");
                }
                string = body.string();
            } catch (Throwable e) {
                // Closes the response while keeping e as the primary exception; on success the
                // plain close below runs instead.
                CloseableKt.closeFinally(response, e);
                throw e;
            }
            response.close();
            return string;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable, checked or not, without wrapping it; the RuntimeException return type
     * only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
