package com.fenvara.iparkpro.util;

import io.dalvonex.alra.core.handlers.storage.b;

import java.util.ArrayList;
import java.util.List;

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

}
