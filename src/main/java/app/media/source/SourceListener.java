/*
 * Callback contract: a reset hook and a retry decision per uri and network-error flag.
 */
package app.media.source;

import android.net.Uri;

public interface SourceListener {
  void reset();

  boolean shouldRetry(Uri uri, B.k_2 request, boolean networkError);
}
