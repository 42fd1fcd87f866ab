/*
 * Coroutine body that returns one playlist's stored entries through PlaylistStore.readPlaylist: an
 * empty list when nothing is stored, otherwise the non-empty parts in stored order.
 */
package app.epg;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReadPlaylistAction extends SuspendLambda implements Function2<Object, Object, Object> {
  public final PlaylistStore store;
  public final long playlistId;

  public ReadPlaylistAction(PlaylistStore store, long playlistId, Continuation completion) {
    super(2, completion);
    this.store = store;
    this.playlistId = playlistId;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((ReadPlaylistAction) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    // Each run gets a new instance carrying the same store and id, which invoke starts straight
    // away with Unit.
    return new ReadPlaylistAction(this.store, this.playlistId, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    return PlaylistStore.readPlaylist(this.store, this.playlistId);
  }
}
