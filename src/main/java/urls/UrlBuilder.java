package urls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catch-up URLs: fills a catch-up source's placeholders with a start and a now (in seconds) and
 * appends queries to stream URLs.
 */
public final class UrlBuilder {
    private UrlBuilder() {
    }

    /**
     * Appends query to url with ? or, when url already has a query, with &. An empty query leaves
     * url as it is.
     */
    public static String withQuery(String url, String query) {
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + query;
    }

    /**
     * Replaces the placeholders that playlists use in catch-up sources: {utc}, {start}, ${start}
     * give startSec; {lutc}, {now}, ${now} and ${timestamp} give nowSec;
     * {duration} and {offset} give the seconds between them; {Y} {m} {d} {H} {M} {S} give the
     * start's local date and time.
     */
    public static String withTimeshift(long startSec, long nowSec, String source) {
        Date start = new Date(startSec * 1000L);
        String duration = String.valueOf(nowSec - startSec);
        return source
                .replace("${start}", String.valueOf(startSec))
                .replace("${now}", String.valueOf(nowSec))
                .replace("${timestamp}", String.valueOf(nowSec))
                .replace("${duration}", duration)
                .replace("${offset}", duration)
                .replace("{utc}", String.valueOf(startSec))
                .replace("{start}", String.valueOf(startSec))
                .replace("{lutc}", String.valueOf(nowSec))
                .replace("{now}", String.valueOf(nowSec))
                .replace("{duration}", duration)
                .replace("{offset}", duration)
                .replace("{Y}", format("yyyy", start))
                .replace("{m}", format("MM", start))
                .replace("{d}", format("dd", start))
                .replace("{H}", format("HH", start))
                .replace("{M}", format("mm", start))
                .replace("{S}", format("ss", start));
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
    }
}
