/*
 * Wraps the search-history preferences. The shared regex matches one or more consecutive
 * whitespace characters.
 */
package app.search;

import android.content.SharedPreferences;

import kotlin.text.Regex;

public final class SearchPrefs {
    public static final Regex whitespaceRegex = new Regex("\\s+");
    public final SharedPreferences prefs;

    public SearchPrefs(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }
}
