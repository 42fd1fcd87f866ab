package util;

public final class TimeUtil {
  private TimeUtil() {
  }

  /** Rounds a time in ms down to the half hour: 10:44:59 gives 10:30:00. */
  public static long floorToHalfHour(long time) {
    return time - Math.floorMod(time, 30L * 60L * 1000L);
  }
}
