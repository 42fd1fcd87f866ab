/*
 * Maps each parsed channel draft and its zero-based position to a Channel row for one playlist.
 * Repeated group/name pairs are found through an open-addressing table of 64-bit hashes in the
 * shared KeyIndex, whose slots, size and counts persist across calls, so repeat numbering depends
 * on the order drafts arrive. A saved position from indexByKey replaces the draft position as sort
 * index when the final key is found there.
 */
package app.epg;

import util.ChannelKeys;
import app.data.model.Channel;
import app.data.model.Playlist;
import app.db.KeyIndex;
import app.parse.ChannelDraft;
import app.search.SearchTerms;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import kotlin.jvm.functions.Function2;

public final class ChannelDraftMapper implements Function2 {
  public final KeyIndex keyIndex;
  public final Playlist playlist;
  public final LinkedHashMap indexByKey;

  public ChannelDraftMapper(KeyIndex keyIndex, Playlist playlist, LinkedHashMap indexByKey) {
    this.keyIndex = keyIndex;
    this.playlist = playlist;
    this.indexByKey = indexByKey;
  }

  @Override
  public final Object invoke(Object indexArg, Object draftArg) {
    int index = (Integer) indexArg;
    ChannelDraft draft = (ChannelDraft) draftArg;
    String group = draft.group;
    String name = draft.name;
    KeyIndex keyIndex = this.keyIndex;
    HashMap<Long, Integer> counts = keyIndex.counts;

    // 64-bit FNV-1a over the group, a 0x1f separator and the name
    long hash = -3750763034362895579L;
    int groupLength = group.length();
    for (int i = 0; i < groupLength; i++) {
      hash = (hash ^ group.charAt(i)) * 1099511628211L;
    }
    hash = (hash ^ 0x1fL) * 1099511628211L;
    int nameLength = name.length();
    for (int i = 0; i < nameLength; i++) {
      hash = (hash ^ name.charAt(i)) * 1099511628211L;
    }
    // zero marks an empty slot in the open-addressing table
    long slotValue = hash == 0L ? 1L : hash;

    long[] oldSlots = keyIndex.slots;
    // Grows before probing, so the table stays at most half full and doubling keeps the length a
    // power of two for the & masks. E.g. 8 slots holding 4 keys grow to 16 before the next lookup.
    if ((keyIndex.size + 1) * 2 > oldSlots.length) {
      keyIndex.slots = new long[oldSlots.length * 2];
      for (long old : oldSlots) {
        if (old != 0L) {
          long[] grown = keyIndex.slots;
          // Uses the same high-xor-low fold as the lookup below, so entries stay findable after
          // growth.
          int position = (int) (old ^ old >>> 32) & 0x7fffffff & grown.length - 1;
          while (grown[position] != 0L) {
            position = (position + 1) & (grown.length - 1);
          }
          grown[position] = old;
        }
      }
    }

    long[] slots = keyIndex.slots;
    int position = slots.length - 1 & ((int) (slotValue >>> 32 ^ slotValue) & 0x7fffffff);
    int duplicates;
    while (true) {
      long current = slots[position];
      if (current == 0L) {
        slots[position] = slotValue;
        keyIndex.size++;
        duplicates = 0;
        break;
      }
      // A different value is a collision; linear probing moves on one slot, wrapping at the end.
      if (current != slotValue) {
        position = (position + 1) & (slots.length - 1);
        continue;
      }
      // A match means this hash was seen before; counts holds the repeats so far, so the first
      // repeat gets 1.
      Integer seen = counts.get(hash);
      duplicates = (seen != null ? seen : 0) + 1;
      counts.put(hash, duplicates);
      break;
    }

    String key = ChannelKeys.make(group, name);
    // The first copy keeps the plain key; the second ends in U+001F then 2, the third in 3.
    if (duplicates != 0) {
      key = key + "\u001f" + (duplicates + 1);
    }

    String epgId;
    if (draft.epgId != null) {
      // Locale.ROOT keeps the lower-casing independent of the device language.
      epgId = draft.epgId.toLowerCase(Locale.ROOT);
    } else {
      epgId = null;
    }

    String searchName = SearchTerms.normalize(name);
    int sortIndex;
    Integer savedIndex;
    if (!this.indexByKey.isEmpty() && (savedIndex = (Integer) this.indexByKey.get(key)) != null) {
      sortIndex = savedIndex;
    } else {
      sortIndex = index;
    }

    // Drafts without a positive number fall back to their 1-based position: index 0 gets 1.
    int number = draft.number > 0 ? draft.number : index + 1;
    return new Channel(0L, this.playlist.playlistId, name, draft.url, draft.group, draft.logo, epgId, index, false, searchName, draft.catchupDays, draft.catchupType, draft.catchupSource, key, sortIndex, number);
  }
}
