/*
 * Bundles the per-renderer outcome of a track selection: renderer configurations and selections at
 * matching indices, plus the info object and a tag.
 */
package app.track;

import V.b0_2;

import Y.x_2;

import playback.f0_2;

import java.util.Objects;

public final class TrackSelectorResult {
    
    public final f0_2[] renderers;
    public final TrackSelection[] selections;
    public final b0_2 info;
    public final Object tag;
    public final int length;

    public TrackSelectorResult(f0_2[] rendererConfigurations, TrackSelection[] trackSelections, b0_2 tracks, Object tag) {
        Y.m_2.d(rendererConfigurations.length == trackSelections.length);
        this.renderers = rendererConfigurations;
        // Selections are cloned so later writes to the caller's array do not change this result;
        // the renderer array is kept as given.
        this.selections = (TrackSelection[]) trackSelections.clone();
        this.info = tracks;
        this.tag = tag;
        this.length = rendererConfigurations.length;
    }

    /**
     * Compares slot i of both results with null-safe equality, so slots with null configuration
     * and null selection on both sides match; a null other is never equivalent, and i must be
     * valid in both.
     */
    public final boolean isEquivalent(TrackSelectorResult other, int i) {
        if (other == null) {
            return false;
        }
        f0_2 rendererConfiguration1 = this.renderers[i];
        f0_2 rendererConfiguration2 = other.renderers[i];
        int sdkInt = x_2.a;
        return Objects.equals(rendererConfiguration1, rendererConfiguration2) && Objects.equals(this.selections[i], other.selections[i]);
    }

    /**
     * A null configuration marks renderer i as disabled.
     */
    public final boolean isRendererEnabled(int i) {
        return this.renderers[i] != null;
    }
}
