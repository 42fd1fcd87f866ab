/*
 * Base dispatcher that is also the interceptor element of a context, registered under
 * InterceptorKey. The key lookups get and minusKey answer for InterceptorKey directly. For a
 * FilteredKey they first check that the key, or its root, is this element's key, then apply the
 * key's function to this dispatcher. elementKey pairs InterceptorKey with ResponseParser kind 0.
 * Subclasses supply dispatch, and limitedParallelism validates the count before wrapping this
 * dispatcher in a BoundedDispatcher.
 */
package app.activation;

import context.AbstractDispatcher;
import context.ContextElement;
import context.ContextKey;
import context.ImageRequestBuilder;
import context.Interceptor;
import context.InterceptorKey;
import context.UpdateActions;
import dispatch.BoundedDispatcher;
import dispatch.ParallelismChecks;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptingDispatcher extends AbstractDispatcher implements Interceptor {
    public static final FilteredKey elementKey = new FilteredKey(InterceptorKey.INSTANCE, new ResponseParser(0));

    public InterceptingDispatcher() {
        super(InterceptorKey.INSTANCE);
    }

    public boolean isDispatchNeeded(ImageRequestBuilder context) {
        // Only an UnconfinedDispatcher reports that no dispatch is needed; every other subclass
        // asks to be dispatched.
        return !(this instanceof UnconfinedDispatcher);
    }

    public InterceptingDispatcher limitedParallelism(int parallelism) {
        ParallelismChecks.check(parallelism);
        return new BoundedDispatcher(this, parallelism);
    }

    @Override
    public final ImageRequestBuilder minusKey(ContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (key instanceof FilteredKey) {
            FilteredKey filteredKey = (FilteredKey) key;
            // The element is removed only when the filter accepts it; a matching FilteredKey whose
            // function yields null leaves this element in place.
            if ((this.contextKey == filteredKey || filteredKey.rootKey == this.contextKey) && ((ContextElement) filteredKey.function.invoke(this)) != null) {
                return UpdateActions.NO_ACTION;
            }
            return this;
        }
        if (InterceptorKey.INSTANCE == key) {
            return UpdateActions.NO_ACTION;
        }
        return this;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (key instanceof FilteredKey) {
            FilteredKey filteredKey = (FilteredKey) key;
            if (this.contextKey != filteredKey && filteredKey.rootKey != this.contextKey) {
                return null;
            }
            // The filter's result is returned as is, so this can be null even when the keys match.
            return (ContextElement) filteredKey.function.invoke(this);
        }
        if (InterceptorKey.INSTANCE != key) {
            return null;
        }
        return this;
    }

    public abstract void dispatch(ImageRequestBuilder context, Runnable block);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('@');
        // The result reads as the simple class name, an at sign and the hex identity from
        // ObjectIds.
        sb.append(ObjectIds.hexAddress(this));
        return sb.toString();
    }
}
