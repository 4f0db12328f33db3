// Stand-in for the host platform's log factory: every logger writes to standard error, with
// "{}" placeholders filled in order and a trailing Throwable's message appended.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void debug(String message, Object... args) {
                write("DEBUG", message, args);
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0 && !(arg instanceof Throwable)) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else {
                        text.append(' ').append(arg);
                    }
                }
                // Output goes to standard error at every level, with no level filtering or log
                // configuration as in the platform's logger.
                System.err.println(level + " " + type.getSimpleName() + " " + text);
            }
        };
    }
}
