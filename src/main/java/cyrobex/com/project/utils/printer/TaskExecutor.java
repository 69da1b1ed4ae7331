/*
 * Holds one process-wide fixed thread pool behind a singleton; execute hands each Runnable to that
 * pool to run asynchronously.
 */
package cyrobex.com.project.utils.printer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private ExecutorService executor;

    private TaskExecutor() {
        // Twenty threads per processor, so 4 processors give 80 threads; further tasks wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors() * 20);
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
