package lib.logger.core;

/**
 * Stand-in for the logger library's console adapter, which logs lines in the given format.
 */
public abstract class ConsoleLogAdapter {

    public final LogFormat format;

    public ConsoleLogAdapter(LogFormat format) {
        this.format = format;
    }
}
