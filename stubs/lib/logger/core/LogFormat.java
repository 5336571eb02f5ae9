package lib.logger.core;

/**
 * Stand-in for the logger library's format: the tag that lines are logged under.
 */
public class LogFormat {

    public final String tag;

    private LogFormat(String tag) {
        this.tag = tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String tag;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogFormat build() {
            return new LogFormat(tag);
        }
    }
}
