package app.guide;

/** A row of the guide's schedule: a {@link Day} header or a {@link Show}. */
public interface ListItem {
}
