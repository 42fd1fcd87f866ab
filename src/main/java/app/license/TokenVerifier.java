package app.license;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import arrays.ByteArrays;
import containers.SizedContainer;
import coroutines.ActiveState;
import coroutines.SuspendedCall;
import events.VideoEventDispatcher;
import http.HttpResponse;
import http.ResponseCallback;
import httpcall.HttpCall;
import loader.Loadable;
import loader.Loader;
import loader.LoaderCallback;
import loaderror.LoadErrorAction;
import loadstate.LoadStatus;
import playback.PlaybackListener;
import runtime.Intrinsics;
import text.CharsetConstants;
import updates.ShowUpdate;
import video.FirstFrameRunnable;
import video.FrameListener;
import video.VideoRenderer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ConcurrentModificationException;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TokenVerifier implements ResponseCallback, PlaybackListener, LoaderCallback, FrameListener {

    public Object target;

    public TokenVerifier(Object obj) {
        this.target = obj;
    }

    @Override
    public void onLoadCompleted(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        ShowUpdate showUpdate = (ShowUpdate) this.target;
        boolean ready;
        synchronized (LoadStatus.LOCK) {
            ready = LoadStatus.ready;
        }
        if (!ready) {
            IOException error = new IOException(new ConcurrentModificationException());
            showUpdate.listener.onError(error);
            return;
        }
        showUpdate.onComplete();
    }

    public VerificationResult verifyToken(String rawToken, String currentDeviceId, long nowMs, boolean isTrialToken) {
        Intrinsics.e(rawToken, "");
        Intrinsics.e(currentDeviceId, "deviceId");
        TokenFailureKind failure = null;
        try {
            if (false) {
                throw (LicenseException) null;
            }
            LicenseToken token = android.support.v4.media.session.b_2.A(rawToken);
            Object target = this.target;
            String tokenDeviceId = token.deviceId;
            if (!Intrinsics.areEqual(token.algorithm, "")) {
                failure = TokenFailureKind.ALGORITHM;
            } else if (!Intrinsics.areEqual(token.keyId, "")) {
                failure = TokenFailureKind.KEY_ID;
            } else {
                byte[] rawSignature = token.signatureBytes;
                if (rawSignature == null) {
                    Intrinsics.h("signature");
                    throw null;
                }
                // Re-encode the 64-byte raw signature as a DER sequence.
                byte[] derSignature = null;
                if (rawSignature.length == 64) {
                    byte[] rPart = com.bumptech.glide.c_2.s(ByteArrays.copyOfRange(rawSignature, 0, 32));
                    byte[] sPart = com.bumptech.glide.c_2.s(ByteArrays.copyOfRange(rawSignature, 32, 64));
                    derSignature = ByteArrays.plus(ByteArrays.plus(new byte[]{48, (byte) (rPart.length + sPart.length)}, rPart), sPart);
                }
                boolean signatureValid = false;
                if (derSignature != null) {
                    try {
                        Signature signature = Signature.getInstance("");
                        signature.initVerify((PublicKey) target);
                        String signingInput = token.payload;
                        if (signingInput == null) {
                            Intrinsics.h("signingInput");
                            throw null;
                        }
                        byte[] bytes = signingInput.getBytes(CharsetConstants.SIGNING_INPUT);
                        Intrinsics.d(bytes, "getBytes(...)");
                        signature.update(bytes);
                        signatureValid = signature.verify(derSignature);
                    } catch (GeneralSecurityException e) {
                    }
                }
                if (!signatureValid) {
                    failure = TokenFailureKind.SIGNATURE;
                } else if (!Intrinsics.areEqual(token.issuer, "streamusk")) {
                    failure = TokenFailureKind.ISSUER;
                } else if (!Intrinsics.areEqual(token.type, "license")) {
                    failure = TokenFailureKind.TYPE;
                } else if (tokenDeviceId == null || tokenDeviceId.length() == 0 || !Intrinsics.areEqual(tokenDeviceId, currentDeviceId)) {
                    failure = TokenFailureKind.DEVICE;
                } else if (!isTrialToken && nowMs >= token.expiresAt) {
                    failure = TokenFailureKind.EXPIRED;
                }
            }
            return failure == null ? new ValidResult(token) : new InvalidResult(failure);
        } catch (LicenseException e2) {
            return new InvalidResult(TokenFailureKind.MALFORMED);
        }
    }

    @Override
    public void onStreamRead(HttpCall input, HttpResponse response) {
        ((SuspendedCall) this.target).resume(response, new ResourceCloser(response, 1));
    }

    @Override
    public LoadErrorAction onLoadErrorRetry(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        ((ShowUpdate) this.target).listener.onError(error);
        return Loader.NO_RETRY;
    }

    @Override
    public void notifyFirstFrame() {
        VideoRenderer renderer = (VideoRenderer) this.target;
        Surface surface = renderer.surface;
        if (surface != null) {
            VideoEventDispatcher dispatcher = renderer.eventDispatcher;
            Handler handler = dispatcher.handler;
            if (handler != null) {
                handler.post(new FirstFrameRunnable(dispatcher, surface, SystemClock.elapsedRealtime()));
            }
            renderer.renderedFirstFrame = true;
        }
    }

    public TokenVerifier(int i) {
        switch (i) {
            case 3:
                this.target = new SizedContainer(8);
                break;
            case 4:
                this.target = new CopyOnWriteArrayList<>();
                break;
            default:
                this.target = new Handler(Looper.getMainLooper());
                break;
        }
    }

    public TokenVerifier() {
    }

    @Override
    public void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
    }

    @Override
    public void onLoadFailed(HttpCall input, IOException exception) {
        SuspendedCall call = (SuspendedCall) this.target;
        if (SuspendedCall.STATE.get(call) instanceof ActiveState) {
            call.resumeWith(com.bumptech.glide.c_2.e(exception));
        }
    }

    @Override
    public void onStreamEnded() {
        VideoRenderer renderer = (VideoRenderer) this.target;
        if (renderer.surface != null) {
            renderer.updateFrameCounters(0, 1);
        }
    }
}
