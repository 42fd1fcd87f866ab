/*
 * Suspension state for ChannelLookup.findChannelIndex, keeping the last result, label and a
 * ChannelKeySet across a suspension; each resume stores the result, sets label's sign bit and
 * re-enters that method with this object.
 */
package app.epg;

import app.data.keys.ChannelKeySet;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FindChannelIndexContinuation extends ContinuationImpl {
  public Object result;
  public ChannelKeySet direction;
  public int label;
  public final ChannelLookup owner;

  public FindChannelIndexContinuation(ChannelLookup owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    return this.owner.findChannelIndex(0, null, false, null, null, this);
  }
}
