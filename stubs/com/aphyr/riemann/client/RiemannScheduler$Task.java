// Stand-in for the client library's scheduled task, which is handed the client it runs for.
package com.aphyr.riemann.client;

public interface RiemannScheduler$Task {
    void run(AbstractRiemannClient client);
}
