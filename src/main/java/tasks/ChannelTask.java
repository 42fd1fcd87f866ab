package tasks;

import app.display.ChannelPlayer;

/**
 * Posted by the player listener when buffering starts; if buffering still lasts when it runs,
 * the retry hint is shown and the stream is retried at once.
 */
public final class ChannelTask implements Runnable {
    public final ChannelPlayer channelPlayer;

    public ChannelTask(ChannelPlayer channelPlayer) {
        this.channelPlayer = channelPlayer;
    }

    @Override
    public final void run() {
        this.channelPlayer.showRetryHint(0L);
    }
}
