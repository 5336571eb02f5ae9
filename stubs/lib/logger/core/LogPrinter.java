package lib.logger.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the logger library's printer, which hands each line to the adapters added.
 */
public class LogPrinter {

    public static final List<ConsoleLogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    public static void addAdapter(ConsoleLogAdapter adapter) {
        ADAPTERS.add(adapter);
    }
}
