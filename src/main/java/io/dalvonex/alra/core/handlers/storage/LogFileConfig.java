/*
 * Turns each log call into one timestamped line of text and passes it to a HandlerLogPrinter,
 * whose FileWriteHandler writes on a HandlerThread of its own. The Builder is given the directory
 * first. Its build then starts that thread and fixes the rotation limits MAX_FILE_BYTES and
 * MAX_FILE_COUNT. log only formats the line on the caller's thread and hands it over for writing.
 */
package io.dalvonex.alra.core.handlers.storage;

import android.os.HandlerThread;

import com.orhanobut.logger.FormatStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Format strategy of the disk adapter: each log becomes one line of time, level, tag and message,
 * handed to a HandlerLogPrinter that writes it on its own thread into the directory given by path.
 */
public class LogFileConfig implements FormatStrategy {

    private static final String DEFAULT_TAG = "ALRA";
    private static final String NEW_LINE = "\n";
    private static final String NEW_LINE_REPLACEMENT = " | ";

    // A new file is started once the newest one reaches MAX_FILE_BYTES, and the oldest file is
    // deleted once there are more than MAX_FILE_COUNT.
    private static final int MAX_FILE_BYTES = 500 * 1024;
    private static final int MAX_FILE_COUNT = 10;

    private final SimpleDateFormat dateFormat;
    private final HandlerLogPrinter printer;

    private LogFileConfig(HandlerLogPrinter printer) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        this.printer = printer;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // The tag is worked out once and used both in the line's text and as the tag handed to the
        // printer.
        String tag = formatTag(onceOnlyTag);

        StringBuilder line = new StringBuilder();
        line.append(dateFormat.format(new Date()));
        line.append(' ').append(LogLevelUtils.levelName(priority));
        line.append(' ').append(tag);
        line.append(": ");
        // Stack traces and multi-line messages are kept on the log's one line.
        if (!LogLevelUtils.isEmpty(message)) {
            // Only "\n" is replaced; for example "a\nb" becomes "a | b".
            line.append(message.replace(NEW_LINE, NEW_LINE_REPLACEMENT));
        }
        // Each line ends with exactly one newline, so every log takes one line of the file.
        line.append(NEW_LINE);

        printer.log(priority, tag, line.toString());
    }

    // an empty tag gives the default one, any other is shown after it
    private String formatTag(String tag) {
        // For example, "net" gives "ALRA-net", while a tag of "ALRA" itself gives "ALRA", so the
        // default is never doubled into "ALRA-ALRA".
        if (!LogLevelUtils.isEmpty(tag) && !LogLevelUtils.equalsText(DEFAULT_TAG, tag)) {
            return DEFAULT_TAG + "-" + tag;
        }
        return DEFAULT_TAG;
    }

    public static final class Builder {
        private String path;

        private Builder() {
        }

        /**
         * @param path the directory the log files are written into
         */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Starts the writer thread of this directory.
         */
        public LogFileConfig build() {
            // Each build starts a new thread named after the directory; a null path gives the name
            // "LogFileWriter.null".
            HandlerThread thread = new HandlerThread("LogFileWriter." + path);
            // The thread has to be started before getLooper, which returns null for a thread that
            // is not running.
            thread.start();
            HandlerLogPrinter.FileWriteHandler handler =
                    new HandlerLogPrinter.FileWriteHandler(thread.getLooper(), path, MAX_FILE_BYTES, MAX_FILE_COUNT);
            return new LogFileConfig(new HandlerLogPrinter(handler));
        }
    }
}
