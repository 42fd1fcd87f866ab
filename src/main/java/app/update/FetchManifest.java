package app.update;

import app.network.PoolConfigs;

import java.io.IOException;

/** Downloads the update manifest and returns its body as a string. */
public final class FetchManifest extends G2.i_2 implements M2.p_2 {
    public FetchManifest(int arity, E2.d_2 completion) {
        super(arity, completion);
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        return ((FetchManifest) k((E2.d_2) continuation, scope)).n(A2.h_2.a);
    }

    @Override
    public final E2.d_2 k(E2.d_2 completion, Object value) {
        return new FetchManifest(2, completion);
    }

    @Override
    public final Object n(Object result) {
        try {
            com.bumptech.glide.c_2.G(result);
            h2.j builder = new h2.j();
            builder.g("https://updates.example/app/latest.json");
            // no-cache makes any HTTP cache revalidate, so a stale manifest is not returned.
            builder.c("Cache-Control", "no-cache");
            h2.p_2 request = builder.b();
            c3.x_2 response = ((c3.t_2) PoolConfigs.smallPool.a()).b(request).f();
            String string;
            try {
                // A non-success status becomes an IOException that carries the status code.
                if (!response.i()) {
                    throw new IOException("HTTP " + response.k);
                }
                c3.z_2 body = response.n;
                if (body == null) {
                    throw new IOException("empty manifest");
                }
                string = body.n();
            } catch (Throwable e) {
                k3.e_2.o(response, e);
                throw e;
            }
            // The response is closed only on success, after the whole body has been read into the
            // string.
            response.close();
            return string;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
