/*
 * Runs tasks now or after a delay, returning futures for them.
 */
package app.device.payload;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface Scheduler {
    Future<?> submit(Runnable runnable);
    ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit);
}
