/*
 * Enumerates four scroll moves by name, with no data attached.
 */
package app.epg;

public enum ScrollDirection {
  UP,
  DOWN,
  TO_TOP,
  TO_BOTTOM
}
