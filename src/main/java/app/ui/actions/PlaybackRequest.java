package app.ui.actions;

/** Selects the row of the channel with the given key after the list is reloaded. */
public final class PlaybackRequest implements RowMarker {
   public final String channelKey;

   public PlaybackRequest(String channelKey) {
      this.channelKey = channelKey;
   }
}
