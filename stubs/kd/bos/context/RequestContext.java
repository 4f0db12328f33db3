// Stand-in for the host platform's request context: the signed-in user of the stand-in is user 1
// unless a caller sets another.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
