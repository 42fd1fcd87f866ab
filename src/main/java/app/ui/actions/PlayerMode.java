/*
 * Whether the screen shows the guide or is playing.
 */
package app.ui.actions;

public enum PlayerMode { GUIDE, PLAYING }
