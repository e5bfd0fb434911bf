/*
 * Holds two logging paths. init() configures the orhanobut Logger once, with a disk adapter and a
 * logcat adapter that prints only when isDebug is true. The static debug/info/warn/error methods
 * and their Tagged variants format a message instead. They write it to logcat through
 * android.util.Log when LogSwitch is enabled and hand it to every registered Listener.
 */
package com.fenvara.iparkpro.util;

import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import io.dalvonex.alra.core.LogManager;
import io.dalvonex.alra.core.handlers.storage.LogFileConfig;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLogger {

    public static Gson gson = new Gson();
    public static List<LogAdapter> loggers = new ArrayList<>();

    public static LogAdapter consoleLogger = null;

    private static boolean initialized = false;

    public static void init(boolean isDebug) {

        // Repeated calls log an error and return, so a second call adds no adapters to loggers or
        // to Logger.
        if (initialized) {
            Timber.e("Error! Logs.init() called more than once, Won't do anything more.");
            return;
        }


        PrettyFormatStrategy loggingSettings = PrettyFormatStrategy.newBuilder().showThreadInfo(true).methodCount(2).methodOffset(4).logStrategy(new LogcatLogStrategy()).build();

        // The disk adapter writes to the workflow log file path that LogManager provides, resolved
        // once here.
        LogFileConfig storageConfig = LogFileConfig.newBuilder().path(LogManager.getInstance().getWorkflowLogFiles().getLogFile().getAbsolutePath()).build();


        // Removes adapters already on Logger so only the two added below remain registered.
        Logger.clearLogAdapters();

        loggers.add(new DiskLogAdapter(storageConfig));
        loggers.add(new AndroidLogAdapter(loggingSettings) {
            @Override
            public boolean isLoggable(int level, String tag) {
                return isDebug;
            }

        });

        for (LogAdapter logger : loggers) {
            Logger.addLogAdapter(logger);
        }

        PrettyFormatStrategy consoleLoggingSettings = PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(0).methodOffset(0).logStrategy(new LogcatLogStrategy()).build();

        // Built with no thread info or method lines and kept in the public field; it is not added
        // to Logger here.
        consoleLogger = new AndroidLogAdapter(consoleLoggingSettings) {
            @Override
            public boolean isLoggable(int level, String tag) {
                return isDebug;
            }

        };


        initialized = true;
    }

    /**
     * Copy-on-write lets listeners be added from any thread while log() iterates, without a
     * ConcurrentModificationException.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Shared instance with a null tag, used by the static shortcuts.
     */
    private static final Tagged untagged = new Tagged(null);

    /**
     * Receives every line with its android.util.Log priority.
     */
    public abstract static class Listener {
        protected abstract void onLog(int priority, String tag, String msg, Throwable tr);
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void debug(String format, Object... args) {
        untagged.debug(format, args);
    }

    public static void info(String format, Object... args) {
        untagged.info(format, args);
    }

    public static void warn(String format, Object... args) {
        untagged.warn(format, args);
    }

    public static void error(String format, Object... args) {
        untagged.error(format, args);
    }

    public static void error(Throwable tr, String format, Object... args) {
        untagged.error(tr, format, args);
    }

    private static void log(int priority, String tag, Throwable tr, String format, Object... args) {
        // With no arguments the format is used verbatim, so a literal percent sign is never passed
        // to String.format; with arguments, "%d items" and {3} become "3 items".
        String msg = args == null || args.length == 0 ? format : String.format(format, args);
        if (LogSwitch.isEnabled()) {
            // A null tag prints as AppLogger in logcat, but listeners still receive null; a
            // throwable's stack trace is appended after a newline.
            Log.println(priority, tag == null ? "AppLogger" : tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
        }
        // Listeners get every message even when LogSwitch turns logcat output off.
        for (Listener listener : listeners) {
            listener.onLog(priority, tag, msg, tr);
        }
    }

    /**
     * The same methods as AppLogger, under one tag.
     */
    public static class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void debug(String format, Object... args) {
            log(Log.DEBUG, tag, null, format, args);
        }

        public void info(String format, Object... args) {
            log(Log.INFO, tag, null, format, args);
        }

        public void warn(String format, Object... args) {
            log(Log.WARN, tag, null, format, args);
        }

        public void error(String format, Object... args) {
            log(Log.ERROR, tag, null, format, args);
        }

        public void error(Throwable tr, String format, Object... args) {
            log(Log.ERROR, tag, tr, format, args);
        }
    }
}
