package app.epg;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state for getFirstPlaylist. Each resume re-enters that method with this object.
 */
public final class FirstPlaylistContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public final PlaylistRepository owner;

  public FirstPlaylistContinuation(PlaylistRepository owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Setting the sign bit flags this call as a resume of the saved state.
    this.label |= Integer.MIN_VALUE;
    return this.owner.getFirstPlaylist(this);
  }
}
