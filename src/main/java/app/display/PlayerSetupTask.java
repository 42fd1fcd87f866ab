package app.display;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.common.collect.ImmutableList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Enables renderer rendererIndex and forces track windowIndex of mediaItemInfo.b. It builds on a
 * copy of trackSelector so all other settings carry over.
 */
public final class PlayerSetupTask implements Function0 {
    
    public final ExoPlayer player;
    public final DefaultTrackSelector trackSelector;
    public final int rendererIndex;
    public final Tracks.Group mediaItemInfo;
    public final int windowIndex;

    public PlayerSetupTask(ExoPlayer exoPlayerImpl, DefaultTrackSelector defaultTrackSelector, int rendererIndex, Tracks.Group mediaItemInfo, int windowIndex) {
        this.player = exoPlayerImpl;
        this.trackSelector = defaultTrackSelector;
        this.rendererIndex = rendererIndex;
        this.mediaItemInfo = mediaItemInfo;
        this.windowIndex = windowIndex;
    }

    @Override
    public final Object invoke() {
        DefaultTrackSelector.Parameters.Builder parametersBuilder = this.trackSelector.buildUponParameters();
        // false clears any disabled flag left on this renderer.
        parametersBuilder.setRendererDisabled(this.rendererIndex, false);
        // The override lists a single track index, so only that track is selected within the
        // group.
        parametersBuilder.addOverride(new TrackSelectionOverride(this.mediaItemInfo.getMediaTrackGroup(), ImmutableList.of(this.windowIndex)));
        DefaultTrackSelector.Parameters trackParameters = parametersBuilder.build();
        this.player.setTrackSelectionParameters(trackParameters);
        return Unit.INSTANCE;
    }
}
