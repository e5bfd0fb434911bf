/*
 * Holds one File in a plain field: setLogFile stores the target as given, and getLogFile returns
 * it, or null until set.
 */
package io.dalvonex.alra.core.handlers;

import java.io.File;

import io.dalvonex.alra.core.LogFileHolder;

public class AltLogFileHolder implements LogFileHolder {

    private File file;

    @Override
    public File getLogFile() {
        return file;
    }

    @Override
    public void setLogFile(File target) {
        this.file = target;
    }
}
