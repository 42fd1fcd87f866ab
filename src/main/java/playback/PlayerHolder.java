package playback;

import android.content.Context;
import android.os.Handler;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.elrizo.tv.ui.main.MainActivity;

import app.display.DisplayModeSwitch;
import app.display.DisplayModeVideoRenderer;
import app.display.FrameRateEstimate;
import app.display.FrameRateListener;
import app.display.HlsMediaSourceFactory;
import app.display.StreamType;

import java.util.ArrayList;

/**
 * Owns one ExoPlayer for ChannelPlayer: HTTP and local sources, HLS routed by
 * HlsMediaSourceFactory, the default renderers with decoder fallback and DisplayModeVideoRenderer
 * for video, and the DefaultTrackSelector that track picks set their overrides on.
 */
public final class PlayerHolder {
    public final ExoPlayer player;
    public final DefaultTrackSelector trackSelector;
    public final DisplayModeSwitch displayModeSwitch;

    public PlayerHolder(MainActivity activity) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, httpFactory);
        this.displayModeSwitch = new DisplayModeSwitch(activity);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity) {
            @Override
            protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector codecSelector, boolean decoderFallback,
                                               Handler handler, VideoRendererEventListener listener, long joiningTimeMs, ArrayList<Renderer> out) {
                out.add(new DisplayModeVideoRenderer(activity, decoderFallback, handler, listener, displayModeSwitch, codecSelector));
            }
        }.setEnableDecoderFallback(true);
        this.trackSelector = new DefaultTrackSelector(activity);
        this.player = new ExoPlayer.Builder(activity, renderersFactory)
                .setTrackSelector(this.trackSelector)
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

    /** Measures the frame rate of what plays from now on, for the display-mode switch. */
    public final FrameRateListener measureFrameRate() {
        FrameRateEstimate estimate = new FrameRateEstimate();
        // No frame seen yet (a negative timestamp is skipped) and no interval, so the first is the shortest.
        estimate.lastTimestamp = -1;
        estimate.minIntervalUs = Long.MAX_VALUE;
        FrameRateListener listener = new FrameRateListener(estimate);
        this.player.setVideoFrameMetadataListener(listener);
        this.displayModeSwitch.watch(listener.estimate);
        return listener;
    }
}
