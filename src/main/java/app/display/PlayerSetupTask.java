/*
 * Packages one track choice as a deferred Function0 action; calling invoke() applies it to the
 * player in a single parameter update and returns Unit.
 */
package app.display;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.google.common.collect.ImmutableList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Enables renderer rendererIndex and forces track trackIndex of trackGroup. It builds on a
 * copy of trackSelector so all other settings carry over.
 */
public final class PlayerSetupTask implements Function0 {
    
    public final ExoPlayer player;
    public final DefaultTrackSelector trackSelector;
    public final int rendererIndex;
    public final Tracks.Group trackGroup;
    public final int trackIndex;

    public PlayerSetupTask(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererIndex, Tracks.Group trackGroup, int trackIndex) {
        this.player = player;
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
    }

    @Override
    public final Object invoke() {
        DefaultTrackSelector.Parameters.Builder parametersBuilder = this.trackSelector.buildUponParameters();
        // A disabled renderer gets no selection at all, so it is re-enabled before the override
        // can take effect.
        parametersBuilder.setRendererDisabled(this.rendererIndex, false);
        // The override pins the group to the single track trackIndex; an override already set for
        // the same group is replaced.
        parametersBuilder.addOverride(new TrackSelectionOverride(this.trackGroup.getMediaTrackGroup(), ImmutableList.of(this.trackIndex)));
        DefaultTrackSelector.Parameters trackParameters = parametersBuilder.build();
        // Setting the parameters on the player makes it run a new track selection with them.
        this.player.setTrackSelectionParameters(trackParameters);
        return Unit.INSTANCE;
    }
}
