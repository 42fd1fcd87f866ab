/*
 * Plays a selected channel from a channel list in a PlayerView and switches between live playback
 * and catch-up (timeshift) playback, which is built from the channel's catch-up settings. The
 * usual path is setChannels, then startPlayback, then playChannel or seekToCatchUp, then playUrl,
 * then PlayerHolder.load. All of these read the shared channel index and the timeshift state. As a
 * lifecycle observer, it registers a network callback in onStart and unregisters it in onStop,
 * where it also releases the player and saves the catch-up position. Errors are handled by a retry
 * task posted on a main-thread handler, and refreshGate is invoked after state changes so callers
 * can redraw.
 */
package app.display;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.PlayerView;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.elrizo.tv.R;
import com.elrizo.tv.ui.main.MainActivity;

import app.data.model.Channel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import network.ConnectivityCallback;
import playback.PlayerHolder;
import tasks.ChannelTask;
import urls.UrlBuilder;
import util.ChannelKeys;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ChannelPlayer implements DefaultLifecycleObserver {
    public final MainActivity activity;
    public final PlayerView playerView;
    public final View overlayView;
    public final TextView statusText;
    public final Lifecycle lifecycle;
    public final Handler handler;
    public final ConnectivityManager connectivityManager;
    /**
     * Set again by every playUrl call, from the shared URL cache or by parsing the URL.
     */
    public StreamType streamType;


    /**
     * A raw list of Channel. An index of -1, or any index outside the list, means no channel is
     * selected, so currentChannel returns null.
     */
    public List channels;
    public int channelIndex;
    /**
     * True while a catch-up URL is playing. timeshiftOffsetSec is that URL's start in epoch
     * seconds, and getTimeshiftWindowMs falls back to it.
     */
    public boolean timeshifting;
    public long timeshiftOffsetSec;
    /**
     * Both hold absolute wall-clock milliseconds. resumePositionMs is saved by onStop, or by
     * seekToCatchUp when the lifecycle has not yet reached STARTED, and onStart consumes it.
     */
    public Long seekTargetMs;
    public Long resumePositionMs;

    /**
     * Error and retry state; cancelPending resets all of it together. showRetryHint raises
     * retryCount, which chooses the status message.
     */
    public boolean showingError;
    public boolean pendingLoad;
    public boolean retryVisible;
    public int retryCount;
    public int errorCount;
    public PlaybackError lastError;
    public long bufferedDurationMs;
    public long lastPositionMs;

    /**
     * The arguments of the latest playUrl call that got past its checks; urlResolved goes back to
     * false on each such call.
     */
    public String currentUrl;
    public boolean urlResolved;
    public long startPositionMs;
    public boolean keepPosition;

    /**
     * Hooks that callers can replace. By default playback is allowed and the other hooks do
     * nothing.
     */
    public Function0 playAllowed;
    public Function0 resetAction;
    public Function1 channelChangeListener;

    public Function0 refreshGate;
    /**
     * Null while no player exists. playUrl creates it lazily and releasePlayer nulls it.
     */
    public PlayerHolder playerHolder;
    public VideoFrameMetadataListener frameRateListener;
    public Object attachedListener;
    /**
     * Runnables posted on the main-thread handler; cancelPending removes both of them.
     */
    public final ScheduledTask retryRunnable;
    public final ChannelTask bufferingTimeout;
    public final ConnectivityCallback networkCallback;
    public final PlaybackEventListener playbackListener;

    public ChannelPlayer(MainActivity activity, LifecycleOwner owner, PlayerView playerView, View overlayView, TextView statusText) {
        this.activity = activity;
        this.playerView = playerView;
        this.overlayView = overlayView;
        this.statusText = statusText;
        this.lifecycle = owner.getLifecycle();
        // The main looper makes retry and timeout tasks run on the UI thread, where the views are
        // touched.
        this.handler = new Handler(Looper.getMainLooper());
        // May be null; the network code checks for this before each use.
        this.connectivityManager = activity.getSystemService(ConnectivityManager.class);
        this.streamType = StreamType.PROGRESSIVE;
        this.channels = CollectionsKt.emptyList();
        this.channelIndex = -1;
        this.playAllowed = () -> Boolean.TRUE;
        this.resetAction = () -> Unit.INSTANCE;
        this.channelChangeListener = channel -> Unit.INSTANCE;
        this.refreshGate = () -> Unit.INSTANCE;
        this.lifecycle.addObserver(this);
        this.retryRunnable = new ScheduledTask(this, 0);
        this.bufferingTimeout = new ChannelTask(this);
        this.networkCallback = new ConnectivityCallback(this, 1);
        this.playbackListener = new PlaybackEventListener(this);
    }

    /**
     * Maps a channel count to a label, for example 6 gives "5.1" and 4 gives "4 ch".
     */
    public static String audioLayoutName(int channelCount) {
        switch (channelCount) {
            case 1: return "Mono";
            case 2: return "Stereo";
            case 6: return "5.1";
            case 8: return "7.1";
            default: return channelCount + " ch";
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
    }

    /**
     * An out-of-range index leaves all state unchanged. For example, index 3 with a three-item
     * list returns at once, and an empty list is always ignored.
     */
    public final void setChannels(int i, List list) {
        if (i < 0 || i >= list.size()) {
            return;
        }
        this.channels = list;
        this.channelIndex = i;
        startPlayback();
    }

    public final Channel currentChannel() {
        return (Channel) CollectionsKt.getOrNull(this.channels, this.channelIndex);
    }

    /**
     * Compares ChannelKeys keys rather than object equality. With no current channel, null is
     * compared to the argument's key.
     */
    public final boolean isCurrentChannel(Channel channel) {
        Channel currentChannel = currentChannel();
        return Intrinsics.areEqual(currentChannel != null ? ChannelKeys.keyOf(currentChannel) : null, ChannelKeys.keyOf(channel));
    }

    /**
     * No player counts as not paused. This is true only when a player exists and getPlayWhenReady()
     * is false.
     */
    public final boolean isPaused() {
        PlayerHolder playerHolder = this.playerHolder;
        if (playerHolder != null) {
            ExoPlayer player = playerHolder.player;
            if (player != null && !player.getPlayWhenReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the selection onto a refreshed list by finding the current channel's key in it. With
     * no current channel, or if the key is missing, the new list is ignored.
     */
    public final void updateChannelList(List list) {
        Channel currentChannel = currentChannel();
        if (currentChannel == null) return;
        String keyOf = ChannelKeys.keyOf(currentChannel);
        Iterator it = list.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(ChannelKeys.keyOf((Channel) it.next()), keyOf)) {
                break;
            } else {
                i++;
            }
        }
        if (i < 0) return;
        // Read before the list is swapped, because hasCatchUp looks at the current channel.
        boolean hasCatchUp = hasCatchUp();
        this.channels = list;
        this.channelIndex = i;
        // A changed stream URL reloads live playback, without the channel-changed flag, but only
        // when a player exists and playback is live. playChannel invokes refreshGate itself, so
        // the early return loses nothing.
        if (!Intrinsics.areEqual(((Channel) list.get(i)).streamUrl, currentChannel.streamUrl)) {
            if (this.playerHolder != null && !this.timeshifting) {
                playChannel((Channel) list.get(i), false);
                return;
            }
        }
        if (hasCatchUp() != hasCatchUp) {
            this.refreshGate.invoke();
        }
    }

    /**
     * Clears any saved resume position and plays live with channelChanged set, then notifies the
     * listener.
     */
    public final void startPlayback() {
        Channel currentChannel = currentChannel();
        if (currentChannel == null) return;
        this.resumePositionMs = null;
        this.pendingLoad = false;
        playChannel(currentChannel, true);
        this.channelChangeListener.invoke(currentChannel);
    }

    /**
     * Cancels pending tasks before releasing the player, so no retry can recreate it afterwards.
     */
    public final void reset() {
        cancelPending();
        releasePlayer();
        this.pendingLoad = false;
        this.channels = CollectionsKt.emptyList();
        this.channelIndex = -1;
        this.timeshifting = false;
        this.seekTargetMs = null;
        this.resumePositionMs = null;
        this.refreshGate.invoke();
    }

    public final boolean hasCatchUp() {
        Channel currentChannel = currentChannel();
        return (currentChannel != null ? currentChannel.catchupDays : 0) > 0;
    }

    /**
     * Returns the epoch start in milliseconds of the player's current window when the timeline
     * reports one. Otherwise it uses the URL start, for example an offset of 5000 s gives
     * 5,000,000 ms.
     */
    public final long getTimeshiftWindowMs() {
        PlayerHolder playerHolder = this.playerHolder;
        ExoPlayer player;
        if (playerHolder != null && (player = playerHolder.player) != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window(), 0L);
                long windowStartMs = window.windowStartTimeMs;
                if (windowStartMs != C.TIME_UNSET) {
                    return windowStartMs;
                }
            }
        }
        return this.timeshiftOffsetSec * 1000;
    }

    /**
     * Returns an absolute wall-clock position in milliseconds. While timeshifting, a window start
     * of 5,000,000 and a player position of 30,000 give 5,030,000. A paused live stream with a
     * saved lastPositionMs reports that value, capped at now. Every other case, including having
     * no player, reports now.
     */
    public final long currentPositionMs() {
        long currentTimeMillis = System.currentTimeMillis();
        PlayerHolder playerHolder = this.playerHolder;
        if (playerHolder != null) {
            ExoPlayer player = playerHolder.player;
            if (player != null) {
                if (this.timeshifting) {
                    long windowStartMs = getTimeshiftWindowMs();
                    return player.getCurrentPosition() + windowStartMs;
                }
                boolean playing = player.getPlayWhenReady();
                long lastPosition = this.lastPositionMs;
                if (!playing && lastPosition > 0L) {
                    return Math.min(lastPosition, currentTimeMillis);
                }
            }
        }
        return currentTimeMillis;
    }

    /**
     * Works only for channels with catch-up. A target within 15 s of now means live, which reloads
     * only if timeshifting. A target inside the current timeshift window is a seek within the open
     * stream. Anything else opens a new catch-up URL. For example, a 60 s rewind while live gives
     * now−60,000, which needs seekToCatchUp.
     */
    public final void seekBy(long offsetMs) {
        if (hasCatchUp()) {
            PlayerHolder playerHolder = this.playerHolder;
            if (playerHolder == null) {
                return;
            }
            ExoPlayer player = playerHolder.player;
            if (player == null) {
                return;
            }
            long target = currentPositionMs() + offsetMs;
            if (target >= System.currentTimeMillis() - 15000L) {
                if (this.timeshifting) {
                    playCurrent();
                }
            } else if (this.timeshifting && target >= getTimeshiftWindowMs()) {
                player.seekTo(target - getTimeshiftWindowMs());
                player.setPlayWhenReady(true);
            } else {
                seekToCatchUp(target);
            }
            this.refreshGate.invoke();
        }
    }

    /**
     * Clamps the target into [now − catchupDays days, now]. A clamped target less than 15 s behind
     * now goes back to live. Otherwise a catch-up URL is built that starts up to two hours
     * earlier.
     */
    public final void seekToCatchUp(long positionMs) {
        Channel currentChannel = currentChannel();
        if (currentChannel == null || !hasCatchUp()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long earliestMs = currentTimeMillis - currentChannel.catchupDays * 86400000L;
        if (earliestMs > currentTimeMillis) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + currentTimeMillis
                    + " is less than minimum " + earliestMs + ".");
        }
        if (positionMs < earliestMs) {
            positionMs = earliestMs;
        } else if (positionMs > currentTimeMillis) {
            positionMs = currentTimeMillis;
        }
        if (currentTimeMillis - positionMs < 15000L) {
            playCurrent();
            return;
        }
        cancelPending();
        // start up to two hours before the requested position
        long max = Math.max(earliestMs, positionMs - 7200000L);
        long msPerSecond = 1000;
        // The URL parameters use epoch seconds. The division floors, so the start offset passed to
        // playUrl adds back the dropped milliseconds.
        this.timeshiftOffsetSec = max / msPerSecond;
        this.timeshifting = true;
        this.seekTargetMs = positionMs;
        String streamUrl = currentChannel.streamUrl;
        String catchupType = currentChannel.catchupType;
        String catchupSource = currentChannel.catchupSource;
        long startSec = this.timeshiftOffsetSec;
        long nowSec = currentTimeMillis / msPerSecond;
        String source = null;
        String type;
        // The type is compared in lowercase and trimmed. A source that is blank after trimming
        // counts as absent.
        if (catchupType != null) {
            String lowerCase = catchupType.toLowerCase(Locale.ROOT);
            type = StringsKt.trim((CharSequence) lowerCase).toString();
        } else {
            type = null;
        }
        if (catchupSource != null) {
            String trimmed = StringsKt.trim((CharSequence) catchupSource).toString();
            if (trimmed != null && trimmed.length() > 0) {
                source = trimmed;
            }
        }
        String url;
        // Three URL forms. The source is appended to the stream URL as a query when the type is
        // "append" or the source starts with ? or &. Otherwise the source alone is the URL, unless
        // the type is shift, flussonic or fs. Failing both, a utc/lutc query is used, e.g. start
        // 1000 and now 8200 give "utc=1000&lutc=8200".
        if (source != null && (Intrinsics.areEqual(type, "append") || StringsKt.startsWith(source, "?", false) || StringsKt.startsWith(source, "&", false))) {
            // Leading ? and & are removed from the expanded source before it is joined to the
            // stream URL.
            url = UrlBuilder.withQuery(streamUrl, StringsKt.trimStart(UrlBuilder.withTimeshift(startSec, nowSec, source), '?', '&'));
        } else if (source != null && !Intrinsics.areEqual(type, "shift") && !Intrinsics.areEqual(type, "flussonic") && !Intrinsics.areEqual(type, "fs")) {
            url = UrlBuilder.withTimeshift(startSec, nowSec, source);
        } else {
            url = UrlBuilder.withQuery(streamUrl, "utc=" + startSec + "&lutc=" + nowSec);
        }
        // playUrl does nothing before STARTED, so the target is saved for onStart to resume.
        if (this.lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) < 0) {
            this.resumePositionMs = positionMs;
        }
        // The start offset is relative to the URL start. For example, a target 3 h back with
        // catchupDays 1 starts the URL 5 h back, giving about 7,200,000 ms.
        playUrl(url, true, false, positionMs - this.timeshiftOffsetSec * msPerSecond);
        this.refreshGate.invoke();
    }

    /**
     * Returns to live. A reload is needed when timeshifting or without a player. Otherwise the
     * existing player seeks to its default position and resumes, or the retry task takes over if
     * an error is recorded or the player is idle.
     */
    public final void playCurrent() {
        Channel currentChannel = currentChannel();
        if (currentChannel == null) return;
        PlayerHolder playerHolder = this.playerHolder;
        ExoPlayer player = playerHolder != null ? playerHolder.player : null;
        if (this.timeshifting || player == null) {
            playChannel(currentChannel, false);
        } else {
            if (player.getPlayerError() == null && player.getPlaybackState() != Player.STATE_IDLE) {
                player.seekTo(player.getCurrentMediaItemIndex(), C.TIME_UNSET);
                player.setPlayWhenReady(true);
            } else {
                this.retryRunnable.run();
            }
        }
        this.refreshGate.invoke();
    }

    /**
     * Clears errors and detaches the old frame-rate listener before loading. The new listener is
     * measured on whatever holder playUrl left, so none is attached if playUrl returned early.
     */
    public final void playChannel(Channel channel, boolean channelChanged) {
        cancelPending();
        clearFrameRateListener();
        this.attachedListener = null;
        this.timeshifting = false;
        this.seekTargetMs = null;
        playUrl(channel.streamUrl, false, channelChanged, 0L);
        if (this.playerHolder != null) {
            this.frameRateListener = this.playerHolder.measureFrameRate();
        }
        this.refreshGate.invoke();
    }

    /**
     * Before STARTED, returns with no state change. When playAllowed returns false, the player is
     * torn down and resetAction runs. Otherwise it records the arguments, picks the stream type,
     * lazily creates the holder with the listener and view attached, then loads.
     */
    public final void playUrl(String url, boolean keepPosition, boolean channelChanged, long startPositionMs) {
        if (this.lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) < 0) {
            return;
        }
        if (!((Boolean) this.playAllowed.invoke())) {
            cancelPending();
            this.resumePositionMs = null;
            releasePlayer();
            this.resetAction.invoke();
            return;
        }
        this.pendingLoad = false;
        this.currentUrl = url;
        UrlTypeCache typeByUrl = StreamType.typeByUrl;
        StreamType cachedType;
        // The lock is needed because in an access-ordered LinkedHashMap even get reorders entries.
        synchronized (typeByUrl) {
            cachedType = (StreamType) typeByUrl.get(url);
        }
        this.streamType = cachedType == null ? StreamType.getStreamType(url) : cachedType;
        this.keepPosition = keepPosition;
        this.startPositionMs = startPositionMs;
        this.urlResolved = false;
        PlayerHolder playerHolder = this.playerHolder;
        if (playerHolder == null) {
            playerHolder = new PlayerHolder(this.activity);
            ExoPlayer player = playerHolder.player;
            player.addListener(this.playbackListener);
            this.playerView.setPlayer(player);
            this.playerHolder = playerHolder;
        }
        playerHolder.load(url, keepPosition, channelChanged, startPositionMs, this.streamType);
    }

    /**
     * With a pending load this starts playback. Pausing records the position. Resuming continues
     * in place if timeshifting, if the channel has no catch-up, or if the pause lasted 20 s or
     * less. For example, a live pause resumed 30 s later with catch-up calls seekToCatchUp, which
     * lands 30 s behind live.
     */
    public final void togglePlayPause() {
        if (this.pendingLoad) {
            if (this.pendingLoad) {
                startPlayback();
            }
            return;
        }
        PlayerHolder playerHolder = this.playerHolder;
        if (playerHolder != null) {
            ExoPlayer player = playerHolder.player;
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    this.lastPositionMs = currentPositionMs();
                    player.setPlayWhenReady(false);
                } else if (this.timeshifting || !hasCatchUp() || System.currentTimeMillis() - this.lastPositionMs <= 20000L) {
                    // An errored or idle player cannot just resume, so the retry task reloads it.
                    if (player.getPlayerError() == null && player.getPlaybackState() != Player.STATE_IDLE) {
                        player.setPlayWhenReady(true);
                    } else {
                        this.retryRunnable.run();
                    }
                } else {
                    // paused too long: resume through the catch-up stream
                    seekToCatchUp(this.lastPositionMs);
                }
                this.refreshGate.invoke();
            }
        }
    }

    /**
     * Detaches the view before releasing, and nulls the holder so the next playUrl builds a fresh
     * player.
     */
    public final void releasePlayer() {
        this.frameRateListener = null;
        this.attachedListener = null;
        this.playerView.setPlayer(null);
        this.playerView.setKeepScreenOn(false);
        PlayerHolder playerHolder = this.playerHolder;
        if (playerHolder != null) {
            ExoPlayer player = playerHolder.player;
            playerHolder.displayModeSwitch.stop();
            player.release();
        }
        this.playerHolder = null;
    }

    /**
     * Chooses the message from the current retryCount and only then increments it, so the fifth
     * call shows playback_stuck. The order of checks is: no internet first, then retryCount of 4
     * or more, then whether an error is showing. It reschedules the retry task and replaces any
     * earlier one.
     */
    public final void showRetryHint(long delayMs) {
        this.retryVisible = true;
        ConnectivityManager connectivityManager = this.connectivityManager;
        boolean connected = false;
        // Without a ConnectivityManager the device is assumed connected.
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // A null capabilities result counts as disconnected.
            NetworkCapabilities networkCapabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
            if (networkCapabilities != null) {
                connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        } else {
            connected = true;
        }
        this.statusText.setText(!connected ? R.string.no_connection : this.retryCount >= 4 ? R.string.playback_stuck : !this.showingError ? R.string.device_incompatible : R.string.connection_lost);
        this.overlayView.setVisibility(View.VISIBLE);
        this.retryCount++;
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.postDelayed(this.retryRunnable, delayMs);
    }

    /**
     * Stops pending retry and buffering-timeout tasks, resets all error counters and hides the
     * overlay.
     */
    public final void cancelPending() {
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.removeCallbacks(this.bufferingTimeout);
        this.showingError = false;
        this.retryVisible = false;
        this.retryCount = 0;
        this.errorCount = 0;
        this.lastError = null;
        this.overlayView.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(LifecycleOwner lifecycleOwner) {
    }

    /**
     * The registration requests only networks with internet capability and is paired with the
     * unregister in onStop. Playback restarts only when no player exists, a channel is selected
     * and no load is pending. A saved catch-up position is resumed if catch-up is still available;
     * otherwise live playback starts.
     */
    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), this.networkCallback);
        }
        Channel currentChannel = currentChannel();
        if (this.playerHolder == null && currentChannel != null && !this.pendingLoad) {
            Long resumePosition = this.resumePositionMs;
            if (resumePosition != null && hasCatchUp()) {
                this.resumePositionMs = null;
                seekToCatchUp(resumePosition);
                this.channelChangeListener.invoke(currentChannel);
                return;
            }
            startPlayback();
        }
    }

    /**
     * Resume and pause need no work; playback follows start and stop.
     */
    @Override
    public final void onResume(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onPause(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onStop(LifecycleOwner lifecycleOwner) {
        // Unregistering can throw, for example when the callback was never registered; any
        // throwable is caught and dropped.
        try {
            ConnectivityManager connectivityManager = this.connectivityManager;
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this.networkCallback);
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        // Removes every posted task, including the retry and buffering-timeout tasks.
        this.handler.removeCallbacksAndMessages(null);
        // Must run before releasePlayer, because currentPositionMs reads the player. Live playback
        // saves nothing and restarts at live.
        this.resumePositionMs = (this.timeshifting && this.playerHolder != null) ? Long.valueOf(currentPositionMs()) : null;
        releasePlayer();
    }

    /**
     * The field is always cleared. A message is sent only while the player's frame metadata
     * listener is still this one.
     */
    public final void clearFrameRateListener() {
        VideoFrameMetadataListener frameRateListener = this.frameRateListener;
        if (frameRateListener != null) {
            this.frameRateListener = null;
            PlayerHolder playerHolder = this.playerHolder;
            if (playerHolder != null) {
                ExoPlayer player = playerHolder.player;
                if (player != null) {
                    player.clearVideoFrameMetadataListener(frameRateListener);
                }
            }
        }
    }
}
