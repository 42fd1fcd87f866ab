package network;

import android.net.ConnectivityManager;
import android.net.Network;

import app.display.ChannelPlayer;
import app.display.ScheduledTask;

/**
 * Registered by ChannelPlayer while started: when a network comes up, a ScheduledTask of the given
 * kind runs on the player's handler.
 */
public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public final ChannelPlayer channelPlayer;
    public final int kind;

    public ConnectivityCallback(ChannelPlayer channelPlayer, int kind) {
        this.channelPlayer = channelPlayer;
        this.kind = kind;
    }

    @Override
    public final void onAvailable(Network network) {
        this.channelPlayer.handler.post(new ScheduledTask(this.channelPlayer, this.kind));
    }
}
