/*
 * Turns Logger output into messages for an Android Handler; FileWriteHandler then writes each
 * message to a rotating set of files on its looper thread. log passes the level as the message's
 * what and the text as obj, and drops the tag. handleMessage picks a file with selectLogFile, then
 * appends the text. selectLogFile may delete the oldest file, and either reuses the newest file or
 * names a new one after the current time in milliseconds. File names are parsed as long timestamps
 * to decide which file is oldest or newest.
 */
package io.dalvonex.alra.core.handlers.storage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HandlerLogPrinter implements LogStrategy {

    private final Handler handler;

    public HandlerLogPrinter(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void log(int logLevel, String tag, String printString) {
        // This only queues the text; the file write happens later on the handler's thread.
        handler.sendMessage(handler.obtainMessage(logLevel, printString));
    }

    static class FileWriteHandler extends Handler {
        private final String dirPath;
        private final int maxFileBytes;
        private final int maxFileCount;

        FileWriteHandler(Looper looper, String dirPath, int maxFileBytes, int maxFileCount) {
            super(looper);
            this.dirPath = dirPath;
            this.maxFileBytes = maxFileBytes;
            this.maxFileCount = maxFileCount;
        }

        // reuses the newest log file while it is below the size limit, otherwise starts a new one
        private File selectLogFile(String dirPath) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Only one file is removed per call. With maxFileCount 10 and 11 files, one is
            // deleted, and a new file may then bring the count back to 11.
            if (countFiles(dir) > maxFileCount) {
                deleteOldest(dir);
            }
            // This only names a file; it is created on disk when handleMessage first opens it for
            // append.
            File newFile = new File(dir, String.valueOf(System.currentTimeMillis()));
            File latestFile = findLatest(dir);
            // With maxFileBytes 1048576, a newest file of 900000 bytes is reused, while one of
            // exactly 1048576 bytes leads to a new file.
            if (latestFile != null && latestFile.length() < maxFileBytes) {
                return latestFile;
            }
            return newFile;
        }

        private void writeText(FileWriter writer, String text) throws IOException {
            writer.append(text);
        }

        int countFiles(File file) {
            String[] files = file.list();
            // Counts every entry, subdirectories included, and returns 0 when the directory cannot
            // be listed.
            return files == null ? 0 : files.length;
        }

        // log file names are their creation timestamps
        boolean deleteOldest(File dir) {
            File oldestFile = null;
            File[] files;
            if ((files = dir.listFiles()) != null) {
                long oldestTime = Long.MAX_VALUE;
                if (files.length != 0) {
                    try {
                        oldestTime = Long.parseLong(files[0].getName());
                        oldestFile = files[0];
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A name that does not parse is read as 0 here, so such a file is picked before
                // any file named by a timestamp. An empty directory leaves oldestFile null and
                // returns false.
                for (File file : files) {
                    long modifiedTime = 0;
                    try {
                        modifiedTime = Long.parseLong(file.getName());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (modifiedTime < oldestTime) {
                        oldestTime = modifiedTime;
                        oldestFile = file;
                    }
                }

                return oldestFile != null && oldestFile.delete();
            }
            return false;
        }

        /**
         * Returns the entry with the largest numeric name. Names that don't parse count as 0 and
         * are never chosen, so the result is null when no name parses to a positive number.
         */
        File findLatest(File file) {
            File latestFile = null;
            File[] files;
            if ((files = file.listFiles()) != null) {
                long latestTime = 0;
                long modifiedTime;
                for (File f : files) {
                    try {
                        modifiedTime = Long.parseLong(f.getName());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        modifiedTime = 0;
                    }
                    if (modifiedTime > latestTime) {
                        latestTime = modifiedTime;
                        latestFile = f;
                    }

                }
            }
            return latestFile;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String, which is how log sends it.
            String text = (String) msg.obj;
            File target = selectLogFile(dirPath);
            FileWriter writer = null;
            try {
                writer = new FileWriter(target, true);
                writeText(writer, text);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
    }
}
