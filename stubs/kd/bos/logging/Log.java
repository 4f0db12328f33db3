// Stand-in for the host platform's logger.
package kd.bos.logging;

public interface Log {

    void debug(String message, Object... args);

    /**
     * Both level checks here always return true, whatever level is set; the platform's logger
     * reports the levels it is configured with.
     */
    default boolean isDebugEnabled() {
        return true;
    }

    void info(String message, Object... args);

    default boolean isInfoEnabled() {
        return true;
    }

    void warn(String message, Object... args);
}
