package app.network;

import app.bootstrap.HttpClientFactory;
import base.LazyValue;

/** Shared values, each built by an {@link HttpClientFactory}. */
public abstract class PoolConfigs {

    /**
     * All three differ only in the number passed to HttpClientFactory.
     */
    public static final LazyValue smallPool = new LazyValue(new HttpClientFactory(4));
    public static final LazyValue mediumPool = new LazyValue(new HttpClientFactory(5));
    public static final LazyValue largePool = new LazyValue(new HttpClientFactory(6));
}
