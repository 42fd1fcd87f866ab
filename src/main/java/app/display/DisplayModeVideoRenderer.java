package app.display;

import android.os.Handler;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DisplayModeVideoRenderer extends MediaCodecVideoRenderer {
    
    public final DisplayModeSwitch pendingSwitch;

    public DisplayModeVideoRenderer(MainActivity mainActivity, boolean decoderFallback, Handler handler, VideoRendererEventListener videoEventListener, DisplayModeSwitch switchState, MediaCodecSelector codecSelector) {
        super(mainActivity, codecSelector, 5000, decoderFallback, handler, videoEventListener, 50);
        this.pendingSwitch = switchState;
    }

    @Override
    public final DecoderReuseEvaluation canReuseCodec(MediaCodecInfo codecInfo, Format oldFormat, Format newFormat) {
        Intrinsics.checkNotNullParameter(codecInfo, "codecInfo");
        Intrinsics.checkNotNullParameter(oldFormat, "oldFormat");
        // getAndSet clears the flag atomically, so only the first codec reuse check after a switch
        // gets the fixed result. Later checks fall through to the default evaluation.
        boolean pending = ((AtomicBoolean) this.pendingSwitch.pending).getAndSet(false);
        if (pending) {
            return new DecoderReuseEvaluation(codecInfo.name, oldFormat, newFormat, 0, 4);
        }
        return super.canReuseCodec(codecInfo, oldFormat, newFormat);
    }
}
