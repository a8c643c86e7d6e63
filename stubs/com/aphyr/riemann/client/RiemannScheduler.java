// Stand-in for the client library's scheduler: one pool of daemon threads running tasks at a fixed rate.
package com.aphyr.riemann.client;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RiemannScheduler {
    // A scheduled task, which is handed the client it runs for.
    public interface Task {
        void run(AbstractRiemannClient client);
    }

    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    public ScheduledFuture every(long delay, long interval, TimeUnit unit, Runnable task) {
        return pool.scheduleAtFixedRate(task, delay, interval, unit);
    }
}
