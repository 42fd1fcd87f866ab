/*
 * Immutable media collection that keeps entry lists, config, tags, extras and sources on top of
 * the id, tracks and enabled flag passed to BaseMediaSet, and precomputes the distinct uris of its
 * playables. copyWith narrows entries, pinned and recent items by a list of P_2 links.
 */
package app.media.source;

import V.P_2;
import V.o_2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MediaSet extends BaseMediaSet {

  public static final MediaSet EMPTY =
      new MediaSet(
          "",
          Collections.EMPTY_LIST,
          Collections.EMPTY_LIST,
          Collections.EMPTY_LIST,
          Collections.EMPTY_LIST,
          Collections.EMPTY_LIST,
          Collections.EMPTY_LIST,
          null,
          Collections.EMPTY_LIST,
          false,
          Collections.EMPTY_MAP,
          Collections.EMPTY_LIST);

  public final List entries;

  public final List pinned;

  public final List recent;

  public final o_2 config;

  public final List tags;

  public final Map extras;

  public final List sources;

  public final List uris;

  public MediaSet(
      String id,
      List tracks,
      List entries,
      List favorites,
      List pinned,
      List recent,
      List archived,
      o_2 config,
      List tags,
      boolean enabled,
      Map extras,
      List sources) {
    super(id, tracks, enabled);
    // Distinct uris of the entries followed by those of the other lists.
    ArrayList arr = new ArrayList<>();
    for (int i = 0; i < entries.size(); i++) {
      Uri uri = ((MediaEntry) entries.get(i)).url;
      if (!arr.contains(uri)) {
        arr.add(uri);
      }
    }
    collectUris(favorites, arr);
    collectUris(pinned, arr);
    collectUris(recent, arr);
    collectUris(archived, arr);
    this.uris = Collections.unmodifiableList(arr);
    this.entries = Collections.unmodifiableList(entries);
    Collections.unmodifiableList(favorites);
    this.pinned = Collections.unmodifiableList(pinned);
    this.recent = Collections.unmodifiableList(recent);
    Collections.unmodifiableList(archived);
    this.config = config;
    // tags may be null and stays null; extras, sources and the lists must be non-null, because
    // Collections.unmodifiableList and unmodifiableMap reject null.
    this.tags = tags != null ? Collections.unmodifiableList(tags) : null;
    this.extras = Collections.unmodifiableMap(extras);
    this.sources = Collections.unmodifiableList(sources);
  }

  public static void collectUris(List playables, ArrayList uris) {
    for (int i = 0; i < playables.size(); i++) {
      Uri uri = ((MediaRef) playables.get(i)).url;
      if (!uris.contains(uri)) {
        uris.add(uri);
      }
    }
  }

  // Keeps the items whose index is linked in the given group.
  public static ArrayList filterByKind(List items, int i, List links) {
    // Item order is kept, and an item is added once even if several links match: items [x, y, z]
    // with links (0,2), (1,0), (0,0) and group 0 give [x, z].
    ArrayList list = new ArrayList<>(links.size());
    for (int j = 0; j < items.size(); j++) {
      Object obj = items.get(j);
      for (int k = 0; k < links.size(); k++) {
        P_2 ref = (P_2) links.get(k);
        if (ref.i == i && ref.j == j) {
          list.add(obj);
          break;
        }
      }
    }
    return list;
  }

  @Override
  public final Object copyWith(List tracks) {
    // The tracks argument serves only as the link list, and the copy keeps this.tracks. Because
    // favorites and archived are passed empty, the copy's uris come only from the kept entries,
    // pinned and recent items.
    return new MediaSet(
        id,
        this.tracks,
        filterByKind(entries, 0, tracks),
        Collections.EMPTY_LIST,
        filterByKind(pinned, 1, tracks),
        filterByKind(recent, 2, tracks),
        Collections.EMPTY_LIST,
        config,
        this.tags,
        enabled,
        extras,
        sources);
  }
}
