/*
 * Bundles small, independent helpers for media playback, HTTP protocol negotiation, hex and UTF-8
 * byte buffers, public-suffix lookup and profile-installer logging behind one class that
 * implements many callback and factory interfaces. Most methods are stateless; the only instance
 * state is the variant number, which switches behaviour in createSegmentChain, finishTracks,
 * setSeekInfo and createTrack. The codec path runs createAdapter through createCodec, then
 * configures and starts the codec before wrapping it. Retry helpers read a LoadRequest's exception
 * and error count to choose a fallback or a delay. The clock initializer shares static locks and
 * flags in ClockSync with other callers.
 */
package app.media;

import load.LoadRequest;

import common.LicenseStore;

import datasource.OpenFailureException;
import datasource.RecoverableFailure;
import datasource.SourceFailure;
import datasource.SourceSpec;
import datasource.UpdateInfo;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Surface;

import app.database.PlaylistDao_Impl;
import app.display.Region;
import app.display.StreamType;
import app.media.source.LoadSpec;
import app.media.source.MediaSet;
import app.media.source.SourceFactory;
import app.media.source.SourceLoader;
import app.network.QrCode;
import app.network.QrDataBlock;

import bits.BitBuffer;

import bytes.ByteQueue;
import bytes.ByteSeq;

import chunk.ChunkIterator;

import client.ApiClient;

import clock.ClockSync;

import codec.AdapterFactory;
import codec.CodecAdapter;
import codec.CodecInfo;
import codec.ResumeState;

import collections.ByteArrays;
import collections.CollectionHelper;
import collections.IndexedIterator;

import control.CodecController;

import device.DeviceInfo;

import enums.EntryList;

import extractor.DiscardingOutput;
import extractor.ExtractorProvider;
import extractor.ExtractorSink;
import extractor.RefreshLicenseContinuation;
import extractor.SeekInfo;

import hex.HexDigits;

import http.HttpProtocol;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import loader.FallbackOptions;
import loader.FetchManifestLambda;
import loader.LoadCallback;
import loader.Loadable;
import loader.LoaderFailure;
import loader.MediaLoader;

import menu.MenuCallback;
import menu.MenuModel;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

import player.PlayerHolder;

import policy.RetryDecision;

import ranges.IntStepIterator;
import ranges.IntStepRange;

import rtp.DataChannel;
import rtp.PairedChannel;
import rtp.RtpConfig;
import rtp.RtpLoadable;
import rtp.SingleChannel;

import spec.DbUtil;

import startup.Task;

import text.TextEncodings;
import text.TextMatch;
import text.TextSearch;

import util.ByteUtil;

public final class MediaHelper implements ShowUpdate, SourceFactory, AdapterFactory, ResumeState, Task, MenuCallback, LoadCallback, ApiClient, Loadable, ChunkIterator, ExtractorProvider, ExtractorSink {
    /**
     * Variant 12 opens a single channel in createSegmentChain, and variant 26 makes the track and
     * seek callbacks throw UnsupportedOperationException.
     */
    public final int variant;

    public MediaHelper(int variant) {
        this.variant = variant;
    }

    /**
     * Scans Region.ENTRIES in order and returns the first region whose code equals the argument,
     * or null when none matches.
     */
    public static Region findByName(String alpha2) {
        EntryList entries = Region.ENTRIES;
        IndexedIterator iterator = new IndexedIterator(entries, 0);
        while(iterator.hasNext()) {
            Object entry = iterator.next();
            if(((Region)entry).code.equals(alpha2)) {
                return (Region)entry;
            }
        }
        return null;
    }

    /**
     * Builds a length-prefixed list from the protocol names: each name becomes one length byte
     * followed by its UTF-8 text, so "h2" becomes 0x02 'h' '2'. The length written is the name's
     * char count, which matches its byte count only for single-byte characters.
     */
    public static byte[] encodeProtocols(List protocols) throws EOFException {
        ByteQueue queue = new ByteQueue();
        ArrayList names = filterProtocols(protocols);
        int count = names.size();
        for(int index = 0; index < count; ++index) {
            String name = (String)names.get(index);
            queue.writeByte(name.length());
            queue.writeUtf8(name);
        }
        // Drains the whole queue into the returned array.
        return queue.readByteArray(queue.size);
    }

    public static MediaCodec createCodec(PlaylistDao_Impl action) throws IOException {
        String name = ((CodecInfo)action.codecInfo).name;
        // The trace section carries the codec name so creation time can be attributed to a
        // specific codec.
        Trace.beginSection("createCodec:" + name);
        MediaCodec mediaCodec = MediaCodec.createByCodecName(name);
        Trace.endSection();
        return mediaCodec;
    }

