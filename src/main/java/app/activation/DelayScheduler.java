/*
 * Abstracts scheduling a NoAction block to run after a delay in milliseconds.
 */
package app.activation;

public interface DelayScheduler {
    void scheduleResume(long delayTimeMillis, NoAction block);
}
