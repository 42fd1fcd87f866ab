/*
 * Chooses tracks for the player and guards its mutable state, the current UpdateActions parameters
 * and the spatializer wrapper, with one lock object. Parameter changes and spatializer checks
 * decide under the lock, then call player.p.e(10) outside it when something changed. Static
 * helpers score how well a format's language matches a query, gather override entries per group,
 * and pick the best group of compatible candidates for a track type. release() detaches the
 * spatializer listener and clears the player and listener links.
 */
package app.track;

import V.V_2;
import V.W_2;

import Y.x_2;

import Z1.I_2;
import Z1.Y_2;
import Z1.Z_2;
import Z1.w_2;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.elrizo.tv.ui.main.MainActivity;

import playback.H_2;

import r0.e0_2;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class TrackSelector extends BaseTrackSelector {

    public static final Y_2 FACTORY;
    public final Context appContext;
    public final j1.c_2 parameterBuilder;
    /**
     * Guards parameters and spatializer; each method here touches them only inside
     * synchronized(lock).
     */
    public final Object lock;
    public UpdateActions parameters;
    public V.d_2 audioAttributes;
    public final boolean spatializationSupported;
    /**
     * Set only in the constructor; it stays null when no AudioManager is available or the creating
     * condition fails.
     */
    public P1.r_2 spatializer;

    static {
        B.d_2 comparator = new B.d_2(9);
        FACTORY = new w_2(comparator);
    }

    /**
     * Starts from parameters built by ParametersBuilder for the activity and from audio attributes
     * V.d_2.c, and keeps the application context rather than the activity.
     */
    public TrackSelector(MainActivity activity) {
        j1.c_2 mediaHelper = new j1.c_2(18);
        int defaultMode = UpdateActions.DEFAULT_MODE;
        ParametersBuilder parametersBuilder = new ParametersBuilder(activity);
        UpdateActions initialParameters = new UpdateActions(parametersBuilder);
        this.lock = new Object();
        this.appContext = activity.getApplicationContext();
        this.parameterBuilder = mediaHelper;
        this.parameters = initialParameters;
        this.audioAttributes = V.d_2.c;
        boolean isTv = x_2.L(activity);
        this.spatializationSupported = isTv;
        // The result of x_2.L(activity) is stored as spatializationSupported; only when it is
        // false and x_2.a is at least 32 is the platform Spatializer wrapped in P1.r_2.
        if (!isTv && x_2.a >= 32) {
            AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
            this.spatializer = audioManager == null ? null : new P1.r_2(audioManager.getSpatializer());
        }
        boolean constrainAudioChannelCount = this.parameters.constrainAudioChannelCount;
    }

    /**
     * For each group in trackGroupArray that has an entry in parameters.overrides, records that
     * entry in overridesByKey under its group's c value.
     */
    public static void putPreferredTracks(e0_2 trackGroupArray, UpdateActions parameters, HashMap overridesByKey) {
        for (int i = 0; i < trackGroupArray.a; i++) {
            V_2 trackGroup = trackGroupArray.a(i);
            W_2 trackSelectionOverride = (W_2) parameters.overrides.get(trackGroup);
            if (trackSelectionOverride != null) {
                V_2 overrideGroup = trackSelectionOverride.a;
                W_2 existingOverride = (W_2) overridesByKey.get(overrideGroup.c);
                // The first entry for a key is kept, except that one with a non-empty b list
                // replaces a stored one whose b is empty; of two non-empty entries the earlier
                // stays.
                if (existingOverride == null || (existingOverride.b.isEmpty() && !trackSelectionOverride.b.isEmpty())) {
                    overridesByKey.put(overrideGroup.c, trackSelectionOverride);
                }
            }
        }
    }

    /**
     * Scores a language match from 4 down to 0; the exact string test comes first, so "en-US"
     * against "en-US" is 4 without normalisation.
     */
    public static int getFormatScore(V.o_2 format, String language, boolean allowUndetermined) {
        if (!TextUtils.isEmpty(language) && language.equals(format.d)) {
            return 4;
        }
        String queryLanguage = normalizeLanguage(language);
        String formatLanguage = normalizeLanguage(format.d);
        // An absent or "und" language on either side scores 0, except that a format without a
        // language scores 1 when allowUndetermined is set.
        if (formatLanguage == null || queryLanguage == null) {
            return (allowUndetermined && formatLanguage == null) ? 1 : 0;
        }
        // Examples: "en" against "en-US" or "eng" scores 3 by prefix; "en-GB" against "en-US"
        // shares only the part before the first hyphen and scores 2; "fr" against "de" scores 0.
        // All comparisons are case-sensitive.
        if (!formatLanguage.startsWith(queryLanguage) && !queryLanguage.startsWith(formatLanguage)) {
            int sdkInt = x_2.a;
            return (formatLanguage.split("-", 2)[0].equals(queryLanguage.split("-", 2)[0])) != false ? 2 : 0;
        }
        return 3;
    }

    /**
     * Maps null, empty and "und" to null so callers treat them all as no language.
     */
    public static String normalizeLanguage(String str) {
        if (TextUtils.isEmpty(str) || TextUtils.equals(str, "und")) {
            return null;
        }
        return str;
    }

    /**
     * Builds candidate groups from every renderer whose type equals trackType, then returns the
     * group the comparator ranks highest as a MultiTrackSelection paired with its renderer index,
     * or null when no track has a non-zero support score.
     */
    public static Pair selectAudioTracks(int trackType, MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupport, FormatSupportChecker formatSupportChecker, Comparator comparator) {
        AbstractCollection candidates;
        int rendererCount = mappedTrackInfo.rendererCount;
        ArrayList groups = new ArrayList();
        for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
            if (trackType == mappedTrackInfo.rendererTypes[rendererIndex]) {
                e0_2 trackGroupArray = mappedTrackInfo.trackGroups[rendererIndex];
                for (int groupIndex = 0; groupIndex < trackGroupArray.a; groupIndex++) {
                    V_2 trackGroup = trackGroupArray.a(groupIndex);
                    // rendererFormatSupport is indexed by renderer and then group; the checker
                    // turns that row into one Candidate per track.
                    Z_2 formatSupports = formatSupportChecker.check(rendererIndex, trackGroup, rendererFormatSupport[rendererIndex][groupIndex]);
                    boolean[] grouped = new boolean[trackGroup.a];
                    for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                        Candidate formatSupport = (Candidate) formatSupports.get(trackIndex);
                        int supportScore = formatSupport.getSupportScore();
                        // grouped marks tracks already absorbed into an earlier adaptive group so
                        // they do not start a group of their own.
                        if (!grouped[trackIndex] && supportScore != 0) {
                            if (supportScore == 1) {
                                candidates = I_2.n(formatSupport);
                            } else {
                                // Any other non-zero score starts a group that absorbs later
                                // tracks of score exactly 2 compatible with it. Example: scores 2,
                                // 2, 1 with tracks 0 and 1 compatible give groups [0, 1] and [2].
                                ArrayList adaptiveGroup = new ArrayList();
                                adaptiveGroup.add(formatSupport);
                                for (int otherIndex = trackIndex + 1; otherIndex < trackGroup.a; otherIndex++) {
                                    Candidate other = (Candidate) formatSupports.get(otherIndex);
                                    if (other.getSupportScore() == 2 && formatSupport.isCompatibleWith(other)) {
                                        adaptiveGroup.add(other);
                                        grouped[otherIndex] = true;
                                    }
                                }
                                candidates = adaptiveGroup;
                            }
                            groups.add(candidates);
                        }
                    }
                }
            }
        }
        if (groups.isEmpty()) {
            return null;
        }
        List best = (List) Collections.max(groups, comparator);
        int[] trackIndices = new int[best.size()];
        for (int i = 0; i < best.size(); i++) {
            trackIndices[i] = ((Candidate) best.get(i)).trackIndex;
        }
        // All members of a group come from the same renderer and track group, so the first member
        // supplies both for the result.
        Candidate candidate = (Candidate) best.get(0);
        return Pair.create(new MultiTrackSelection(0, candidate.trackGroup, trackIndices), candidate.rendererIndex);
    }

    @Override
    public final void release() {
        P1.r_2 spatializerHolder;
        // The listener is removed and the handler's pending messages dropped only when both
        // listener d and handler c are set; nulling them afterwards makes a second release skip
        // this step.
        synchronized (this.lock) {
            if (x_2.a >= 32 && (spatializerHolder = this.spatializer) != null) {
                SpatializerListener spatializerListener = (SpatializerListener) spatializerHolder.d;
                if (spatializerListener != null && spatializerHolder.c != null) {
                    ((Spatializer) spatializerHolder.b).removeOnSpatializerStateChangedListener(spatializerListener);
                    Handler handler = (Handler) spatializerHolder.c;
                    handler.removeCallbacksAndMessages(null);
                    spatializerHolder.c = null;
                    spatializerHolder.d = null;
                }
            }
        }
        // With player and listener cleared, later setParameters and updateSpatializerState calls
        // no longer notify a player.
        this.player = null;
        this.listener = null;
    }

    public final UpdateActions getParameters() {
        UpdateActions updateActions;
        // Reading under the lock returns the object last stored by setParameters.
        synchronized (this.lock) {
            updateActions = this.parameters;
        }
        return updateActions;
    }

    /**
     * Notifies the player only when channel-count constraining is on, spatializationSupported is
     * false, x_2.a is at least 32, and the spatializer wrapper exists with its a flag set; the
     * decision is taken under the lock and the call made after releasing it.
     */
    public final void updateSpatializerState() {
        boolean shouldInvalidate;
        synchronized (this.lock) {
            shouldInvalidate = false;
            if (this.parameters.constrainAudioChannelCount && !this.spatializationSupported && x_2.a >= 32) {
                P1.r_2 spatializerHolder = this.spatializer;
                if (spatializerHolder != null && spatializerHolder.a) {
                    shouldInvalidate = true;
                }
            }
        }
        if (shouldInvalidate) {
            H_2 player = this.player;
            if (player != null) {
                player.p.e(10);
            }
        }
    }

    public final void invalidate() {
        synchronized (this.lock) {
            this.parameters.getClass();
        }
    }

    public final void setParameters(UpdateActions updateActions) {
        boolean equals;
        // getClass() on a null argument throws NullPointerException before anything is stored.
        updateActions.getClass();
        // Equality with the old value is checked in the same locked step as the swap, so storing
        // an equal object sends no player notification.
        synchronized (this.lock) {
            equals = this.parameters.equals(updateActions);
            this.parameters = updateActions;
        }
        if (!equals) {
            // Only a warning is logged; the new parameters stay stored.
            if (updateActions.constrainAudioChannelCount && this.appContext == null) {
                Y.m_2.z("DefaultTrackSelector", "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
            }
            H_2 player = this.player;
            if (player != null) {
                player.p.e(10);
            }
        }
    }
}
