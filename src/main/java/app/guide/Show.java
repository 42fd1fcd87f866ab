/*
 * List item wrapping one Programme; equality and hashing both go through the programme, so two
 * shows holding equal programmes are interchangeable in sets and diffs.
 */
package app.guide;

import app.data.model.Programme;

public final class Show implements ListItem {
    public final Programme programme;

    public Show(Programme programme) {
        this.programme = programme;
    }

    public final boolean equals(Object other) {
        return this == other || ((other instanceof Show) && kotlin.jvm.internal.Intrinsics.areEqual(this.programme, ((Show) other).programme));
    }

    public final int hashCode() {
        // The programme must be non-null here, or hashing a Show throws NullPointerException.
        return this.programme.hashCode();
    }

    public final String toString() {
        return "Show(programme=" + this.programme + ")";
    }
}
