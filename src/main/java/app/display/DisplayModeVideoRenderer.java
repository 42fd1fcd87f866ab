/*
 * Video renderer that makes the player drop its current decoder once after a display mode switch.
 * It reads and clears the pending flag held in displayModeSwitch each time the player asks whether
 * the open codec can take a new format. Apart from that one answer, codec reuse follows the parent
 * renderer.
 */
package app.display;

import android.os.Handler;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayModeVideoRenderer extends MediaCodecVideoRenderer {
    
    public final DisplayModeSwitch displayModeSwitch;

    public DisplayModeVideoRenderer(MainActivity mainActivity, boolean decoderFallback, Handler handler, VideoRendererEventListener videoEventListener, DisplayModeSwitch displayModeSwitch, MediaCodecSelector codecSelector) {
        // Uses the library's default joining time and dropped-frame reporting threshold, so only
        // the codec selector and fallback flag differ from a stock renderer.
        super(mainActivity, codecSelector, DefaultRenderersFactory.DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, decoderFallback, handler, videoEventListener, DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY);
        this.displayModeSwitch = displayModeSwitch;
    }

    @Override
    public final DecoderReuseEvaluation canReuseCodec(MediaCodecInfo codecInfo, Format oldFormat, Format newFormat) {
        Intrinsics.checkNotNullParameter(codecInfo, "codecInfo");
        Intrinsics.checkNotNullParameter(oldFormat, "oldFormat");
        // getAndSet clears the flag atomically, so only the first codec reuse check after a switch
        // gets the fixed result. Later checks fall through to the default evaluation.
        boolean pending = this.displayModeSwitch.pending.getAndSet(false);
        if (pending) {
            // REUSE_RESULT_NO makes the player release the open codec and start a new one for
            // newFormat.
            return new DecoderReuseEvaluation(codecInfo.name, oldFormat, newFormat, DecoderReuseEvaluation.REUSE_RESULT_NO, DecoderReuseEvaluation.DISCARD_REASON_APP_OVERRIDE);
        }
        return super.canReuseCodec(codecInfo, oldFormat, newFormat);
    }
}
