package app.time

/**
 * A point in time read from some time source; [TimeMark] adds the difference and the order.
 */
public interface BaseTimeMark
