/*
 * Crash interceptor that keeps the process alive after an uncaught exception long enough to ask
 * the user whether to send a report. intercept starts a thread with its own Looper, shows an
 * overlay dialog there and claims the crash by returning true. Choosing upload writes the trace to
 * crash.txt and starts SenderService with this process id and a copy of the library config.
 * Declining or backing out kills the process.
 */
package io.dalvonex.alra.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.dalvonex.alra.Alra;
import io.dalvonex.alra.R;
import io.dalvonex.alra.config.AlraConfig;
import io.dalvonex.alra.core.LogManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReporter implements CrashHandler.CrashInterceptor {
    // 获取APP的名称
    public static String getAppName(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        if (packageName == null || packageName.isEmpty()) {
            return "";
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取相关报错信息
    private String stackTraceOf(Throwable ex) {
        StringWriter curStackTrace = new StringWriter();
        PrintWriter pw = new PrintWriter(curStackTrace);
        Throwable cause = ex;
        // 循环着把所有的异常信息写入writer中
        do {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        } while (cause != null);
        // 记得关闭
        pw.close();

        return curStackTrace.toString();
    }

    // show dialog to remind uploading of log data
    public static void showCrashDialog(Context context, UploadCallback callback) {
        // The context passed from intercept is the application context, not an activity, which is
        // why the window type is switched to an overlay below before showing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog);
        builder.setTitle(getAppName(context));
        builder.setMessage("由于发生了一个未知错误，应用已关闭，我们对此引起的不便表示抱歉！您可以将错误信息上传到我们的服务器，帮助我们尽快解决该问题，谢谢！");
        builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Upload now
                callback.onUploadRequested();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining ends the process at once, and no crash file is written on this path.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        // With setCancelable(true), a back-press dismissal takes the same exit path as declining.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        AlertDialog alert = builder.create();
        // TYPE_APPLICATION_OVERLAY replaced TYPE_SYSTEM_ALERT for apps from Android O on; both
        // need the overlay permission to be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alert.setCanceledOnTouchOutside(false); // 点击外部不关闭
        alert.setCancelable(true); // 可以取消
        alert.show(); // 显示
        // Resizing to wrap content is applied after show(), once the dialog's window has been
        // created.
        WindowManager.LayoutParams p = alert.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(p);     //设置生效
    }

    // write crash info to file, return n/a
    private void writeCrashFile(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            // The crash holder's log file is used as the parent directory of crash.txt.
            File crashLogFile = new File(LogManager.getInstance().getCrashLogFiles().getLogFile(), "crash.txt"); // 不指定文件的数字后缀，每次都覆盖上一次报错
            pw = new PrintWriter(new FileWriter(crashLogFile, false));

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            String time = formatter.format(curDate);
            pw.println("Creation Time: " + time);

            pw.println("-------------------------------------------------");
            pw.println("Thread: " + thread.toString());
            pw.println("\n" + stackTraceOf(ex));
            pw.println("-------------------------------------------------");
        } catch (Throwable e) {
            // 忽略写入失败
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    @Override
    public boolean intercept(Thread thread, Throwable ex) {
        // The crashed thread may be the main thread, whose loop is no longer running. A fresh
        // thread therefore prepares its own Looper to host the dialog and its clicks, and
        // Looper.loop blocks that thread until the process ends.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                showCrashDialog(
                        AppContext.getContext().getApplicationContext(),
                        new UploadCallback() {
                            @Override
                            public void onUploadRequested() {
                                writeCrashFile(thread, ex);
                                Intent mailIntent = new Intent(AppContext.getContext().getApplicationContext(), SenderService.class);
                                // SenderService kills this pid when it is destroyed, so the
                                // crashed process ends once sending is over.
                                mailIntent.putExtra("mainThreadPid", android.os.Process.myPid());
                                // A new AlraConfig built from the global one travels as a
                                // Serializable extra; the second argument is passed as it stands.
                                mailIntent.putExtra("alraConfig", new AlraConfig(Alra.getConfig(), "cl"));
                                AppContext.getContext().getApplicationContext().startService(mailIntent);
                                Toast.makeText(AppContext.getContext().getApplicationContext(), "发送中...", Toast.LENGTH_SHORT).show();
                            }
                        }
                );

                Looper.loop();
            }
        }.start();
        // Returning true keeps CrashHandler from handing the crash to the previous default
        // handler, so the process stays up until the dialog or the service ends it.
        return true;
    }

    public interface UploadCallback {
        void onUploadRequested();
    }
}
