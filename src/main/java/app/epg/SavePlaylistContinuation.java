/*
 * Suspension state for PlaylistRepository.savePlaylist, keeping the playlist, channels, a
 * timestamp and an index across suspensions; each resume stores the result, sets the sign bit of
 * state and re-enters that method with this object.
 */
package app.epg;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SavePlaylistContinuation extends ContinuationImpl {
  public Object value;
  public int state;
  public Object playlist;
  public long timestamp;
  public int index;
  public Object channels;
  public Object result;
  public final PlaylistRepository owner;

  public SavePlaylistContinuation(PlaylistRepository owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.state |= Integer.MIN_VALUE;
    return this.owner.savePlaylist(null, null, this);
  }
}
