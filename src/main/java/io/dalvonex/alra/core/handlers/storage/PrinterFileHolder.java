package io.dalvonex.alra.core.handlers.storage;

import com.b.a.a_2;
import com.b.a.c;
import com.b.a.h;
import com.b.a.i;
import com.b.a.k;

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
        // The target must be non-null because its absolute path is read below.
        this.file = target;
        // Every call builds new settings and passes two new objects to i.a; nothing passed by an
        // earlier call is undone here.
        k printerSetting = k.a()
                .a(true)
                .a(2)
                .b(0)
                .a(new h())
                .a();
        LogFileConfig config = LogFileConfig.newBuilder()
                .path(this.file.getAbsolutePath())
                .build();
        i.a(new c(config));
        i.a(new a_2(printerSetting));
    }
}
