/*
 * Keeps each playlist's entries as one separator-joined string in SharedPreferences, one key per
 * playlist id, and holds a coroutine scope for its work. The preferences are opened lazily on
 * first use. The scope runs on a single-lane view of the IO dispatcher under a SupervisorJob, so
 * its tasks run one at a time and one failing does not cancel the others.
 */
package app.epg;

import app.lambda.PreferencesInitializer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

public final class PlaylistStore {
  public final Context context;
  public final Lazy preferences;
  public final CoroutineDispatcher dispatcher;
  public final CoroutineScope coroutineScope;

  public PlaylistStore(Context context) {
    // The application context is kept so the store does not hold on to a shorter-lived context
    // passed in.
    this.context = context.getApplicationContext();
    PreferencesInitializer initializer = new PreferencesInitializer(this, 1);
    this.preferences = LazyKt.lazy(initializer);
    CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
    // Parallelism 1 keeps read-modify-write steps such as AppendPlaylistAction from interleaving
    // when they run on this dispatcher.
    this.dispatcher = ioDispatcher.limitedParallelism(1, null);
    CoroutineContext scopeContext = SupervisorKt.SupervisorJob(null).plus(this.dispatcher);
    // a job is added only when the context carries none
    this.coroutineScope = CoroutineScopeKt.CoroutineScope(scopeContext.get(Job.Key) == null ? scopeContext.plus(JobKt.Job(null)) : scopeContext);
  }

  public static String playlistKey(long playlistId) {
    // E.g. id 42 gives "playlist:42".
    return "playlist:" + playlistId;
  }

  public static final List readPlaylist(PlaylistStore store, long playlistId) {
    SharedPreferences preferences = (SharedPreferences) store.preferences.getValue();
    String key = playlistKey(playlistId);
    ArrayList entries = null;
    String stored = preferences.getString(key, null);
    if (stored != null) {
      // Empty parts from leading, trailing or doubled separators are dropped: a, two separators,
      // then b gives [a, b].
      Iterable parts = StringsKt.split(stored, new String[]{"\u001e"}, false, 0);
      entries = new ArrayList();
      for (Object part : parts) {
        if (((String) part).length() > 0) {
          entries.add(part);
        }
      }
    }

    // A missing key returns the empty list. A value holding only separators returns a new empty
    // ArrayList instead.
    if (entries == null) {
      return CollectionsKt.emptyList();
    }

    return entries;
  }
}
