package app.db;

/** Helpers for the guide database's SQL. */
public final class Database {
    private Database() {
    }

    /** The text with LIKE's wildcards and the escape character escaped by a backslash. */
    public static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
