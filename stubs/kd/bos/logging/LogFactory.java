/* Stand-in of the host platform's log factory: loggers over java.util.logging, for running this module outside the host. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new JulLog(Logger.getLogger(cls.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String msg, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int used = 0;
            String text = String.valueOf(msg);
            int from = 0;
            int at;
            while (args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            Throwable thrown = null;
            if (args != null && args.length > used && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
            logger.log(level, sb.toString(), thrown);
        }

        @Override
        public void info(String msg) {
            log(Level.INFO, msg, null);
        }

        @Override
        public void info(String msg, Object... args) {
            log(Level.INFO, msg, args);
        }

        @Override
        public void debug(String msg) {
            log(Level.FINE, msg, null);
        }

        @Override
        public void debug(String msg, Object... args) {
            log(Level.FINE, msg, args);
        }

        @Override
        public void warn(String msg, Object... args) {
            log(Level.WARNING, msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            log(Level.SEVERE, msg, args);
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        @Override
        public boolean isInfoEnabled() {
            return logger.isLoggable(Level.INFO);
        }
    }
}
