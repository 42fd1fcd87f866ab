/*
 * Immutable description of one display-mode choice: a label that must not be null, an enabled
 * flag, and a Function0 listener stored without a null check.
 */
package app.display;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayModeOption {
    
    public final String label;
    public final boolean enabled;
    public final Function0 listener;

    public DisplayModeOption(String label, boolean enabled, Function0 listener) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.enabled = enabled;
        this.listener = listener;
    }
}
