package com.fenvara.iparkpro.util;

import android.util.Log;

import io.dalvonex.alra.core.handlers.storage.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLogger {

    public static com.google.b.e gson = new com.google.b.e();
    public static List<com.b.a.f> loggers = new ArrayList<>();

    public static com.b.a.f consoleLogger = null;

    private static boolean initialized = false;

    /**
     * Registers every entry of loggers and builds consoleLogger. initialized is set only at the
     * end.
     */
    public static void init(boolean isDebug) {

        if (initialized)
            a.a.a_2.d("Error! Logs.init() called more than once, Won't do anything more.");


        com.b.a.k loggingSettings = com.b.a.k.a().a(true).a(2).b(4).a(new com.b.a.h()).a();

        b storageConfig = b.a().a(io.dalvonex.alra.b.b.a().d().a().getAbsolutePath()).a();


        com.b.a.i.a();

        loggers.add(new com.b.a.c(storageConfig));
        loggers.add(new com.b.a.a_2(loggingSettings) {
            // Ignores level and tag, so this logger's output depends only on isDebug.
            @Override
            public boolean a(int level, String tag) {
                return isDebug;
            }

        });

        for (com.b.a.f logger : loggers) {
            com.b.a.i.a(logger);
        }

        com.b.a.k loggingSettings2 = com.b.a.k.a().a(false).a(0).b(0).a(new com.b.a.h()).a();

        // Not added to loggers, so it is used only where consoleLogger is referenced directly.
        consoleLogger = new com.b.a.a_2(loggingSettings2) {
            @Override
            public boolean a(int level, String tag) {
                return isDebug;
            }

        };


        initialized = true;
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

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
        String msg = args == null || args.length == 0 ? format : String.format(format, args);
        if (LogSwitch.isEnabled()) {
            Log.println(priority, tag == null ? "AppLogger" : tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
        }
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
