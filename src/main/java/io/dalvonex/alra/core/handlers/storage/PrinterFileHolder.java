/*
 * Stores the log file and, on each setLogFile, registers two Logger adapters: a disk adapter
 * writing under that file's absolute path, and an Android logcat adapter that shows thread info
 * and two method lines.
 */
package io.dalvonex.alra.core.handlers.storage;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;

import io.dalvonex.alra.core.LogFileHolder;

public class PrinterFileHolder implements LogFileHolder {

    private File file;

    @Override
    public File getLogFile() {
        return file;
    }

    @Override
    public void setLogFile(File target) {
        this.file = target;
        // Every call builds new settings and passes two new objects to Logger.addLogAdapter; nothing
        // passed by an earlier call is undone here.
        PrettyFormatStrategy printerSetting = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(2)
                .methodOffset(0)
                .logStrategy(new LogcatLogStrategy())
                .build();
        // The path is read from the stored file, so a null target is stored first and then fails
        // here with a NullPointerException.
        LogFileConfig config = LogFileConfig.newBuilder()
                .path(this.file.getAbsolutePath())
                .build();
        Logger.addLogAdapter(new DiskLogAdapter(config));
        Logger.addLogAdapter(new AndroidLogAdapter(printerSetting));
    }
}
