/*
 * Pairs an arbitrary value with a timeline copied from a TimelineSource at construction. The
 * timeline field stays public and replaceable afterwards.
 */
package playback;

import media.Timeline;

import sources.TimelineSource;

public final class SourceHolder implements SourceInfo {

    public final Object value;
    public Timeline timeline;

    public SourceHolder(Object obj, TimelineSource item) {
        this.value = obj;
        this.timeline = item.timeline;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Timeline getTimeline() {
        return this.timeline;
    }
}
