package app.network;

import java.io.IOException;

/**
 * Исключение для загрузки, превышающей лимит размера; хранит лимит в байтах,
 * а в сообщении он указан в мегабайтах.
 */
public final class DownloadTooLargeException extends IOException {

    public final long limitBytes;

    public DownloadTooLargeException(long limitBytes) {
        // Integer division rounds down, so a 1.5 MB limit is reported as "1 MB" and anything under
        // 1 MB as "0 MB".
        super("Download is larger than " + (limitBytes / (1024 * 1024)) + " MB");
        this.limitBytes = limitBytes;
    }
}
