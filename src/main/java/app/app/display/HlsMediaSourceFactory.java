package app.display;

import V.A_2;
import V.x_2;

import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;

import r0.z_2;

/**
 * Sends HLS items to the HLS factory and everything else to defaultFactory.
 */
public final class HlsMediaSourceFactory implements z_2 {
    
    public final HlsMediaSource$Factory factory;
    public final r0.o_2 defaultFactory;

    public HlsMediaSourceFactory(B.c_2 dataSourceFactory) {
        HlsMediaSource$Factory hlsMediaSourceFactory = new HlsMediaSource$Factory(dataSourceFactory);
        hlsMediaSourceFactory.b = new j0.c_2(1);
        this.factory = hlsMediaSourceFactory;
        z0.l_2 retryPolicy = new z0.l_2();
        synchronized (retryPolicy) {
            retryPolicy.a = 1;
        }
        this.defaultFactory = new r0.o_2(dataSourceFactory, retryPolicy);
    }

    @Override
    public final z_2 a(boolean enabled) {
        return this;
    }

    @Override
    public final z_2 b(P1.l_2 drmProvider) {
        return this;
    }

    @Override
    public final r0.a_2 c(A_2 mediaItem) {
        N2.h_2.e(mediaItem, "mediaItem");
        String str = null;
        x_2 localConfiguration = mediaItem.b;
        if (localConfiguration != null) {
            str = localConfiguration.b;
        }
        if (str != null) {
            // The match is exact and case-sensitive; any other MIME string, even another HLS
            // spelling, goes to defaultFactory without looking at the URI.
            if (str.hashCode() == -979127466 && str.equals("application/x-mpegURL")) {
                return this.factory.c(mediaItem);
            }
        } else if (localConfiguration != null) {
            // Without a MIME type, the stream type is guessed from the URI.
            j1.c_2 lookup = StreamType.typeLookup;
            String uri = localConfiguration.a.toString();
            N2.h_2.d(uri, "toString(...)");
            lookup.getClass();
            if (j1.c_2.N(uri) == StreamType.HLS) {
                return this.factory.c(mediaItem);
            }
        }
        // Reached for items without a local configuration, for non-HLS MIME types and for URIs not
        // detected as HLS.
        r0.a_2 mediaSource = this.defaultFactory.c(mediaItem);
        N2.h_2.d(mediaSource, "createMediaSource(...)");
        return mediaSource;
    }
}
