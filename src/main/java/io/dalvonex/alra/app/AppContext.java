/*
 * Keeps the Application in a static field so code without its own Context can reach one;
 * getContext returns null until setApplication runs.
 */
package io.dalvonex.alra.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /** 获取上下文 */
    public static Context getContext() { return application; }


    /** 设置application */
    public static void setApplication(Application application) {
        AppContext.application = application;
    }
}
