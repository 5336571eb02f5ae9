package lib.game.base.support.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game library's executors: runs each task on a background thread.
 */
public class AppExecutors {

    private final ExecutorService background = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "app-executor");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable task) {
        background.execute(task);
    }
}
