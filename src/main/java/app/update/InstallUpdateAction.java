/*
 * Downloads the release APK named by an UpdateManifest straight into a fresh PackageInstaller
 * session and commits it, reporting whole-percent progress through a callback. Before it creates
 * the session, it abandons any sessions this app still owns. While the body streams it is counted
 * and hashed with SHA-256. The install is committed only if the byte count equals sizeBytes and
 * the lowercase hex digest equals the manifest's sha256. Any failure before commit abandons the
 * new session, and the exception reaches the caller unwrapped.
 */
package app.update;

import app.network.PoolConfigs;
import com.elrizo.tv.update.UpdateReceiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams the manifest's APK into a package-installer session, verifying size
 * and SHA-256 on the way, and commits it.
 */
public final class InstallUpdateAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Coroutine scope passed to create; the loop reads it to find the Job and stops when that Job
     * is cancelled.
     */
    public Object scope;
    public final UpdateInstaller installer;
    public final UpdateManifest manifest;
    public final Function1<? super Integer, Unit> progress;

    public InstallUpdateAction(UpdateInstaller installer, UpdateManifest manifest, Function1<? super Integer, Unit> progress, Continuation completion) {
        super(2, completion);
        this.installer = installer;
        this.manifest = manifest;
        this.progress = progress;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The body contains no suspending call, so invokeSuspend runs to completion here and its
        // result is replaced by Unit.
        InstallUpdateAction action = (InstallUpdateAction) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        // Copies the captured installer, manifest and callback into a new instance bound to
        // completion, so each run has its own scope field.
        InstallUpdateAction action = new InstallUpdateAction(this.installer, this.manifest, this.progress, completion);
        action.scope = scope;
        return action;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            UpdateManifest manifest = this.manifest;
            String sha256 = manifest.sha256;
            long sizeBytes = manifest.sizeBytes;
            ResultKt.throwOnFailure(result);
            CoroutineScope scope = (CoroutineScope) this.scope;
            Context context = installer.context;
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

            // Drop sessions left over from earlier attempts.
            for (PackageInstaller.SessionInfo info : packageInstaller.getMySessions()) {
                try {
                    // A failed abandon is swallowed so one stale session cannot block the new
                    // install.
                    packageInstaller.abandonSession(info.getSessionId());
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
            // A full install. Declaring the size lets the installer know the expected length up
            // front.
            PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            sessionParams.setSize(sizeBytes);
            int sessionId = packageInstaller.createSession(sessionParams);

            // Set only after commit succeeds; the outer catch uses it to decide whether the
            // session still needs abandoning.
            boolean committed = false;
            try {
                PackageInstaller.Session session = packageInstaller.openSession(sessionId);
                Function1<? super Integer, Unit> progress = this.progress;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(manifest.apkUrl);
                    Request request = builder.build();
                    Response response = PoolConfigs.smallPool.getValue().newCall(request).execute();
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        ResponseBody body = response.body();
                        if (body == null) {
                            throw new IOException("empty response");
                        }
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        // Opens the session entry with the declared length, so the installer
                        // expects exactly sizeBytes bytes.
                        OutputStream write = session.openWrite("update.apk", 0L, sizeBytes);
                        long total = 0L;
                        try {
                            InputStream input = body.source().inputStream();
                            try {
                                byte[] buffer = new byte[65536];
                                int lastPercent = -1;
                                while (true) {
                                    // Checked before each 64 KiB read, so cancelling the scope's
                                    // Job stops the download within one chunk. The thrown
                                    // cancellation exception also leads to the session being
                                    // abandoned.
                                    Job job = scope.getCoroutineContext().get(Job.Key);
                                    if (job != null && !job.isActive()) {
                                        throw job.getCancellationException();
                                    }
                                    int read = input.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    total += read;
                                    // Rejects an oversized body as soon as it passes the limit,
                                    // before the extra bytes are hashed or written.
                                    if (total > sizeBytes) {
                                        throw new UpdateException("larger than " + sizeBytes + " bytes");
                                    }
                                    digest.update(buffer, 0, read);
                                    write.write(buffer, 0, read);
                                    // total never exceeds sizeBytes here, so percent stays in
                                    // 0..100. A sizeBytes of zero cannot divide here, because any
                                    // positive read has already failed the check above. Example:
                                    // with sizeBytes 200000, the first chunk of 65536 gives 32 and
                                    // the second, at 131072, gives 65.
                                    int percent = (int) (100 * total / sizeBytes);
                                    // Fires the callback only when the whole percent changes, not
                                    // on every chunk.
                                    if (percent != lastPercent) {
                                        progress.invoke(Integer.valueOf(percent));
                                        lastPercent = percent;
                                    }
                                }
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(input, e);
                                throw e;
                            }
                            input.close();
                            // Flushes the written bytes to storage before the stream is closed and
                            // the session committed.
                            syncSession(session, write);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(write, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(write, null);
                        // Catches a body that ended early; an oversized one was already rejected
                        // inside the loop.
                        if (total != sizeBytes) {
                            throw new UpdateException("got " + total + " of " + sizeBytes + " bytes");
                        }
                        // Formats each digest byte as two lowercase hex digits, giving 64
                        // characters that must equal the manifest's sha256 exactly, so an
                        // uppercase hash in the manifest would not match.
                        String actual = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "", (Function1<Byte, CharSequence>) b -> String.format("%02x", b));
                        if (!actual.equals(sha256)) {
                            throw new UpdateException("sha256 " + actual + " != " + sha256);
                        }
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(response, e);
                        throw e;
                    }
                    response.close();
                    // From Android 12 a PendingIntent must declare its mutability; it is mutable
                    // so the installer can add its status extras. Using the session id as request
                    // code keeps one PendingIntent per session.
                    int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
                            | PendingIntent.FLAG_UPDATE_CURRENT;
                    // The outcome arrives later as a broadcast to UpdateReceiver; this call only
                    // hands the session to the system.
                    session.commit(PendingIntent.getBroadcast(context, sessionId,
                            new Intent(context, UpdateReceiver.class), flags).getIntentSender());
                    committed = true;
                } catch (Throwable e) {
                    CloseableKt.closeFinally(session, e);
                    throw e;
                }
                session.close();
                return Unit.INSTANCE;
            } catch (Throwable e) {
                // A session that was never committed is useless; abandon it.
                if (!committed) {
                    try {
                        // A failure to abandon is swallowed so that the original exception e is
                        // the one rethrown.
                        packageInstaller.abandonSession(sessionId);
                    } catch (Throwable abandonError) {
                        ResultKt.createFailure(abandonError);
                    }
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows without wrapping, so the caller sees the UpdateException, IOException or
            // CancellationException as it was thrown.
            throw rethrow(thrown);
        }
    }

    /**
     * Wraps PackageInstaller.Session.fsync, which blocks until the bytes written to write reach
     * storage.
     */
    private static void syncSession(PackageInstaller.Session session, OutputStream write) throws IOException {
        session.fsync(write);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
