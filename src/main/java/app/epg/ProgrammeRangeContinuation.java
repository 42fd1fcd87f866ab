/*
 * Suspension state for EpgRepository.queryProgrammesInRange, keeping a list and an int result
 * across suspensions; each resume stores the value, sets the sign bit of state and re-enters that
 * method with this object.
 */
package app.epg;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProgrammeRangeContinuation extends ContinuationImpl {
  public ArrayList list;
  public int state;
  public int result;
  public Object value;
  public final EpgRepository repository;

  public ProgrammeRangeContinuation(EpgRepository repository, ContinuationImpl completion) {
    super(completion);
    this.repository = repository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.value = result;
    this.state |= Integer.MIN_VALUE;
    return this.repository.queryProgrammesInRange(null, 0L, 0L, 0, this);
  }
}
