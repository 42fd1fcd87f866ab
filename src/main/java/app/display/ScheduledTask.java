/*
 * Runnable posted for a ChannelPlayer that performs one of two actions picked by kind: 0 restarts
 * playback of the current channel, and any other value restarts the retry cycle by reposting the
 * owner's retryRunnable right away.
 */
package app.display;

import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import playback.PlayerHolder;

public final class ScheduledTask implements Runnable {
    
    public final int kind;
    public final ChannelPlayer channelPlayer;

    public ScheduledTask(ChannelPlayer channelPlayer, int kind) {
        this.kind = kind;
        this.channelPlayer = channelPlayer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChannelPlayer channelPlayer = this.channelPlayer;
                PlayerHolder playerHolder = channelPlayer.playerHolder;
                if (playerHolder != null) {
                    ExoPlayer exoPlayer = playerHolder.player;
                    // Nothing happens when there is no player or no current channel.
                    if (exoPlayer != null && channelPlayer.currentChannel() != null) {
                        // Outside timeshift, seeking the current item to C.TIME_UNSET moves it to
                        // its default position before preparing; while timeshifting the position
                        // is kept.
                        if (!channelPlayer.timeshifting) {
                            exoPlayer.seekTo(exoPlayer.getCurrentMediaItemIndex(), C.TIME_UNSET);
                        }
                        exoPlayer.prepare();
                        exoPlayer.setPlayWhenReady(true);
                        return;
                    }
                    return;
                }
                return;
            default:
                ChannelPlayer retryOwner = this.channelPlayer;
                boolean retryVisible = retryOwner.retryVisible;
                ScheduledTask retryRunnable = retryOwner.retryRunnable;
                Handler handler = retryOwner.handler;
                if (retryVisible) {
                    // Resetting retryCount and removing any pending copy before posting leaves a
                    // single queued retryRunnable that starts counting from zero.
                    retryOwner.retryCount = 0;
                    handler.removeCallbacks(retryRunnable);
                    handler.post(retryRunnable);
                    return;
                }
                return;
        }
    }
}
