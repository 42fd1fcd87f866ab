package app.display;

/**
 * The label is checked as non-null on construction. enabled and listener are stored as given.
 */
public final class DisplayModeOption {
    
    public final String label;
    public final boolean enabled;
    public final M2.a_2 listener;

    public DisplayModeOption(String label, boolean enabled, M2.a_2 listener) {
        N2.h_2.e(label, "label");
        this.label = label;
        this.enabled = enabled;
        this.listener = listener;
    }
}
