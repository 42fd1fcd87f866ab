package app.search;

import android.content.SharedPreferences;

import runtime.PatternHolder;

public final class SearchPrefs {
    /**
     * Matches runs of whitespace. It is built once and shared by all instances.
     */
    public static final PatternHolder whitespaceRegex = new PatternHolder("\\s+");
    public final SharedPreferences prefs;

    public SearchPrefs(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }
}
