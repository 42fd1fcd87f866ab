/*
 * Discovers startup components named in a metadata bundle and creates each one once, after the
 * components it lists as dependencies. One shared instance is built lazily under a lock.
 * loadComponents gathers qualifying classes into componentClasses, then runs initialize on each.
 * initialize stores every created object in instances, keyed by its class, and tracks classes
 * still being built in a per-run set so that cycles are rejected. Later requests for an already
 * built class return the cached object.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.R;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ComponentInitializer {
    /**
     * Declared volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile ComponentInitializer instance;
    public static final Object lock = new Object();
    public final Context appContext;
    public final HashSet componentClasses;
    public final HashMap instances;

    public ComponentInitializer(Context context) {
        // Only the application context is kept, so no component receives a short-lived context
        // through create.
        this.appContext = context.getApplicationContext();
        this.componentClasses = new HashSet<>();
        this.instances = new HashMap<>();
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static ComponentInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }
        return instance;
    }

    // Registers every bundle key whose value is the marker string and that names an Initializer, then initializes all registered components.
    public final void loadComponents(Bundle bundle) {
        String string = this.appContext.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                // One in-progress set is shared across the whole run; each class leaves it once it
                // finishes, so the set only ever holds the current dependency chain.
                HashSet hashSet = new HashSet();
                Iterator<String> it = bundle.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Keys with no value, or with a value other than the marker string, are
                    // skipped.
                    if (string.equals(bundle.getString(key, null))) {
                        Class<?> componentClass = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(componentClass)) {
                            // Classes accumulate across calls, so a second load revisits earlier
                            // classes, and initialize returns their cached objects.
                            this.componentClasses.add(componentClass);
                        }
                    }
                }
                Iterator it2 = this.componentClasses.iterator();
                while (it2.hasNext()) {
                    initialize((Class) it2.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    // Creates the component after its dependencies; classes still in progress are kept in the given set to detect cycles.
    public final Object initialize(Class cls, HashSet hashSet) {
        HashMap map = this.instances;
        boolean tracing = androidx.tracing.Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(cls.getSimpleName());
            }
            // The cycle check comes before the cache lookup because a class that is still in
            // progress has no entry in the map yet.
            if (hashSet.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            if (map.containsKey(cls)) {
                return map.get(cls);
            }
            hashSet.add(cls);
            try {
                // Each component class needs a no-argument constructor.
                Initializer component = (Initializer) cls.getDeclaredConstructor(null).newInstance(null);
                List dependencies = component.dependencies();
                if (!dependencies.isEmpty()) {
                    for (Class dependency : (List<Class>) dependencies) {
                        if (!map.containsKey(dependency)) {
                            // Dependencies are built depth first, before this component's create
                            // runs, so create can rely on them already being in instances.
                            initialize(dependency, hashSet);
                        }
                    }
                }
                Object created = component.create(this.appContext);
                hashSet.remove(cls);
                map.put(cls, created);
                return created;
            } catch (Throwable th) {
                // This also wraps a cycle exception thrown by a nested call, because each
                // dependency call runs inside this try.
                throw new StartupException(th);
            }
        } finally {
            Trace.endSection();
        }
    }
}
