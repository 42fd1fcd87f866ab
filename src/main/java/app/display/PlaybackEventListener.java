/*
 * Reacts to Media3 player events for a ChannelPlayer, turning errors, state changes and timeline
 * updates into retries, stream-type switches, on-screen messages and seeks. onPlayerError
 * classifies each failure through PlaybackErrors and picks one action from the error class and the
 * counters stored on the ChannelPlayer, then carries it out. onRenderedFirstFrame and
 * onPlaybackStateChanged reset those counters when playback recovers. A buffering timeout is
 * posted while buffering and cancelled on every state change and every error. onTimelineChanged
 * applies a pending seek target once the window's start time is known; all shared state lives on
 * the ChannelPlayer given to the constructor.
 */
package app.display;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

import playback.PlayerHolder;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PlaybackEventListener implements Player.Listener {
    /**
     * Keeps the host so each callback can read and update its counters, handler, views and player
     * holder.
     */
    public PlaybackEventListener(ChannelPlayer channelPlayer) {
        playerHost = channelPlayer;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Runs on every change, whether playback starts or stops.
        playerHost.refreshGate.invoke();
    }

    @Override
    public final void onRenderedFirstFrame() {
        ChannelPlayer channelPlayer = playerHost;
        // Setting this flag allows the short decoder retries in onPlayerError and stops a
        // stream-type switch for that error class. Clearing errorCount lets each decoder retry
        // sequence start again at the 500 ms delay after a frame has rendered.
        channelPlayer.showingError = true;
        channelPlayer.errorCount = 0;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        int errorCode = error.errorCode;
        ChannelPlayer channelPlayer = playerHost;
        Handler handler = channelPlayer.handler;
        // Cancels the 20-second buffering timeout posted in onPlaybackStateChanged, so it cannot run
        // on top of the recovery chosen below.
        handler.removeCallbacks(channelPlayer.bufferingTimeout);
        // Look for an HTTP response code among the first four causes
        Throwable cause = error.getCause();
        Integer responseCode = null;
        int depth = 0;
        // Trace: the cause at depth 0 is error.getCause(); after depths 0 to 3 fail, depth reaches
        // 4 and the loop stops, so at most four causes are examined. A null link stops the loop
        // early, and responseCode stays null.
        while (true) {
            if (depth >= 4) {
                break;
            } else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                responseCode = Integer.valueOf(((HttpDataSource.InvalidResponseCodeException) cause).responseCode);
                break;
            } else if (cause == null || (cause = cause.getCause()) == null) {
                break;
            } else {
                depth++;
            }
        }
        PlaybackError errorClass = PlaybackErrors.errorFromCode(errorCode, responseCode);
        // A change of error class resets retryCount, so each kind of failure gets its own backoff
        // sequence instead of inheriting the count of a different one.
        if (errorClass != channelPlayer.lastError) {
            channelPlayer.lastError = errorClass;
            channelPlayer.retryCount = 0;
        }
        int retryCount = channelPlayer.retryCount;
        PlayerHolder playerHolder = channelPlayer.playerHolder;
        boolean playWhenReady = playerHolder.player.getPlayWhenReady();
        boolean showingError = channelPlayer.showingError;
        int errorCount = channelPlayer.errorCount;
        // A switch is offered only while the stream type is still the guessed one and there is a
        // URL to reload. The switch branch below sets urlResolved, so repeated errors cannot flip
        // the type back and forth.
        boolean canSwitchType = !channelPlayer.urlResolved && channelPlayer.currentUrl != null;
        int ordinal = errorClass.ordinal();
        LoadFailure unsupported = LoadFailure.UNSUPPORTED;
        NoAction noAction = NoAction.INSTANCE;
        SwitchType switchType = SwitchType.INSTANCE;
        Object action;
        switch (ordinal) {
            case 0:
                // This class retries without any limit here; only the delay grows with retryCount,
                // with 15000 passed as the second argument to backoffDelay.
                action = new RetryDelay(PlaybackErrors.backoffDelay(retryCount, 15000L));
                break;
            case 1:
                if (retryCount < 5) {
                    action = new RetryDelay(PlaybackErrors.backoffDelay(retryCount, 8000L));
                    break;
                }
                action = new LoadError(LoadFailure.SERVER, responseCode);
                break;
            case 2:
                // Gives exactly one retry after 2 s. After that, a 404 or 410 response is reported
                // as NOT_FOUND and any other code, or no code at all, is reported as REFUSED.
                if (retryCount < 1) {
                    action = new RetryDelay(2000L);
                    break;
                }
                action = new LoadError((responseCode == null || responseCode.intValue() != 404)
                        && (responseCode == null || responseCode.intValue() != 410) ? LoadFailure.REFUSED : LoadFailure.NOT_FOUND, responseCode);
                break;
            case 3:
                // A stream-type switch is tried first, but only before onRenderedFirstFrame has
                // set showingError. After that, up to four backoff retries (retryCount 0 to 3)
                // come before the UNSUPPORTED message.
                if (canSwitchType && !showingError) {
                    action = switchType;
                    break;
                }
                if (retryCount < 4) {
                    action = new RetryDelay(PlaybackErrors.backoffDelay(retryCount, 8000L));
                    break;
                }
                action = new LoadError(unsupported, null);
                break;
            case 4:
                if (canSwitchType) {
                    action = switchType;
                    break;
                }
                action = new LoadError(unsupported, null);
                break;
            case 5:
                // While the player is paused, this class is ignored. Otherwise the first two
                // attempts retry at once and later ones back off: retryCount 2 calls
                // backoffDelay(0, 15000), retryCount 3 calls backoffDelay(1, 15000).
                if (!playWhenReady) {
                    action = noAction;
                    break;
                }
                action = retryCount < 2 ? new RetryDelay(0L) : new RetryDelay(PlaybackErrors.backoffDelay(retryCount - 2, 15000L));
                break;
            case 6:
                // The increment here only affects the local copy used for the delay; the stored
                // errorCount is raised below. Example: stored counts 0, 1 and 2 give delays of
                // 500, 1000 and 1500 ms, and a count of 3 shows the DECODER message.
                if (showingError && errorCount < 3) {
                    action = new RetryDelay(++errorCount * 500L);
                    break;
                }
                action = new LoadError(LoadFailure.DECODER, null);
                break;
            case 7:
                action = new LoadError(LoadFailure.OTHER, null);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        if (!action.equals(noAction)) {
            if (action.equals(switchType)) {
                String currentUrl = channelPlayer.currentUrl;
                if (currentUrl != null) {
                    PlayerHolder currentHolder = channelPlayer.playerHolder;
                    if (currentHolder != null) {
                        channelPlayer.urlResolved = true;
                        StreamType streamType = channelPlayer.streamType;
                        // Toggles the type: HLS becomes PROGRESSIVE, and any other type becomes
                        // HLS. The new value is stored before load so onPlaybackStateChanged can
                        // cache it once playback is ready.
                        StreamType newType = channelPlayer.streamType = streamType == StreamType.HLS ? StreamType.PROGRESSIVE : StreamType.HLS;
                        currentHolder.load(currentUrl, channelPlayer.keepPosition, false, channelPlayer.startPositionMs, newType);
                    }
                }
            } else if (action instanceof RetryDelay) {
                // Decoder retries bypass the retry hint and repost retryRunnable directly,
                // counting the attempt in errorCount. All other classes hand the delay to
                // showRetryHint.
                if (errorClass == PlaybackError.DECODER) {
                    channelPlayer.errorCount++;
                    handler.postDelayed(channelPlayer.retryRunnable, ((RetryDelay) action).delayMs);
                } else {
                    channelPlayer.showRetryHint(((RetryDelay) action).delayMs);
                }
            } else if (action instanceof LoadError) {
                LoadError loadError = (LoadError) action;
                Context activityContext = channelPlayer.activity;
                // A terminal error replaces any pending retry hint with a fixed message in the
                // overlay.
                channelPlayer.retryVisible = false;
                Integer httpStatus = loadError.httpStatus;
                TextView statusText = channelPlayer.statusText;
                String str;
                switch (loadError.failure.ordinal()) {
                    case 0:
                        // A missing HTTP status is shown as 0 in this message and the next one.
                        str = activityContext.getString(2131820630, Integer.valueOf(httpStatus != null ? httpStatus.intValue() : 0));
                        break;
                    case 1:
                        str = activityContext.getString(2131820629, Integer.valueOf(httpStatus != null ? httpStatus.intValue() : 0));
                        break;
                    case 2:
                        // When no HTTP status is known, the message shows the Media3 error code
                        // instead.
                        str = httpStatus != null ? activityContext.getString(2131820631, httpStatus) : activityContext.getString(2131820627, Integer.valueOf(errorCode));
                        break;
                    case 3:
                        str = activityContext.getString(2131820626);
                        break;
                    case 4: {
                        // Prefers the format that the failing renderer reported. Only an
                        // ExoPlaybackException carries one; otherwise the lookup below is used.
                        ExoPlaybackException playbackException = error instanceof ExoPlaybackException ? (ExoPlaybackException) error : null;
                        Format format = playbackException != null ? playbackException.rendererFormat : null;
                        if (format == null) {
                            // Fall back to the first video track's format
                            PlayerHolder currentHolder = channelPlayer.playerHolder;
                            if (currentHolder != null) {
                                ExoPlayer player = currentHolder.player;
                                if (player != null) {
                                    Tracks tracks = player.getCurrentTracks();
                                    if (tracks != null) {
                                        List groups = tracks.getGroups();
                                        if (groups != null) {
                                            int size = groups.size();
                                            for (int index = 0; index < size; index++) {
                                                Tracks.Group group = (Tracks.Group) groups.get(index);
                                                // Takes format 0 of the first video group; audio and
                                                // text groups are skipped.
                                                if (group.getMediaTrackGroup().type == C.TRACK_TYPE_VIDEO) {
                                                    format = group.getMediaTrackGroup().getFormat(0);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        String description;
                        if (format == null) {
                            description = "video";
                        } else {
                            String mimeType = format.sampleMimeType;
                            if (mimeType == null) {
                                mimeType = "";
                            }
                            String codecName;
                            // Both checks are case-sensitive. Example: "audio/mp4a-latm" gives
                            // "AAC audio", and "video/avc" with width 1920 and height 1080 gives
                            // "1920×1080 AVC video". An empty or missing MIME type leaves the
                            // codec name empty, which gives " video".
                            if (!StringsKt.contains(mimeType, "mp4a", false) && !StringsKt.contains(mimeType, "aac", false)) {
                                codecName = StringsKt.substringAfter(mimeType, '/', mimeType).toUpperCase(Locale.ROOT);
                            } else {
                                codecName = "AAC";
                            }
                            if (StringsKt.startsWith(mimeType, "audio", false)) {
                                description = codecName.concat(" audio");
                            } else {
                                int width = format.width;
                                description = width > 0 ? width + "\u00d7" + format.height + " " + codecName + " video" : codecName.concat(" video");
                            }
                        }
                        str = activityContext.getString(2131820625, description);
                        break;
                    }
                    case 5: {
                        String currentUrl = channelPlayer.currentUrl;
                        if (currentUrl != null) {
                            int schemeEnd = StringsKt.indexOf(currentUrl, "://", 0, false);
                            if (schemeEnd > 0) {
                                Set<?> supportedSchemes = PlaybackErrors.schemes;
                                String substring = currentUrl.substring(0, schemeEnd);
                                String lowerCase = substring.toLowerCase(Locale.ROOT);
                                if (!supportedSchemes.contains(lowerCase)) {
                                    str = activityContext.getString(2131820626);
                                } else {
                                    str = activityContext.getString(2131820627, Integer.valueOf(errorCode));
                                }
                            } else {
                                str = activityContext.getString(2131820627, Integer.valueOf(errorCode));
                            }
                        } else {
                            str = activityContext.getString(2131820627, Integer.valueOf(errorCode));
                        }
                        break;
                    }
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                statusText.setText(str);
                channelPlayer.overlayView.setVisibility(View.VISIBLE);
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        ChannelPlayer channelPlayer = playerHost;
        // The screen stays on only while playback is meant to run.
        channelPlayer.playerView.setKeepScreenOn(playWhenReady);
        if (!playWhenReady) {
            // When timeshifting, this stores the player position; otherwise it stores the
            // wall-clock time at the pause.
            channelPlayer.lastPositionMs = channelPlayer.timeshifting ? channelPlayer.currentPositionMs() : System.currentTimeMillis();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        ChannelPlayer channelPlayer = playerHost;
        // Any state change cancels the buffering timeout; only STATE_BUFFERING posts it again.
        channelPlayer.handler.removeCallbacks(channelPlayer.bufferingTimeout);
        if (playbackState != Player.STATE_BUFFERING) {
            // STATE_IDLE and STATE_ENDED only cancel the timeout.
            if (playbackState != Player.STATE_READY) {
                return;
            }
            // Remember the stream type that worked when it differs from the guessed one
            if (channelPlayer.urlResolved) {
                String currentUrl = channelPlayer.currentUrl;
                if (currentUrl != null) {
                    StreamType streamType = channelPlayer.streamType;
                    UrlTypeCache cache = StreamType.typeByUrl;
                    synchronized (cache) {
                        // If the type that worked is the one getStreamType guesses from the URL,
                        // the cache entry is dropped because the guess alone is enough. Otherwise
                        // the working type is stored so later loads of this URL can use it. Both
                        // steps hold the cache lock, since the map is shared through a static
                        // field.
                        if (streamType == StreamType.getStreamType(currentUrl)) {
                            cache.remove(currentUrl);
                        } else {
                            cache.put(currentUrl, streamType);
                        }
                    }
                }
            }
            // Reaching STATE_READY clears all retry bookkeeping, so the next failure starts from the
            // shortest delay.
            channelPlayer.retryVisible = false;
            channelPlayer.retryCount = 0;
            channelPlayer.lastError = null;
            // Hides any error or retry overlay left from an earlier failure.
            channelPlayer.overlayView.setVisibility(View.GONE);
            return;
        }
        PlayerHolder playerHolder = channelPlayer.playerHolder;
        long bufferedMs;
        ExoPlayer player;
        if (playerHolder != null && (player = playerHolder.player) != null) {
            bufferedMs = player.getTotalBufferedDuration();
        } else {
            bufferedMs = 0L;
        }
        // Records how much was buffered when buffering began; it is 0 when there is no player.
        channelPlayer.bufferedDurationMs = bufferedMs;
        // If STATE_BUFFERING lasts 20 s without another state change, bufferingTimeout runs.
        channelPlayer.handler.postDelayed(channelPlayer.bufferingTimeout, 20000L);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        ChannelPlayer channelPlayer = playerHost;
        // The target is an absolute time; it is turned into a position inside the current window
        // by subtracting the window's start time.
        Long seekTarget = channelPlayer.seekTargetMs;
        if (seekTarget != null) {
            long targetMs = seekTarget.longValue();
            if (!timeline.isEmpty()) {
                PlayerHolder playerHolder = channelPlayer.playerHolder;
                int itemIndex = playerHolder.player.getCurrentMediaItemIndex();
                long maxPositionMs = 0L;
                Timeline.Window window = timeline.getWindow(itemIndex, new Timeline.Window(), 0L);
                long windowStartMs = window.windowStartTimeMs;
                // While the start time is unknown, the target is kept, so a later timeline update
                // can still apply it.
                if (windowStartMs != C.TIME_UNSET) {
                    channelPlayer.seekTargetMs = null;
                    // Targets before the window start are clamped to 0.
                    long positionMs = targetMs - windowStartMs;
                    if (positionMs < 0L) {
                        positionMs = 0L;
                    }
                    // Keep the seek target at least 10 seconds behind the live edge
                    if (Util.usToMs(window.durationUs) != C.TIME_UNSET) {
                        // Example: a 60 s window gives a limit of 50 000 ms. If the window is
                        // shorter than 10 s, the limit stays 0 and the seek goes to the start.
                        long liveLimit = Util.usToMs(window.durationUs) - 10000L;
                        if (liveLimit >= 0L) {
                            maxPositionMs = liveLimit;
                        }
                        if (positionMs > maxPositionMs) {
                            positionMs = maxPositionMs;
                        }
                    }
                    // Seeks only when the player is more than 5 s away from the target. Example: a
                    // target of 50 000 ms with the player at 40 000 ms seeks, but with the player
                    // at 47 000 ms it does not.
                    if (Math.abs(playerHolder.player.getCurrentPosition() - positionMs) > 5000L) {
                        playerHolder.player.seekTo(positionMs);
                    }
                }
            }
        }
    }

    /**
     * Shared with every callback; all retry counters and error state read and written above live
     * on this object.
     */
    public final ChannelPlayer playerHost;
}
