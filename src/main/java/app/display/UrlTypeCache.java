/*
 * A URL-to-StreamType map in which the lookup and removal overrides check the types of their
 * arguments. A key that is not a String, or a value that is not a StreamType, returns null, false
 * or the given default without querying the map.
 */
package app.display;

import java.util.LinkedHashMap;
import java.util.Map;

/** Access-ordered cache of stream types by URL, limited to 256 entries. */
public final class UrlTypeCache extends LinkedHashMap {
    @Override
    public final boolean containsKey(Object obj) {
        if (!(obj instanceof String)) {
            return false;
        }
        return super.containsKey((String) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof StreamType)) {
            return false;
        }
        return super.containsValue((StreamType) obj);
    }

    @Override
    public final Object get(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return (StreamType) super.get((String) obj);
    }

    @Override
    public final Object getOrDefault(Object obj, Object defaultValue) {
        if (!(obj instanceof String)) {
            return defaultValue;
        }
        return (StreamType) super.getOrDefault((String) obj, (StreamType) defaultValue);
    }

    @Override
    public final Object remove(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return (StreamType) super.remove((String) obj);
    }

    /**
     * LinkedHashMap calls this after each insertion. Once there are more than 256 entries, the
     * least recently accessed entry is evicted, so the size never stays above 256.
     */
    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        return super.size() > 256;
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof String)) {
            return false;
        }
        if (!(obj2 instanceof StreamType)) {
            return false;
        }
        return super.remove((String) obj, (StreamType) obj2);
    }

    /**
     * StreamType builds this map with accessOrder set to true, which makes eviction drop the least
     * recently used URL.
     */
    public UrlTypeCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
