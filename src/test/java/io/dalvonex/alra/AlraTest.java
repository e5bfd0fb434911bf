/*
 * Exercises the logging and report-mail library under Robolectric: each test first resets it with
 * restartAlra, then checks files under the app's files dir or mails caught by an in-process SMTP
 * server. startMailServer has to run before SenderService is started, because it writes the
 * server's loopback address and port into the system properties whose names AlraConfig defines.
 * tearDown stops the server, clears those properties and puts back any default uncaught-exception
 * handler that the crash test saved. Results that appear on other threads are waited for with
 * await, which polls a callable until it gives non-null. Mail bytes are parsed with JavaMail and
 * zipEntries.
 */
package io.dalvonex.alra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fenvara.iparkpro.ui.FeedbackActivity;
import com.fenvara.iparkpro.util.AppLogger;
import com.iparkpro.R;
import com.orhanobut.logger.Logger;

import io.dalvonex.alra.app.SenderService;
import io.dalvonex.alra.config.AlraConfig;
import io.dalvonex.alra.core.LogManager;
import io.dalvonex.alra.core.handlers.AltLogFileHolder;
import io.dalvonex.alra.core.handlers.DefaultLogFileHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Logs to files, the feedback mail and the crash report mail, against an SMTP server on loopback.
 *
 * Robolectric keeps static fields between tests of one sandbox, so Alra (whose init runs once per
 * process) may still hold an application of an earlier test. Each test that needs it starts Alra
 * afresh for this test's application, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public class AlraTest {

    /**
     * Robolectric builds this application for the current test, and restartAlra hands it to
     * Alra.init.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SMTP handler threads add to this list while the test thread reads it, hence a
     * CopyOnWriteArrayList; awaitMail only ever reads the first entry.
     */
    private final List<byte[]> mails = new CopyOnWriteArrayList<>();
    private SMTPServer server;
    /**
     * Set only by the crash test, before Alra replaces the JVM default handler; it stays null
     * elsewhere, so tearDown leaves the handler alone there.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @After
    public void tearDown() {
        // Null in tests that never call startMailServer.
        if (server != null) {
            server.stop();
        }
        // Cleared so that a later test does not keep pointing at this test's stopped server and
        // port.
        System.clearProperty(AlraConfig.SMTP_HOST_PROPERTY);
        System.clearProperty(AlraConfig.SMTP_PORT_PROPERTY);
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }

    @Test
    public void infoLineOfTheAppLandsInWorkflowLogFile() throws Exception {
        // False leaves the JVM's uncaught-exception handler alone; only the crash test asks for
        // Alra's.
        restartAlra(false);

        // The %d is filled in before writing, so the file must contain the text "saved position
        // 42".
        AppLogger.tag("Parking").info("saved position %d", 42);

        File workflowDir = new File(app.getFilesDir(), "logs/workflow");
        // The write is polled for rather than read once; readAll joins every file in the folder,
        // and a missing folder gives an empty string, so polling goes on.
        String logs = await(() -> {
            String text = readAll(workflowDir);
            return text.contains("saved position 42") ? text : null;
        });
        // Each line is a yyyy-MM-dd HH:mm:ss.SSS timestamp, the level, the tag prefixed with
        // "ALRA-", then the message and a newline; (?s) lets the outer .* span other lines.
        assertTrue(logs, logs.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO ALRA-Parking: saved position 42\n.*"));
    }

    @Test
    public void feedbackTextIsMailedWithLogArchive() throws Exception {
        restartAlra(false);
        startMailServer();

        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("The pin was one street off");
        // The send click only records a SenderService start in Robolectric; nothing runs until the
        // test builds the service itself.
        activity.findViewById(R.id.rl_right).performClick();

        Intent sent = shadowOf(app).getNextStartedService();
        // A feedback send has no mainThreadPid extra, which is how it differs from the crash send
        // checked below.
        assertFalse(sent.hasExtra("mainThreadPid"));
        // Runs the recorded intent by hand: onCreate, then one start command with start id 1.
        Robolectric.buildService(SenderService.class, sent).create().startCommand(0, 1);

        MimeMessage mail = awaitMail();
        // The subject is the package name with dots turned into underscores, e.g. a.b.c becomes
        // a_b_c.
        assertEquals(app.getPackageName().replace(".", "_"), mail.getSubject());
        Multipart parts = (Multipart) mail.getContent();
        // Part 0 carries the typed text and part 1 a zip whose entries include logs/device.txt.
        assertEquals("The pin was one street off", parts.getBodyPart(0).getContent());
        assertTrue(zipEntries(parts.getBodyPart(1)).contains("logs/device.txt"));

        // The back control finishes the activity without sending anything.
        activity.findViewById(R.id.rl_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadOfCrashWritesCrashFileAndMailsIt() throws Exception {
        // Saved before restartAlra(true) installs Alra's handler, so tearDown can restore it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        restartAlra(true);
        startMailServer();

        // The exception is thrown on its own thread, so it reaches the default handler Alra
        // installed and does not fail the test thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("parking crash");
        });
        crashing.start();
        crashing.join();

        // The crash dialog appears asynchronously, so the latest dialog is polled for.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        // getButton stays null until the dialog has built its buttons, so this is polled as well.
        Button upload = await(() -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        // the dialog lives on the crash reporter's own looper thread
        Handler dialogThread = ReflectionHelpers.getField(dialog, "mHandler");
        // Posting makes the click run on the dialog's own thread rather than on the test thread.
        dialogThread.post(upload::performClick);
        // The click runs on the other thread, so its recorded service start is polled for.
        Intent sent = await(() -> shadowOf(app).getNextStartedService());
        // quitSafely lets the queued work finish, then ends that looper so its thread does not
        // outlive the test.
        dialogThread.getLooper().quitSafely();

        String crash = new String(Files.readAllBytes(new File(app.getFilesDir(), "logs/crash/crash.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(crash, crash.contains("IllegalStateException: parking crash"));
        // The crash send carries this process's pid; the -1 default makes a missing extra fail the
        // check.
        assertEquals(android.os.Process.myPid(), sent.getIntExtra("mainThreadPid", -1));

        // not destroyed: its onDestroy ends the process, as the crash path wants
        Robolectric.buildService(SenderService.class, sent).create().startCommand(0, 1);

        MimeMessage mail = awaitMail();
        Multipart parts = (Multipart) mail.getContent();
        // The crash mail has a fixed body instead of typed text; its attachment name holds "(cl)",
        // and the zip holds the crash file as well as device.txt.
        assertEquals("日志文件", parts.getBodyPart(0).getContent());
        assertTrue(parts.getBodyPart(1).getFileName(), parts.getBodyPart(1).getFileName().contains("(cl)"));
        List<String> entries = zipEntries(parts.getBodyPart(1));
        assertTrue(entries.toString(), entries.contains("logs/crash/crash.txt") && entries.contains("logs/device.txt"));
    }

    @Test
    public void externalLogTypeFallsBackToInternalWhenNotMounted() {
        restartAlra(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        LogManager manager = LogManager.create(new DefaultLogFileHolder(), new DefaultLogFileHolder(), new AltLogFileHolder());
        // With external storage unmounted, asking for type 8 leaves the manager on type 16, with
        // both the workflow log folder and the crash dir under getFilesDir().
        manager.setLogType(8, app);

        assertEquals(16, manager.type);
        assertEquals(new File(app.getFilesDir(), "logs/workflow"), manager.getWorkflowLogFiles().getLogFile());
        assertEquals(new File(app.getFilesDir(), "logs"), manager.getCrashLogDir());
    }

    @Test
    public void reportCopyKeepsSettingsAndSurvivesSerialization() throws Exception {
        AlraConfig config = new AlraConfig("to@mail.example", "reply@mail.example", "smtp.qq.com", 465,
                "from@mail.example", "secret", "report", "logs");
        config.setStoragePaths(new AlraConfig.StoragePaths("/data/logs", "/data/logs/curlog"));

        // The copy constructor takes the report version; the first two asserts below show that
        // neither it nor setReportBody changes the original.
        AlraConfig copy = new AlraConfig(config, "fb");
        copy.setReportBody("typed text");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip; every field must come back, including the nested
        // StoragePaths.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(copy);
        }
        AlraConfig read = (AlraConfig) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("logs", config.getReportBody());
        assertEquals(null, config.getReportVersion());
        assertEquals("typed text", read.getReportBody());
        assertEquals("fb", read.getReportVersion());
        assertEquals("to@mail.example", read.getRecipientAddress());
        assertEquals("from@mail.example", read.getSenderAddress());
        assertEquals("secret", read.getSenderPassword());
        assertEquals("report", read.getReportName());
        assertEquals("smtp.qq.com", read.getSmtpHost());
        assertEquals(465, read.getSmtpPort());
        assertEquals("/data/logs", read.getStoragePaths().getLogDir());
        assertEquals("/data/logs/curlog", read.getStoragePaths().getCurLogDir());
    }

    /**
     * Alra as a fresh process of this test's application would have it, with MyApplication's
     * config.
     */
    private void restartAlra(boolean crashHandler) {
        // Read before the reset, so the application's own onCreate config is reused for the new
        // init.
        AlraConfig config = Alra.getConfig();
        assertNotNull("MyApplication did not init Alra", config);
        try {
            // Alra keeps the application in a private static field; clearing it by reflection lets
            // the next init run as it would in a new process.
            Field application = Alra.class.getDeclaredField("application");
            application.setAccessible(true);
            application.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Without this, the earlier init's adapters would stay registered beside the new ones.
        Logger.clearLogAdapters();
        Alra.init(app, crashHandler, config);
    }

    private void startMailServer() {
        // Port 0 lets the OS pick a free port, read back with getPortAllocated once the server has
        // started; every accepted message's raw bytes go to mails.
        server = SMTPServer.port(0)
                .bindAddress(InetAddress.getLoopbackAddress())
                .messageHandler((context, from, to, data) -> mails.add(data))
                .build();
        server.start();
        System.setProperty(AlraConfig.SMTP_HOST_PROPERTY, InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty(AlraConfig.SMTP_PORT_PROPERTY, String.valueOf(server.getPortAllocated()));
    }

    private MimeMessage awaitMail() throws Exception {
        // Only the first mail received is parsed; any later ones are ignored.
        byte[] data = await(() -> mails.isEmpty() ? null : mails.get(0));
        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
    }

    private static List<String> zipEntries(BodyPart zip) throws Exception {
        List<String> names = new ArrayList<>();
        // getInputStream gives the attachment's decoded bytes, which are read as a zip stream.
        try (ZipInputStream in = new ZipInputStream((InputStream) zip.getInputStream())) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static String readAll(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        // listFiles gives null for a missing folder; that counts as no text.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    /**
     * Polls for about 10 s until the answer is not null (counted in real sleeps, since Robolectric
     * may fake the clock).
     */
    private static <T> T await(Callable<T> answer) throws Exception {
        for (int i = 0; i < 500; i++) {
            // An exception from the callable ends the wait at once instead of being retried.
            T value = answer.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
