/*
 * Checks HandlerLogPrinter.FileWriteHandler's rotation by calling handleMessage straight on the
 * test thread, so no looper has to run. With 8 and 2 as the limits, each line "N111\n" is 5 bytes
 * and two lines (10 bytes) fill a file. Seven lines therefore make four files; the first (1111,
 * 2111) is gone and three remain, as the final assert expects.
 */
package io.dalvonex.alra.core.handlers.storage;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The log files' rotation: a new file once the newest reaches the size limit, and the oldest file
 * deleted once there are more than the count limit.
 */
@RunWith(RobolectricTestRunner.class)
public class LogRotationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rotatesBySizeAndDropsOldestBeyondCount() throws Exception {
        File dir = new File(folder.getRoot(), "workflow");
        HandlerLogPrinter.FileWriteHandler writer =
                new HandlerLogPrinter.FileWriteHandler(Looper.getMainLooper(), dir.getPath(), 8, 2);

        for (int i = 1; i <= 7; i++) {
            // The line goes in as the message's obj, with what set to 0.
            writer.handleMessage(Message.obtain(writer, 0, i + "111\n"));
            // file names are creation times in milliseconds
            Thread.sleep(3);
        }

        File[] files = dir.listFiles();
        // The names parse as longs, so sorting by value puts the files in creation order.
        Arrays.sort(files, Comparator.comparingLong(file -> Long.parseLong(file.getName())));
        List<String> contents = new ArrayList<>();
        for (File file : files) {
            contents.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertEquals(Arrays.asList("3111\n4111\n", "5111\n6111\n", "7111\n"), contents);
    }
}
