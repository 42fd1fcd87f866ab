/*
 * Three overlay states: nothing shown, info, or playback controls.
 */
package app.ui.actions;

public enum OverlayState { HIDDEN, INFO, CONTROLS }
