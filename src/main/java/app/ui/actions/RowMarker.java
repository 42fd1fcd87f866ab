package app.ui.actions;

/**
 * Where the channel list goes after it is reloaded: a row position (ListRow) or the row of a
 * channel key (PlaybackRequest).
 */
public interface RowMarker {
}
