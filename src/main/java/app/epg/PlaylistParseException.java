/*
 * Checked IOException subtype that carries only a message, no cause.
 */
package app.epg;

import java.io.IOException;

public final class PlaylistParseException extends IOException {
  public PlaylistParseException(String message) {
    super(message);
  }
}
