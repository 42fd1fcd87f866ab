/*
 * The no-argument constructor fills times with Long.MIN_VALUE + 1 and speed with -Float.MAX_VALUE;
 * the int constructor leaves zeros.
 */
package playback;

public final class SeekState {
   public long startTimeUs;
   public float speed;
   public long endTimeUs;

   public SeekState() {
      this.startTimeUs = -9223372036854775807L;
      this.speed = -3.4028235E38F;
      this.endTimeUs = -9223372036854775807L;
   }

   public SeekState(int ignored) {
   }
}
