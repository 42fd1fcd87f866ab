/*
 * Suspension state for PlaylistRepository.getHiddenChannelKeys; each resume stores the result,
 * sets the sign bit of label and re-enters that method with this object.
 */
package app.epg;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HiddenChannelKeysContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public final PlaylistRepository owner;

  public HiddenChannelKeysContinuation(PlaylistRepository owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.owner.getHiddenChannelKeys(0L, this);
  }
}
