package lib.game.base.support.executor;

/**
 * Stand-in for the game library's executor provider: one AppExecutors for the process.
 */
public class ExecutorProvider {

    private static final AppExecutors EXECUTORS = new AppExecutors();

    public static AppExecutors get() {
        return EXECUTORS;
    }
}
