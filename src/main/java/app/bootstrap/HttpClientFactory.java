package app.bootstrap;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.network.TrustManagers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

/**
 * One function object whose result is chosen by kind: 1 the wall clock in milliseconds, 2 a no-op
 * action, 4 to 6 the shared OkHttp clients of PoolConfigs (small, medium, large read timeouts),
 * 7 the trust manager with the bundled roots and 8 the socket factory built on it.
 */
public final class HttpClientFactory implements Function0 {

    public final int kind;

    public HttpClientFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 1:
                    return Long.valueOf(System.currentTimeMillis());
                case 2:
                    return Unit.INSTANCE;
                case 4:
                    return buildClient(30);
                case 5:
                    return buildClient(60);
                case 6:
                    return buildClient(120);
                case 7:
                    return TrustManagers.createTrustManager(TrustManagers.appContext);
                case 8:
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[] {TrustManagers.trustManager.getValue()}, null);
                    return sslContext.getSocketFactory();
                default:
                    throw new IllegalArgumentException("Unknown kind " + this.kind);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The bundled roots are added only when TrustManagers.appContext is set, which the app does
     * on devices whose system store lacks them.
     */
    public static OkHttpClient buildClient(long readTimeoutSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);
        if (TrustManagers.appContext != null) {
            builder.sslSocketFactory(TrustManagers.socketFactory.getValue(), TrustManagers.trustManager.getValue());
        }
        return builder.build();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
