// Stand-in for the host platform's transaction control: the store has no real transactions.
package kd.bos.db.tx;

public class TX {

    /** Opens a new transaction handle, current until it is closed. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
