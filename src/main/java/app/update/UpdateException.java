package app.update;

import java.io.IOException;

/** Update failures carry a human-readable message. */
public final class UpdateException extends IOException {
    /**
     * Used for size and checksum mismatches. Callers still see these as IOException.
     */
    public UpdateException(String message) {
        super(message);
    }
}
