/*
 * Builds media sources by picking one of two inner factories for each item, using its declared
 * MIME type or its URI. Both factories are made once in the constructor over the same data source
 * factory, and createMediaSource only chooses between them. The three setters accept their
 * argument and return this without passing it on, so those settings reach neither inner factory.
 */
package app.display;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends HLS items to the HLS factory and everything else to defaultFactory.
 */
public final class HlsMediaSourceFactory implements MediaSource.Factory {
    
    public final HlsMediaSource.Factory factory;
    public final DefaultMediaSourceFactory defaultFactory;

    public HlsMediaSourceFactory(DataSource.Factory dataSourceFactory) {
        HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
        // FLAG_ALLOW_NON_IDR_KEYFRAMES lets transport-stream video start from keyframes that are
        // not IDR frames; the second argument exposes CEA-608 captions even when the playlist does
        // not declare them.
        hlsMediaSourceFactory.setExtractorFactory(new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES, true));
        this.factory = hlsMediaSourceFactory;
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Lets progressive files without a seek index still be seeked by assuming a constant
        // bitrate.
        extractorsFactory.setConstantBitrateSeekingEnabled(true);
        this.defaultFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
    }

    @Override
    public final MediaSource.Factory experimentalParseSubtitlesDuringExtraction(boolean enabled) {
        return this;
    }

    @Override
    public final MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmProvider) {
        return this;
    }

    @Override
    public final MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        return this;
    }

    @Override
    public final int[] getSupportedTypes() {
        // Reports HLS and the generic type, matching the two inner factories.
        return new int[]{C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER};
    }

    @Override
    public final MediaSource createMediaSource(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");
        // Stays null when the item has no local configuration, which leads to defaultFactory.
        String mimeType = null;
        MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
        if (localConfiguration != null) {
            mimeType = localConfiguration.mimeType;
        }
        if (mimeType != null) {
            // The match is exact and case-sensitive; any other MIME string, even another HLS
            // spelling, goes to defaultFactory without looking at the URI.
            if (mimeType.equals(MimeTypes.APPLICATION_M3U8)) {
                return this.factory.createMediaSource(mediaItem);
            }
        } else if (localConfiguration != null) {
            // Without a MIME type, the stream type is guessed from the URI.
            String uri = localConfiguration.uri.toString();
            Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
            // Only an HLS result from the URI check uses the HLS factory; any other result falls
            // through.
            if (StreamType.getStreamType(uri) == StreamType.HLS) {
                return this.factory.createMediaSource(mediaItem);
            }
        }
        // Reached for items without a local configuration, for non-HLS MIME types and for URIs not
        // detected as HLS.
        MediaSource mediaSource = this.defaultFactory.createMediaSource(mediaItem);
        // Fails at once if the default factory returns null.
        Intrinsics.checkNotNullExpressionValue(mediaSource, "createMediaSource(...)");
        return mediaSource;
    }
}
