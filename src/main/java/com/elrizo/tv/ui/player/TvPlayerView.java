package com.elrizo.tv.ui.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.elrizo.tv.R;

/**
 * A PlayerView subclass that supports a forced aspect ratio set by the
 * activity.
 *
 * The ratio is applied through the AspectRatioFrameLayout inside the view;
 * without a forced ratio the default ratio is used.
 */
public final class TvPlayerView extends PlayerView {

    /**
     * Zero or any negative value means no forced ratio, so applyAspectRatio falls back to
     * defaultAspect.
     */
    public float forcedAspect = 0f;
    public float defaultAspect;
    public AspectRatioFrameLayout aspectLayout;

    public TvPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setForcedAspect(float aspect) {
        // An unchanged ratio returns early, so repeated calls with the same value do not reapply
        // the ratio.
        if (forcedAspect == aspect) return;
        forcedAspect = aspect;
        applyAspectRatio();
    }

    public final float getForcedAspect() { return forcedAspect; }

    public final void applyAspectRatio() {
        // The frame is cached after the first successful lookup. While it cannot be found, nothing
        // is applied and the next call retries the lookup.
        AspectRatioFrameLayout frame =
                aspectLayout != null ? aspectLayout : findViewById(R.id.exo_content_frame);
        if (frame == null) return;
        aspectLayout = frame;
        float target = forcedAspect > 0 ? forcedAspect : defaultAspect;
        frame.setAspectRatio(target);
    }
}
