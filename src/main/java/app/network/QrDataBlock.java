package app.network;

/**
 * Версия QR-кода и биты данных, а также таблицы по версиям: число ECC-кодовых слов
 * на блок и число блоков.
 */
public final class QrDataBlock {

    /**
     * Both tables are indexed by version, with slot 0 unused, so they cover versions 1 to 6. For
     * example, version 4 has 2 blocks of 18 ECC codewords.
     */
    public static final int[] ECC_CODEWORDS = new int[] { -1, 10, 16, 26, 18, 24, 16 };
    public static final int[] BLOCK_COUNTS = new int[] { -1, 1, 1, 1, 2, 2, 4 };

    public final int version;

    public final boolean[] dataBits;

    public QrDataBlock(int version, boolean[] dataBits) {
        this.version = version;
        // The array is stored by reference, so the caller's later changes show through.
        this.dataBits = dataBits;
    }
}
