// Stand-in for the host platform's transaction handle: it records a rollback mark; the
// stand-in's store undoes nothing by itself (the operation service restores it on failure).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();
    private final TXHandle outer = CURRENT.get();
    private boolean rollback;

    TXHandle() {
        CURRENT.set(this);
    }

    /** The current transaction's handle. */
    public static TXHandle get() {
        if (CURRENT.get() == null) {
            new TXHandle();
        }
        return CURRENT.get();
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        CURRENT.set(outer);
    }
}
