package loading;

/**
 * Tidies an address typed into the playlist form.
 */
public final class UrlNormalizer {

    private UrlNormalizer() {
    }

    /**
     * Trims the text and gives an address without a scheme "http://"; blank text gives "".
     */
    public static String normalize(String text) {
        String url = text.trim();
        if (url.isEmpty() || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
