package app.search;

/**
 * One row of the search screen's list: a header, channel, programme, recent query or NoAction.
 */
public interface SearchRow {
}
