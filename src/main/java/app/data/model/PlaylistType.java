/*
 * Kinds of playlist source that a Playlist records in its type field.
 */
package app.data.model;

public enum PlaylistType {
  M3U,
  XTREAM,
  STALKER
}
