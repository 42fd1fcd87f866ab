package app.epg;

import T2.U_2;
import T2.h0_2;

import app.lambda.PreferencesInitializer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.CoroutineContext;

public final class PlaylistStore {
  public final Context context;
  public final A2.f_2 preferences;
  public final T2.r_2 scope;
  public final Y2.c_2 dataStore;

  public PlaylistStore(Context context) {
    // Keeps only the application context, so the store never holds an Activity alive.
    this.context = context.getApplicationContext();
    PreferencesInitializer initializer = new PreferencesInitializer(this, 1);
    this.preferences = new A2.f_2(initializer);
    a3.e_2 ioDispatcher = T2.D_2.a;
    this.scope = a3.d_2.j_2.G(1);
    CoroutineContext scopeContext = com.bumptech.glide.c_2.r(new h0_2(), this.scope);
    // a job is added only when the context carries none
    this.dataStore = new Y2.c_2(scopeContext.get(T2.s_2.i) == null ? scopeContext.plus(new U_2()) : scopeContext);
  }

  /**
   * Read, append and remove all build keys here, so they must agree on this format.
   */
  public static String playlistKey(long playlistId) {
    return Strings.concat("playlist:", playlistId);
  }

  public static final List readPlaylist(PlaylistStore store, long playlistId) {
    SharedPreferences preferences = (SharedPreferences) store.preferences.a();
    String key = playlistKey(playlistId);
    ArrayList entries = null;
    String stored = preferences.getString(key, null);
    if (stored != null) {
      Iterable parts = S2.f_2.m0(stored, new String[]{"\u001e"});
      entries = new ArrayList();
      for (Object part : parts) {
        // Empty pieces are skipped, so stray separators yield no blank ids.
        if (((String) part).length() > 0) {
          entries.add(part);
        }
      }
    }

    // A missing key returns B2.t_2.h. A value holding only separators returns a new empty
    // ArrayList instead.
    if (entries == null) {
      return B2.t_2.h;
    }

    return entries;
  }
}
