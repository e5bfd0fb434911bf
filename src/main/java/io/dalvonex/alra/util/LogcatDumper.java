/*
 * Dumps the device log into a file on a new background thread and reports the outcome through
 * DumpCallback. Any existing file at filePath is deleted first. logcat then runs with -d (dump and
 * exit), -v time and -f filePath for all tags and levels.
 */
package io.dalvonex.alra.util;

import java.io.File;

public class LogcatDumper {

    public static void dumpLogcat(final String filePath, final DumpCallback callback) {
        File logcat = new File(filePath);
        if (logcat.exists()) {
            logcat.delete();
        }
        if (filePath == null) {
            throw new NullPointerException("filePath is null!");
        }
        if (callback == null) {
            throw new NullPointerException("callback is null!");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(new String[]{
                            "logcat", "-d", "-v", "time", "-f", filePath, "*:*"});
                    process.waitFor();
                    // Success only means the process finished; its exit value is not read.
                    result = true;
                } catch (Exception e) {
                    callback.onFailure();
                    e.printStackTrace();
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
                // Both callbacks run on the worker thread, not on the caller's thread.
                if (result) {
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public interface DumpCallback {

        /**
         * On success.
         */
        void onSuccess();


        /**
         * On failure.
         */
        void onFailure();
    }

}
