/*
 * Coroutine body that deletes one playlist's "playlist:<id>" key from the store's preferences,
 * after which readPlaylist returns an empty list for that id.
 */
package app.epg;

import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RemovePlaylistAction extends SuspendLambda implements Function2<Object, Object, Object> {
  public final PlaylistStore store;
  public final long playlistId;

  public RemovePlaylistAction(PlaylistStore store, long playlistId, Continuation completion) {
    super(2, completion);
    this.store = store;
    this.playlistId = playlistId;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((RemovePlaylistAction) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new RemovePlaylistAction(this.store, this.playlistId, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    // A failed result handed in is rethrown before anything changes; after that, apply() removes
    // the key in memory at once and writes to disk in the background, and removing an absent key
    // changes nothing.
    ResultKt.throwOnFailure(result);
    ((SharedPreferences) this.store.preferences.getValue()).edit().remove(PlaylistStore.playlistKey(this.playlistId)).apply();
    return Unit.INSTANCE;
  }
}
