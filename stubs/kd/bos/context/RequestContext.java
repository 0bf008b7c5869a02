/*
 * Stand-in for the host platform's request context. Sign-in is not rebuilt: the signed-in user is
 * the system property kd.currUserId, or 1.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.getLong("kd.currUserId", 1L);
    }
}
