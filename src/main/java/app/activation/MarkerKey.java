/*
 * Provides two distinct stateless key instances, defaultKey and unconfinedKey.
 */
package app.activation;

import context.ContextKey;

public final class MarkerKey implements ContextKey {
    public static final MarkerKey defaultKey = new MarkerKey();
    public static final MarkerKey unconfinedKey = new MarkerKey();
}
