package unnamed;

/**
 * Non-blocking, non-reentrant flag: only one holder at a time; a second tryAcquire fails until
 * release, even on the same thread.
 */
public final class Gate {
    private boolean taken;

    public final synchronized boolean tryAcquire() {
        if (taken) {
            return false;
        }
        taken = true;
        return true;
    }

    public final synchronized void release() {
        taken = false;
    }
}
