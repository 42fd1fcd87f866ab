/*
 * Categories of a failed stream load.
 */
package app.display;

public enum LoadFailure {
    REFUSED,
    NOT_FOUND,
    SERVER,
    UNSUPPORTED,
    DECODER,
    OTHER
}
