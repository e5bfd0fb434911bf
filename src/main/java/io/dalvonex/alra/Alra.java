/*
 * Sets up the library once per process. It stores the application for global lookup and, if asked,
 * installs the uncaught-exception handler with the crash-report interceptor. It then creates the
 * log manager with three file holders and writes the crash and current-log locations back onto the
 * supplied config. Calls after the first return early with a warning, so the first config stays in
 * force.
 */
package io.dalvonex.alra;

import android.app.Application;
import android.util.Log;

import io.dalvonex.alra.config.AlraConfig;
import io.dalvonex.alra.app.AppContext;
import io.dalvonex.alra.app.CrashHandler;
import io.dalvonex.alra.app.CrashReporter;
import io.dalvonex.alra.core.LogManager;
import io.dalvonex.alra.core.handlers.AltLogFileHolder;
import io.dalvonex.alra.core.handlers.DefaultLogFileHolder;
import io.dalvonex.alra.core.handlers.storage.PrinterFileHolder;

public class Alra {
    private static Application application;
    private static AlraConfig config;

    /**
     * Null until init has reached the assignment below; CrashReporter reads it when it builds the
     * intent for the sender service.
     */
    public static AlraConfig getConfig() {
        return config;
    }

    /**
     * Do the preparation
     * @param app application
     * @param crashHandler whether to observe crashes
     * @param config config
     */
    public static void init(Application app, boolean crashHandler, AlraConfig config) {
        // The application field doubles as the run-once flag, because it is set right after this
        // check.
        if (Alra.application != null) {
            Log.w("ALRA", "ALRA#init called more than once. Won't do anything more.");
            return;
        }

        Alra.application = app;
        AppContext.setApplication(app);

        // When false, uncaught exceptions keep going to whatever default handler was already
        // installed.
        if (crashHandler) {
            CrashHandler.getInstance().init(Alra.application);
            CrashHandler.getInstance().setInterceptor(new CrashReporter());
        }

        // Creating the manager here is what gives LogManager.getInstance() an instance to return
        // below and in the crash and sender paths.
        LogManager.create(new DefaultLogFileHolder(), new PrinterFileHolder(), new AltLogFileHolder())
                .setLogType(16, Alra.application);

        // Storage paths are read back from LogManager, so this must come after LogManager.create
        // above.
        Alra.config = config;
        // config must be non-null; the object is kept by reference, so the caller's instance
        // receives these paths as well.
        Alra.config.setStoragePaths(
                new AlraConfig.StoragePaths(
                        LogManager.getInstance().getCrashLogDir().getAbsolutePath(),
                        LogManager.getInstance().getCurLogFiles().getLogFile().getAbsolutePath()
                )
        );
    }
}
