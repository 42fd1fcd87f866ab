/*
 * Coroutine body that moves one key to the front of a playlist kept in SharedPreferences. It reads
 * the current entries through PlaylistStore.readPlaylist, puts channelKey first, keeps at most 50
 * entries and writes them back under PlaylistStore.playlistKey, joined with the same U+001E
 * separator that readPlaylist splits on.
 */
package app.epg;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

/**
 * Rewrites one playlist's stored list with channelKey combined with the existing entries, minus its
 * earlier copies.
 */
public final class AppendPlaylistAction extends SuspendLambda implements Function2<Object, Object, Object> {
  public final String channelKey;
  public final PlaylistStore store;
  public final long playlistId;

  public AppendPlaylistAction(String channelKey, PlaylistStore store, long playlistId, Continuation completion) {
    super(2, completion);
    this.channelKey = channelKey;
    this.store = store;
    this.playlistId = playlistId;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    // create builds a fresh instance bound to the given completion, and that instance is run at
    // once with Unit; the scope argument is not used.
    return ((AppendPlaylistAction) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new AppendPlaylistAction(this.channelKey, this.store, this.playlistId, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    String channelKey = this.channelKey;
    List added = CollectionsKt.listOf(channelKey);
    PlaylistStore store = this.store;
    long playlistId = this.playlistId;
    Iterable existing = PlaylistStore.readPlaylist(store, playlistId);
    ArrayList kept = new ArrayList();
    for (Object entry : existing) {
      // Every existing copy of channelKey is dropped, so it is stored once.
      if (!Intrinsics.areEqual(entry, channelKey)) {
        kept.add(entry);
      }
    }

    // The new key goes first, then the kept entries in their old order, so existing [a, b, c] with
    // key b gives [b, a, c]. With 50 other entries stored, the last one is cut off. apply()
    // updates memory at once and writes to disk in the background.
    List limited = CollectionsKt.take(CollectionsKt.plus(added, kept), 50);
    ((SharedPreferences) store.preferences.getValue()).edit().putString(PlaylistStore.playlistKey(playlistId), CollectionsKt.joinToString(limited, "\u001e", "", "", -1, "...", null)).apply();
    return Unit.INSTANCE;
  }
}
