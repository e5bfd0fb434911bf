/*
 * Background service that turns a crash-upload request into an email. onHandleIntent reads the
 * target pid and library config from the intent. archiveLogs writes device.txt, asks LogcatDumper
 * for a logcat dump, waits a bounded time for it and zips the log directory into the cache
 * directory. sendReport mails that zip and toasts the outcome on the main thread. When the service
 * is destroyed it kills the recorded process and exits.
 */
package io.dalvonex.alra.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import io.dalvonex.alra.config.AlraConfig;
import io.dalvonex.alra.util.DeviceInfo;
import io.dalvonex.alra.util.LogcatDumper;
import io.dalvonex.alra.util.MailSettings;
import io.dalvonex.alra.util.ZipCompressor;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * 发送报告服务类
 */
public class SenderService extends IntentService {
    private String recipientAddress;
    private MailSettings mailSettings;

    /**
     * Set by both the success and failure callbacks, so a failed dump ends the wait the same way a
     * successful one does.
     */
    private boolean dumpDone;
    private int mainThreadPid = 0;

    public SenderService() {
        super("Logs SenderService");
        // With redelivery on, if the process dies during onHandleIntent the system restarts the
        // service and hands it the same intent again.
        setIntentRedelivery(true);
    }

    // 归档日志和设备信息
    private String archiveLogs(AlraConfig config, String reportName, String reportVer) {
        dumpDone = false;

        Context mContext = getApplicationContext();
        String deviceInfo = this.getDeviceInfo(mContext);

        // 收集设备信息，生成设备信息文件
        PrintWriter pw = null;
        try {
            // device.txt is written into the same directory that is zipped below, so it ends up in
            // the archive.
            File deviceInfoFile = new File(config.getStoragePaths().getLogDir(), "device.txt");
            pw = new PrintWriter(new FileWriter(deviceInfoFile, false));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss SSS", Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            String time = formatter.format(curDate);
            pw.println("Creation Time: " + time);
            pw.println("-------------------------------------------------");
            pw.print(deviceInfo);
            pw.println("-------------------------------------------------");
        } catch (Throwable e) {
            // 忽略写入失败
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        // 导出最新日志
        LogcatDumper.dumpLogcat(
            config.getStoragePaths().getCurLogDir() + "/cur_logs.txt",
            new LogcatDumper.DumpCallback() {
                @Override
                public void onSuccess() { dumpDone = true; }

                @Override
                public void onFailure() { dumpDone = true; }
            }
        );

        // 等待导出结果，最多等待约11秒
        int max = 10;
        // max starts at 10 and the loop breaks once it falls below 0. With no callback it sleeps
        // 11 times, about 11 seconds; a callback arriving during the third sleep ends it after
        // three.
        while (!isDumpDone()) {
            SystemClock.sleep(1000);
            max--;
            if (max < 0) break;
        }

        // 将日志和设备信息都归档到一个zip包中
        String targetZip = mContext.getCacheDir().getAbsolutePath() + "/" +
                reportName + "(" + reportVer + ")" +
                new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ".zip";

        // The zip name joins the report name, the version in parentheses and a millisecond
        // timestamp, so reports with the same name and version get distinct files.
        new ZipCompressor(targetZip).compress(config.getStoragePaths().getLogDir(), Deflater.BEST_COMPRESSION);

        return targetZip;
    }

    // 发送报告
    private void sendReport(AlraConfig config, String reportName, String reportBody, String targetZip) {
        List<String> attaches = new ArrayList<>();
        attaches.add(targetZip);

        List<String> receivers = new ArrayList<>();
        receivers.add(recipientAddress);

        ArrayList<String> replyTo = new ArrayList<>();

        // This runs on the IntentService worker thread, so a blocking SMTP exchange does not stall
        // the main thread.
        mailSettings.send(receivers, replyTo, reportName, reportBody, attaches);
        CharSequence text;
        text = mailSettings.getSendResult(false) ? "发送成功" : "发送失败";
        showToastOnMainThread(text, Toast.LENGTH_LONG);
    }

    // 在主线程显示Toast
    private void showToastOnMainThread(final CharSequence toastText, final int toastLength){
        // The worker thread has no Looper, so the toast is posted to the main one. The sleep gives
        // it time to appear before onHandleIntent returns, the service stops and onDestroy kills
        // the process.
        new Handler(Looper.getMainLooper()).post(() -> showToast(toastText, toastLength));
        // 等待1.5秒后返回
        SystemClock.sleep(1500);
    }

    // 检查导出是否结束
    private boolean isDumpDone() { return dumpDone; }


    private void showToast(CharSequence text, int length) {
        Toast.makeText(getApplicationContext(), text, length).show();
    }

    // 收集设备的基本信息，返回String
    protected String getDeviceInfo(Context mContext) {
        return DeviceInfo.getDeviceInfo(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // -1 means the intent carried no pid extra, so nothing is killed; otherwise the given
        // process is killed and this one exits with status 10.
        if (mainThreadPid != -1) {
            android.os.Process.killProcess(mainThreadPid);
            System.exit(10);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.d("SenderService", "SenderService was started but no valid intent was delivered, will now quit");
            return;
        }

        mainThreadPid = intent.getIntExtra("mainThreadPid", -1);

        // Returning here skips archiving and sending, but onDestroy still acts on the pid read
        // above when the service stops.
        AlraConfig config = (AlraConfig) intent.getSerializableExtra("alraConfig");
        if (config == null) {
            Log.d("SenderService", "config is null!");
            return;
        }
        recipientAddress = config.getRecipientAddress();
        mailSettings = new MailSettings(
                config.getSmtpHost(),
                config.getSmtpPort(),
                config.getSenderAddress(),
                config.getSenderPassword()
        );

        Log.d("SenderService", "About to start sending reports from SenderService");
        // Archiving has to finish first, because the zip path it returns is the only attachment
        // passed to sendReport.
        String targetZip = this.archiveLogs(config, config.getReportName(), config.getReportVersion());
        this.sendReport(config, config.getReportName(), config.getReportBody(), targetZip);
        Log.d("SenderService", "Finished sending reports from SenderService");
    }
}
