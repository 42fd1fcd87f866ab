package app.db;

import java.util.HashMap;

/**
 * Open-addressing table of channel key hashes seen during one playlist load, with the number of
 * repeats per hash. ChannelDraftMapper probes and grows it; zero marks an empty slot.
 */
public final class KeyIndex {
  public long[] slots = new long[8];
  public int size;
  public final HashMap<Long, Integer> counts = new HashMap<>();
}
