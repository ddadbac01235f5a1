/* Stand-in of the host platform's logger interface ({} placeholders), for running this module outside the host. */
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String msg, Object... args);

    void debug(String msg);

    void debug(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