    /**
     * Decodes pairs of hex characters into bytes; an odd-length string is rejected before any
     * allocation, and an empty string yields an empty sequence.
     */
    public static ByteSeq parseHex(String s) {
        if(s.length() % 2 != 0) {
            throw new IllegalArgumentException("Unexpected hex string: " + s);
        }
        byte[] bytes = new byte[s.length() / 2];
        for(int index = 0; index < bytes.length; ++index) {
            // The first character's digit value is shifted four bits and added to the second's,
            // then narrowed to a signed byte.
            bytes[index] = (byte)((HexDigits.valueOf(s.charAt(index * 2)) << 4) + HexDigits.valueOf(s.charAt(index * 2 + 1)));
        }
        return new ByteSeq(bytes);
    }

    public static ByteSeq toBuffer(String s) {
        byte[] bytes = s.getBytes(TextEncodings.UTF8);
        ByteSeq byteSeq = new ByteSeq(bytes);
        // Keeps the original string on the buffer alongside its UTF-8 bytes.
        byteSeq.text = s;
        return byteSeq;
    }

    private final void noOp() {
    }

    /**
     * Offers a fallback only for an UpdateInfo failure carrying one of the listed response codes;
     * any other exception type or code yields null.
     */
    public static RetryDecision getFallbackPolicy(FallbackOptions options, LoadRequest loadRequest) {
        IOException exception = (IOException)loadRequest.exception;
        if(exception instanceof UpdateInfo) {
            int responseCode = ((UpdateInfo)exception).responseCode;
            if(responseCode != 403 && responseCode != 404 && responseCode != 410 && responseCode != 416 && responseCode != 500 && responseCode != 503) {
                return null;
            }
            // Option 1 is preferred with a 300000 ms duration; option 2 with 60000 ms is used only
            // when option 1 is unavailable.
            return options.isAvailable(1) ? new RetryDecision(1, 300000L) : (options.isAvailable(2) ? new RetryDecision(2, 60000L) : null);
        }
        return null;
    }

    /**
     * Returns a sentinel of -9223372036854775807 for the listed exception types, or when any cause
     * in the chain is a SourceFailure with reason 2008; otherwise the delay grows by one second
     * per prior error.
     */
    public static long getRetryDelayMs(LoadRequest loadRequest) {
        Throwable throwable = (IOException)loadRequest.exception;
        if(!(throwable instanceof LicenseStore) && !(throwable instanceof FileNotFoundException) && !(throwable instanceof RecoverableFailure) && !(throwable instanceof LoaderFailure)) {
            int defaultReason = SourceFailure.DEFAULT_REASON;
            for(; throwable != null; throwable = throwable.getCause()) {
                if(throwable instanceof SourceFailure && ((SourceFailure)throwable).reason == 2008) {
                    return -9223372036854775807L;
                }
            }
            // Delay is (errorCount - 1) seconds capped at five: errorCount 1 gives 0, errorCount 3
            // gives 2000, and errorCount 8 would give 7000 but is capped to 5000.
            return Math.min((loadRequest.errorCount - 1) * 1000, 5000);
        }
        return -9223372036854775807L;
    }

    public static boolean isDalvikVm() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    private final void handleEvent(SeekInfo seekInfo) {
    }

    /**
     * Binary-searches a byte table of newline-terminated entries, which must be sorted bytewise
     * for the search to work, for an entry equal to the labels from labelIndex onward joined with
     * dots, returning that entry as a string or null.
     */
    public static final String matchPublicSuffix(byte[] bytes, byte[][] labels, int labelIndex) {
        byte[] suffixTable = PublicSuffixDatabase.e;
        int high = bytes.length;
        int low = 0;
        while(low < high) {
            int middle;
            // Walks back from the midpoint to the previous newline (or to -1 at the start), so
            // start lands on the first byte of the entry containing the midpoint.
            for(middle = (low + high) / 2; middle > -1 && bytes[middle] != 10; --middle) {
            }
            int start = middle + 1;
            int length = 1;
            int end;
            // Scans forward to the entry's terminating newline; the table must end with a newline
            // or this runs past the array.
            while(true) {
                end = start + length;
                if(bytes[end] == 10) {
                    break;
                }
                ++length;
            }
            int entryLength = end - start;
            int currentLabel = labelIndex;
            boolean expectDot = false;
            int labelByte = 0;
            int entryByte = 0;
            int compare;
            while(true) {
                int value;
                // Between labels a '.' byte is compared instead of a label byte, so labels
                // {"co","uk"} are matched against the text "co.uk".
                if(expectDot) {
                    value = 0x2E;
                    expectDot = false;
                }
                else {
                    byte labelValue = labels[currentLabel][labelByte];
                    byte[] emptyLabel = ByteUtil.EMPTY;
                    value = labelValue & 0xFF;
                }
                byte entryValue = bytes[start + entryByte];
                byte[] emptyEntry = ByteUtil.EMPTY;
                compare = value - (entryValue & 0xFF);
                if(compare != 0) {
                    break;
                }
                ++entryByte;
                ++labelByte;
                // Stops once the whole entry has been compared; remaining lengths are then checked
                // below.
                if(entryByte == entryLength) {
                    break;
                }
                if(labels[currentLabel].length != labelByte) {
                    continue;
                }
                if(currentLabel == labels.length - 1) {
                    break;
                }
                ++currentLabel;
                // Set to -1 because the dot step also increments labelByte, leaving it at 0 for
                // the next label's first byte.
                labelByte = -1;
                expectDot = true;
            }
            // A positive difference means the target sorts after this entry, so the search moves
            // above it; a negative one moves the upper bound to this entry.
            if(compare >= 0) {
                if(compare > 0) {
                    low = end + 1;
                    continue;
                }
                // With equal prefixes, the lengths left on each side decide: more label bytes
                // means the target sorts later, fewer means earlier, and equal means an exact
                // match. For {"co","uk"} against entry "co.uk", both remainders are 0, so "co.uk"
                // is returned.
                int entryRemaining = entryLength - entryByte;
                int labelRemaining = labels[currentLabel].length - labelByte;
                for(++currentLabel; currentLabel < labels.length; ++currentLabel) {
                    labelRemaining += labels[currentLabel].length;
                }
                if(labelRemaining >= entryRemaining) {
                    if(labelRemaining <= entryRemaining) {
                        Charset charset = StandardCharsets.UTF_8;
                        return new String(bytes, start, entryLength, charset);
                    }
                    low = end + 1;
                    continue;
                }
            }
            high = middle;
        }
        return null;
    }

