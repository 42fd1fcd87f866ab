/*
 * Overlap test: a programme passes when it stops after start and starts before end, so one
 * straddling a boundary still counts; range 100 to 200 accepts 50 to 150 but rejects 200 to 300.
 */
package app.epg;

import kotlin.jvm.functions.Function2;

public final class TimeRangeFilter implements Function2 {
  public final long start;
  public final long end;

  public TimeRangeFilter(long start, long end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public final Object invoke(Object programmeStart, Object programmeStop) {
    long startValue = (Long) programmeStart;
    return (Long) programmeStop > this.start && startValue < this.end;
  }
}
