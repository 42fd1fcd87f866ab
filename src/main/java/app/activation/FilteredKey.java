/*
 * Wraps a context key with a filter function so that lookups can match either this key or its root
 * key.
 */
package app.activation;

import context.ContextKey;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FilteredKey implements ContextKey {
    public final Function1 function;
    public final ContextKey rootKey;

    public FilteredKey(ContextKey baseKey, Function1 function) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        this.function = function;
        // Taking the base key's rootKey flattens nested FilteredKeys, so rootKey is always a key
        // that is not itself a FilteredKey.
        this.rootKey = baseKey instanceof FilteredKey ? ((FilteredKey) baseKey).rootKey : baseKey;
    }
}