    /**
     * Drops HTTP_1_0 and maps the rest to their protocol names, keeping input order.
     */
    public static ArrayList filterProtocols(List protocols) {
        ArrayList filtered = new ArrayList();
        for(Object protocol: protocols) {
            if(((HttpProtocol)protocol) != HttpProtocol.HTTP_1_0) {
                filtered.add(protocol);
            }
        }
        ArrayList names = new ArrayList(CollectionHelper.sizeHint(filtered));
        Iterator iterator = filtered.iterator();
        while(iterator.hasNext()) {
            Object protocol = iterator.next();
            names.add(((HttpProtocol)protocol).protocolName);
        }
        return names;
    }

    @Override
    public void onLoadCompleted(Loadable loadable, long elapsedRealtime, long loadDuration) {
        RtpLoadable rtpLoadable = (RtpLoadable)loadable;
    }

    /**
     * Variant 12 opens one channel on port trackId * 2. Otherwise it opens a channel on port 0,
     * reads the port it got, and opens a second on the adjacent port so the two form an even/odd
     * pair; the channel on the even port is returned linked to the odd one. For example, local
     * port 5000 pairs with 5001 and the first is returned, while 5001 pairs with 5000 and the
     * second is returned.
     */
    public DataChannel createSegmentChain(int trackId) throws OpenFailureException {
        switch(this.variant) {
            case 12: {
                SingleChannel channel = new SingleChannel();
                channel.open(DbUtil.specForPort(trackId * 2));
                return channel;
            }
            default: {
                PairedChannel first = new PairedChannel();
                PairedChannel second = new PairedChannel();
                try {
                    SourceSpec firstSpec = DbUtil.specForPort(0);
                    first.source.open(firstSpec);
                    int port = first.getLocalPort();
                    boolean even = port % 2 == 0;
                    SourceSpec secondSpec = DbUtil.specForPort(even ? port + 1 : port - 1);
                    second.source.open(secondSpec);
                    if(even) {
                        first.linked = second;
                        return first;
                    }
                    second.linked = first;
                    return second;
                }
                catch(IOException exception) {
                    // Both channels are passed to this helper before the failure is rethrown,
                    // including one that never opened.
                    com.bumptech.glide.c_2.d(first);
                    com.bumptech.glide.c_2.d(second);
                    throw exception;
                }
            }
        }
    }

    /**
     * Kind 7 maps to 6; every other kind maps to 3.
     */
    public int getGroupSize(int kind) {
        return kind == 7 ? 6 : 3;
    }

    @Override
    public void onMenuClosed(MenuModel menu, boolean allMenusAreClosing) {
    }

    @Override
    public long getStartTime() {
        // Together with next always returning false, these time accessors throw because there is
        // never a current element.
        throw new NoSuchElementException();
    }

