/*
 * Holds three lazily built OkHttpClient instances. Each is created on its first getValue() by an
 * HttpClientFactory given a different integer, and later reads return that same client.
 */
package app.network;

import app.bootstrap.HttpClientFactory;
import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/** Shared values, each built by an {@link HttpClientFactory}. */
public abstract class PoolConfigs {

    public static final Lazy<OkHttpClient> smallPool = LazyKt.lazy(new HttpClientFactory(4));
    public static final Lazy<OkHttpClient> mediumPool = LazyKt.lazy(new HttpClientFactory(5));
    public static final Lazy<OkHttpClient> largePool = LazyKt.lazy(new HttpClientFactory(6));
}
