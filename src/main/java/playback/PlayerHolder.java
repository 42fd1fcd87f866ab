package playback;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.display.HlsMediaSourceFactory;
import app.display.StreamType;

/**
 * Owns one ExoPlayer for ChannelPlayer: HTTP and local sources, HLS routed by
 * HlsMediaSourceFactory, and the default renderers with decoder fallback.
 */
public final class PlayerHolder {
    public final ExoPlayer player;

    public PlayerHolder(Context context) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context).setEnableDecoderFallback(true);
        this.player = new ExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(new DefaultTrackSelector(context))
                .setMediaSourceFactory(new HlsMediaSourceFactory(dataSourceFactory))
                .build();
    }

    /**
     * Loads url as the given type and plays it. HLS carries the HLS MIME type, which
     * HlsMediaSourceFactory routes to the HLS source; anything else carries a transport-stream
     * type, so an .m3u8 URL can still be tried as a progressive stream. Live playback starts at
     * the default position; keepPosition starts startPositionMs into the item. A new channel drops
     * the track choices made for the previous one.
     */
    public final void load(String url, boolean keepPosition, boolean channelChanged, long startPositionMs, StreamType streamType) {
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(url)
                .setMimeType(streamType == StreamType.HLS ? MimeTypes.APPLICATION_M3U8 : MimeTypes.VIDEO_MP2T)
                .build();
        if (channelChanged) {
            this.player.setTrackSelectionParameters(this.player.getTrackSelectionParameters().buildUpon().clearOverrides().build());
        }
        if (keepPosition) {
            this.player.setMediaItem(mediaItem, startPositionMs);
        } else {
            this.player.setMediaItem(mediaItem, true);
        }
        this.player.prepare();
        this.player.setPlayWhenReady(true);
    }
}
