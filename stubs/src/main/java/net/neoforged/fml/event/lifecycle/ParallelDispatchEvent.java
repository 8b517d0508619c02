// Stand-in for FML's ParallelDispatchEvent: a setup event whose enqueued work the loader runs after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> queue = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queue.add(() -> {
            try {
                work.run();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
                throw e;
            }
        });
        return done;
    }

    /**
     * Queued work runs only when something calls this, while FML's loader runs it by itself after
     * the event.
     */
    public void runEnqueuedWork() {
        List<Runnable> work;
        synchronized (this) {
            work = List.copyOf(queue);
            queue.clear();
        }
        for (Runnable runnable : work) {
            runnable.run();
        }
    }
}