    @Override
    public void initialize() {
        // The outer lock lets only one thread read the reference time; the inner state lock guards
        // the started flag and the stored time.
        synchronized(ClockSync.INIT_LOCK) {
            Object stateLock = ClockSync.STATE_LOCK;
            synchronized(stateLock) {
                if(ClockSync.started) {
                    return;
                }
            }
            // Read outside the state lock so other holders of that lock are not blocked while it
            // runs.
            long referenceTime = ClockSync.readReferenceTime();
            synchronized(stateLock) {
                SystemClock.elapsedRealtime();
                ClockSync.referenceTime = referenceTime;
                // Set together with referenceTime under the same lock, so a reader that sees
                // started also sees the time.
                ClockSync.started = true;
            }
        }
    }

    @Override
    public RetryDecision onLoadError(Loadable loadable, long elapsedRealtime, long loadDuration, IOException error, int errorCount) {
        RtpLoadable rtpLoadable = (RtpLoadable)loadable;
        // Load failures are never retried.
        return FetchManifestLambda.NO_RETRY;
    }

    @Override
    public MediaCodecInfo getCodecInfoAt(int index) {
        return MediaCodecList.getCodecInfoAt(index);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onLoadCanceled(Loadable loadable, long elapsedRealtime, long loadDuration, boolean released) {
        RtpLoadable rtpLoadable = (RtpLoadable)loadable;
    }

    @Override
    public void finishTracks() {
        // Only variant 26 rejects this call; every other variant does nothing.
        switch(this.variant) {
            case 26: {
                throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public CodecAdapter createAdapter(PlaylistDao_Impl action) throws IOException {
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = createCodec(action);
            Trace.beginSection("configureCodec");
            Surface surface = (Surface)action.surface;
            // Flag value 8 is passed only when there is no surface, the codec supports a detached
            // surface and the SDK level is at least 35; otherwise the flags are 0.
            mediaCodec.configure(((MediaFormat)action.format), surface, ((MediaCrypto)action.crypto), surface != null || !((CodecInfo)action.codecInfo).detachedSurfaceSupported || DeviceInfo.sdkLevel < 35 ? 0 : 8);
            Trace.endSection();
            Trace.beginSection("startCodec");
            mediaCodec.start();
            Trace.endSection();
            return new PlayerHolder(mediaCodec, (CodecController)action.controller);
        }
        catch(IOException | RuntimeException exception) {
            if(mediaCodec != null) {
                mediaCodec.release();
            }
            throw exception;
        }
    }

    @Override
    public MediaLoader createLoader(MediaSet mediaSet, LoadSpec loadSpec) {
        return new SourceLoader(mediaSet, loadSpec);
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean onSubMenuOpened(MenuModel menu) {
        return false;
    }

    @Override
    public long adjustTime(long time) {
        return time;
    }

    @Override
    public boolean isRequired(String feature, MediaCodecInfo.CodecCapabilities capabilities) {
        return false;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public void setSeekInfo(SeekInfo seekInfo) {
        switch(this.variant) {
            case 26: {
                throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public int getCodecCount() {
        return MediaCodecList.getCodecCount();
    }

    @Override
    public long getEndTime() {
        throw new NoSuchElementException();
    }

    @Override
    public void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public RefreshLicenseContinuation createTrack(int id, int type) {
        switch(this.variant) {
            case 26: {
                throw new UnsupportedOperationException();
            }
            default: {
                return new DiscardingOutput();
            }
        }
    }

    @Override
    public void onResult(int code, Object data) {
        String s;
        switch(code) {
            case 1: {
                s = "RESULT_INSTALL_SUCCESS";
                break;
            }
            case 2: {
                s = "RESULT_ALREADY_INSTALLED";
                break;
            }
            case 3: {
                s = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            }
            case 4: {
                s = "RESULT_NOT_WRITABLE";
                break;
            }
            case 5: {
                s = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            }
            case 6: {
                s = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            }
            case 7: {
                s = "RESULT_IO_EXCEPTION";
                break;
            }
            case 8: {
                s = "RESULT_PARSE_EXCEPTION";
                break;
            }
            case 10: {
                s = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            }
            case 11: {
                s = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            }
            default: {
                s = "";
            }
        }
        switch(code) {
            // Codes 6, 7 and 8 are logged as errors and expect data to be a Throwable; the rest go
            // to debug level.
            case 6: 
            case 7: 
            case 8: {
                Log.e("ProfileInstaller", s, ((Throwable)data));
                return;
            }
        }
        Log.d("ProfileInstaller", s);
    }

    @Override
    public MediaLoader createDefaultLoader() {
        // Builds a loader over the empty media set with no load spec.
        return new SourceLoader(MediaSet.EMPTY, null);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean isSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        // Reports support only for the "secure-playback" feature with "video/avc"; any other pair
        // returns false.
        return "secure-playback".equals(feature) && "video/avc".equals(mimeType);
    }

    @Override
    public boolean isExplicit() {
        return false;
    }

    /**
     * Fixes the variant at 11, which none of the variant switches in this class select.
     */
    public MediaHelper(RtpConfig config) {
        this.variant = 11;
    }
}
