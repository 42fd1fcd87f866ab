/*
 * Immutable record of a Timeline, an index into it and a time in microseconds.
 */
package playback;

import media.Timeline;

public final class LoadInfo {
   public final int index;
   public final Timeline source;
   public final long timeUs;

   public LoadInfo(Timeline source, int index, long timeUs) {
      this.source = source;
      this.index = index;
      this.timeUs = timeUs;
   }
}
