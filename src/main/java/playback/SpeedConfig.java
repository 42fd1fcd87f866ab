/*
 * Immutable record of a PlayerSession, a position in microseconds and a playback speed.
 */
package playback;

import session.PlayerSession;

public final class SpeedConfig {
   public final PlayerSession state;
   public final long positionUs;
   public final float speed;

   public SpeedConfig(PlayerSession state, long positionUs, float speed, boolean flag, long positionDiscontinuityUs) {
      this.state = state;
      this.positionUs = positionUs;
      this.speed = speed;
   }
}
