/*
 * Four guide section constants, in declaration order.
 */
package app.guide;

public enum GuideSection {
    GROUPS,
    CHANNELS,
    SCHEDULE,
    DAYS
}
