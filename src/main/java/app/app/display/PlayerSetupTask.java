package app.display;

import V.W_2;
import V.Z_2;
import V.a0_2;

import Z1.I_2;

import androidx.media3.exoplayer.ExoPlayer;

import playback.B_2;

import track.ParametersBuilder;
import track.UpdateActions;

/**
 * Enables renderer rendererIndex and forces track windowIndex of mediaItemInfo.b. It builds on a
 * copy of trackSelector so all other settings carry over.
 */
public final class PlayerSetupTask implements M2.a_2 {
    
    public final ExoPlayer player;
    public final UpdateActions trackSelector;
    public final int rendererIndex;
    public final a0_2 mediaItemInfo;
    public final int windowIndex;

    public PlayerSetupTask(B_2 exoPlayerImpl, UpdateActions defaultTrackSelector, int rendererIndex, a0_2 mediaItemInfo, int windowIndex) {
        this.player = exoPlayerImpl;
        this.trackSelector = defaultTrackSelector;
        this.rendererIndex = rendererIndex;
        this.mediaItemInfo = mediaItemInfo;
        this.windowIndex = windowIndex;
    }

    @Override
    public final Object b() {
        ParametersBuilder parametersBuilder = new ParametersBuilder(this.trackSelector);
        // false clears any disabled flag left on this renderer.
        parametersBuilder.setRendererDisabled(this.rendererIndex, false);
        // The override lists a single track index, so only that track is selected within the
        // group.
        parametersBuilder.addOverride(new W_2(this.mediaItemInfo.b, I_2.n(this.windowIndex)));
        Z_2 trackParameters = parametersBuilder.build();
        ((B_2) this.player).Q(trackParameters);
        return A2.h_2.a;
    }
}
