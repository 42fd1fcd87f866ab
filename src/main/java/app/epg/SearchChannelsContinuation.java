/*
 * Carries searchChannels' progress across suspensions: invokeSuspend stores the resumed result in
 * value, sets the sign bit of state and calls searchChannels again with this object, whose state,
 * list and index hold the progress.
 */
package app.epg;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state for searchChannels. This object is passed last, after placeholder arguments.
 */
public final class SearchChannelsContinuation extends ContinuationImpl {
  public int state;
  public ArrayList list;
  public Object value;
  public int index;
  public final PlaylistRepository owner;

  public SearchChannelsContinuation(PlaylistRepository owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.value = result;
    this.state |= Integer.MIN_VALUE;
    return this.owner.searchChannels(0L, null, 0, this);
  }
}
