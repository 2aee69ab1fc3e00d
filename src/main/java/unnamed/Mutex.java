/*
 * Reentrant lock: lock waits until no other thread owns it, then records the caller and counts
 * nested calls; each unlock by the owner counts down, and the last one frees it and wakes waiters.
 */
package unnamed;

/**
 * Reentrant lock shared by the frame loop and the input thread.
 */
public final class Mutex {
    private Thread owner;
    private int count;

    public final synchronized void lock() {
        final Thread current = Thread.currentThread();
        while (owner != null && owner != current) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        owner = current;
        ++count;
    }

    public final synchronized void unlock() {
        if (owner == Thread.currentThread() && --count == 0) {
            owner = null;
            notifyAll();
        }
    }
}
