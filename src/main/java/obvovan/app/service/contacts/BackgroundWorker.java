/*
 * Runs queued tasks one at a time, in submission order, on a single background thread, and stops
 * that thread on shutdown.
 */
package obvovan.app.service.contacts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BackgroundWorker
{
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	BackgroundWorker() {}

	public void execute(Runnable task) {
        executor.execute(task);
    }

	public void shutdown() {
		if (executor != null) {
			executor.shutdown(); 
			try {
				// Queued tasks get up to five seconds to finish before the running ones are
				// interrupted.
				if (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS) ) {
					executor.shutdownNow(); 
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
