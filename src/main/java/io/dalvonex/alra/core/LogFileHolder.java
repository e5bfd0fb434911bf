package io.dalvonex.alra.core;

import java.io.File;

/**
 * Holds the current file or directory for one log category; the target may be either, so callers
 * must not assume a plain file.
 */
public interface LogFileHolder {
    /**
     *查询当前日志文件
     *
     * @return the log file
     */
    File getLogFile();

    /**
     * 设置当前日志文件的目录或文件
     *
     * @param target 目录或文件
     */
    void setLogFile(File target);
}
