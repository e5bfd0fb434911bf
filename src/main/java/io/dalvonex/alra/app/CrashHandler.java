/*
 * Process-wide uncaught-exception handler. init remembers the previous default handler and
 * installs this singleton in its place, and setInterceptor supplies the object that decides what a
 * crash does. On an exception the trace is printed, and only the first crash is acted on. The
 * interceptor claims it by returning true; otherwise, or with no interceptor set, the previous
 * handler receives it. init must run before any crash, since defaultHandler is null until then.
 */
package io.dalvonex.alra.app;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 应用程序异常处理类，用于捕获未处理的异常并交给拦截器处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @SuppressLint("StaticFieldLeak")
    private static CrashHandler instance;
    private CrashInterceptor interceptor;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;  // 系统默认的UncaughtException处理器

    /**
     * Counts every exception that reaches the handler and is never reset, so the second and later
     * ones are only printed.
     */
    private int crashCount = 0;


    // 禁止外部创建
    private CrashHandler() {}

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                instance = new CrashHandler();
            }
        }
        return instance;
    }


    /**
     * 初始化，必须调用
     * @param context -
     */
    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置该CrashHandler为程序的默认处理器
    }


    /**
     * set crash interceptor
     * @param interceptor -
     */
    public void setInterceptor(CrashInterceptor interceptor) {
        this.interceptor = interceptor;
    }


    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     * @param thread -
     * @param ex -
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ++crashCount;
        if (ex != null)
            ex.printStackTrace();

        if (crashCount > 1) return;

        if (interceptor == null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }

        if (!interceptor.intercept(thread, ex))
            defaultHandler.uncaughtException(thread, ex);
    }


    /**
     * interface for intercepting crash exception, return false will hand out crash exception to default handler.
     */
    public interface CrashInterceptor {
        boolean intercept(Thread thread, Throwable ex);
    }
}
