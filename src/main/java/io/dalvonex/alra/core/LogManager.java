/*
 * Keeps one shared set of three LogFileHolder objects (crash, workflow and current log) and points
 * them at log directories. create must run before getInstance, which throws until then. setLogType
 * then picks the storage: 8 tries external storage and falls back to 16, 16 uses the app's
 * internal files directory, and any other value throws. Each chosen directory is created on disk
 * and passed to a holder through setLogFile, so the holder's own side effects run at that moment.
 */
package io.dalvonex.alra.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import io.dalvonex.alra.app.AppContext;

public class LogManager {

    /**
     * Set only by create; each call to create replaces the previous instance.
     */
    private static LogManager instance;

    private LogFileHolder crashLogsFiles;
    private LogFileHolder workflowLogsFiles;
    private LogFileHolder curLogsFiles;

    /**
     * The storage type last set by setLogType: 8 or 16, or 2, which is stored just before its
     * exception is thrown.
     */
    public int type;

    private LogManager(LogFileHolder crashLogsFiles, LogFileHolder workflowLogsFiles, LogFileHolder curLogsFiles) {
        if (crashLogsFiles == null || workflowLogsFiles == null || crashLogsFiles == null) {
            throw new NullPointerException("crashLogsFiles or workflowLogsFiles or crashLogsFiles is null!");
        }
        this.crashLogsFiles = crashLogsFiles;
        this.workflowLogsFiles = workflowLogsFiles;
        this.curLogsFiles = curLogsFiles;
    }

    /**
     * Throws UnsupportedOperationException until create has been called at least once.
     */
    public static LogManager getInstance() {
        if (instance == null) {
            throw new UnsupportedOperationException("目前未解决这个问题");
        }
        return instance;
    }

    /**
     * Create log manager.
     *
     * @param crashLogsFiles    the crash logs files
     * @param workflowLogsFiles the workflow logs files
     * @return the log manager
     */
    public static LogManager create(LogFileHolder crashLogsFiles,
                                    LogFileHolder workflowLogsFiles,
                                    LogFileHolder curLogsFiles) {
        instance = new LogManager(crashLogsFiles, workflowLogsFiles, curLogsFiles);
        return instance;
    }


    /**
     * Returns null when external storage is not mounted. Otherwise it returns the directory
     * <external storage>/Android/data/<package name>/logs/<name> and creates any missing
     * directories.
     */
    public static File externalLogDir(Context context, String name) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        String logDirPath = Environment.getExternalStorageDirectory()
                .getPath() + "/Android/data/" + context.getPackageName() + "/logs/" + name;
        File internalLogDir = new File(logDirPath);
        if (!internalLogDir.exists()) {
            internalLogDir.mkdirs();
        }
        return internalLogDir;
    }

    /**
     * Builds <files dir>/logs/<dirPath>, first creating the shared logs directory and then the
     * named subdirectory when they are missing. For dirPath "crash" the result is <files
     * dir>/logs/crash.
     */
    public static File internalLogDir(Context context, String dirPath) {
        File internalLog = new File(context.getFilesDir(), "logs");
        if (!internalLog.exists()) {
            internalLog.mkdirs();
        }
        internalLog = new File(internalLog, dirPath);
        if (!internalLog.exists()) {
            internalLog.mkdirs();
        }
        return internalLog;
    }

    /**
     * Directories are resolved through AppContext's application context. Type 8 needs all three
     * external directories. If any is null because storage is not mounted, the method recurses
     * with 16 and returns, so type ends up as 16.
     */
    public void setLogType(int type, Context context) {
        if (type == 2) {
            this.type = type;
            throw new UnsupportedOperationException("This TYPE : " + type + "is unsupported.");
        } else if (type == 8) {
            File crashLog = externalLogDir(AppContext.getContext().getApplicationContext(), "crash");
            File workflowLog = externalLogDir(AppContext.getContext().getApplicationContext(), "workflow");
            File curLog = externalLogDir(AppContext.getContext().getApplicationContext(), "curlog");
            if (crashLog == null || workflowLog == null || curLog == null) {
                // external storage unavailable, fall back to internal storage
                setLogType(16, context);
                return;
            }
            this.crashLogsFiles.setLogFile(crashLog);
            this.workflowLogsFiles.setLogFile(workflowLog);
            this.curLogsFiles.setLogFile(curLog);
            this.type = type;
            return;
        } else if (type == 16) {
            this.crashLogsFiles.setLogFile(internalLogDir(AppContext.getContext().getApplicationContext(), "crash"));
            this.workflowLogsFiles.setLogFile(internalLogDir(AppContext.getContext().getApplicationContext(), "workflow"));
            this.curLogsFiles.setLogFile(internalLogDir(AppContext.getContext().getApplicationContext(), "curlog"));
            this.type = type;
            return;
        }
        throw new UnsupportedOperationException("This TYPE : " + type + "is unsupported.");
    }

    /**
     * Gets crash log root dir.
     *
     * @return the crash log root dir
     */
    public File getCrashLogDir() {
        // Calls getParentFile on the holder's file, so setLogType must have set that file first.
        // After type 16 the crash file is <files dir>/logs/crash, and this returns <files
        // dir>/logs.
        return this.crashLogsFiles.getLogFile().getParentFile();
    }

    /**
     * Gets crash log file holder.
     *
     * @return the crash log file holder
     */
    public LogFileHolder getCrashLogFiles() {
        return crashLogsFiles;
    }

    /**
     * Gets workflow log file holder.
     *
     * @return the workflow log file holder
     */
    public LogFileHolder getWorkflowLogFiles() {
        return workflowLogsFiles;
    }

    /**
     * Gets cur log files.
     *
     * @return the cur log files
     */
    public LogFileHolder getCurLogFiles() {
        return curLogsFiles;
    }
}
