/*
 * Picks, when the class loads, the DelayScheduler used for main-thread delays. The main looper
 * dispatcher is used only when the kotlinx.coroutines.main.delay property parses as true and
 * MainHolder has a dispatcher. If the property is absent, false or blocked by a SecurityException,
 * FallbackExecutor.INSTANCE is used instead.
 */
package app.activation;

import dispatch.MainHolder;
import dispatch.RuntimeSettings;
import looper.MainLooperDispatcher;
import scheduler.SharedScheduler;

public abstract class MainDispatcherHolder {
    public static final DelayScheduler mainDelay;

    static {
        int settingsValue = RuntimeSettings.value;

        Object obj = null;
        try {
            String property = System.getProperty("kotlinx.coroutines.main.delay");
            if (property != null) {
                obj = Boolean.valueOf(Boolean.parseBoolean(property));
            }
        } catch (SecurityException unused) {
        }
        // A null obj, from a missing or unreadable property, takes the fallback branch just as
        // false does.
        if (obj != null ? !((Boolean) obj).booleanValue() : true) {
            mainDelay = FallbackExecutor.INSTANCE;
        } else {
            SharedScheduler sharedScheduler = DispatcherRegistry.defaultScheduler;
            MainLooperDispatcher mainDispatcher = MainHolder.dispatcher;
            DelayScheduler delayScheduler = mainDispatcher;
            MainLooperDispatcher immediate = mainDispatcher != null ? mainDispatcher.immediate : null;
            // The fallback also applies when the property is true but MainHolder holds no
            // dispatcher.
            mainDelay = delayScheduler != null ? delayScheduler : FallbackExecutor.INSTANCE;
        }
    }
}
