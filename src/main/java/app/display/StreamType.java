/*
 * Classifies a stream URL as HLS or progressive from the shape of the URL alone, and holds a
 * shared cache of those results by URL.
 */
package app.display;

import kotlin.text.StringsKt;

import java.util.List;
import java.util.Locale;

public enum StreamType {
    HLS,
    PROGRESSIVE;

    /**
     * Shared across all callers; ChannelPlayer reads it only inside a synchronized block on the
     * map.
     */
    public static final UrlTypeCache typeByUrl = new UrlTypeCache(16, 0.75f, true);

    /**
     * Removes the fragment, then the query, before checking suffixes case-insensitively. .m3u8 and
     * .m3u mean HLS, while .ts, .mp4 and .mkv mean progressive.
     */
    public static StreamType getStreamType(String url) {
        String withoutFragment = StringsKt.substringBefore(url, '#', url);
        String path = StringsKt.substringBefore(withoutFragment, '?', withoutFragment);
        if(!StringsKt.endsWith(path, ".m3u8", true) && !StringsKt.endsWith(path, ".m3u", true)) {
            if(!StringsKt.endsWith(path, ".ts", true) && !StringsKt.endsWith(path, ".mp4", true) && !StringsKt.endsWith(path, ".mkv", true)) {
                // Without a known suffix, a query parameter named type, output, format, extension
                // or ext whose value is hls or m3u8 means HLS. For example "?Format=HLS" matches
                // because both parts are lowercased.
                String query = StringsKt.substringAfter(url, '?', "");
                if(query.length() > 0) {
                    for(String parameter: (List<String>)StringsKt.split(query, new char[]{'&'}, false, 0)) {
                        String key = StringsKt.substringBefore(parameter, '=', parameter).toLowerCase(Locale.ROOT);
                        String value = StringsKt.substringAfter(parameter, '=', "").toLowerCase(Locale.ROOT);
                        if((key.equals("type") || key.equals("output") || key.equals("format") || key.equals("extension") || key.equals("ext")) && (value.equals("hls") || value.equals("m3u8"))) {
                            return StreamType.HLS;
                        }
                    }
                }
                // As a last resort, a path containing .m3u8 anywhere, such as "/a.m3u8/x", is HLS.
                return StringsKt.contains(path, ".m3u8", true) ? StreamType.HLS : StreamType.PROGRESSIVE;
            }
            return StreamType.PROGRESSIVE;
        }
        return StreamType.HLS;
    }
}
