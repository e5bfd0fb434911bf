/*
 * Writes a single file or a whole directory tree into one zip archive at the path given to the
 * constructor. compress opens the archive, and addEntry recurses through directories. Each regular
 * file becomes an entry named by its path relative to the parent of the source. Directories get no
 * entries of their own, so empty directories leave nothing in the archive. Any I/O failure
 * surfaces as a RuntimeException.
 */
package io.dalvonex.alra.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    private File zipFile;

    public ZipCompressor(String pathName) {
        zipFile = new File(pathName);
    }

    /**
     * Both branches print the entry path to standard output before adding it.
     */
    private void addEntry(File source, ZipOutputStream zout, String baseDir) {
        if (source.isDirectory()) {
            System.out.println("压缩：" + baseDir + source.getName());

            addDirectory(source, zout, baseDir);
        } else {
            System.out.println("压缩：" + baseDir + source.getName());
            addFile(source, zout, baseDir);
        }
    }

    private void addDirectory(File source, ZipOutputStream zout, String baseDir) {
        if (!source.exists()) {
            return;
        }
        File[] files = source.listFiles();
        // A directory that cannot be listed is skipped like a missing one.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // Compressing /data/logs that holds crash/123 passes baseDir "logs/" and then
            // "logs/crash/", which gives the file entry "logs/crash/123".
            addEntry(files[i], zout, baseDir + source.getName() + "/");
        }
    }

    private void addFile(File source, ZipOutputStream zout, String baseDir) {
        if (!source.exists()) {
            return;
        }
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
                    source));
            try {
                // Copies the file into the entry in reads of up to 8192 bytes. The entry is left
                // open for the next putNextEntry or close to finish.
                ZipEntry entry = new ZipEntry(baseDir + source.getName());
                zout.putNextEntry(entry);
                int count;
                byte data[] = new byte[8192];
                while ((count = bis.read(data, 0, 8192)) != -1) {
                    zout.write(data, 0, count);
                }
            } finally {
                bis.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 压缩文件（夹）
     *
     * @param sourcePath 压缩的文件或路径
     * @param level      the zip compression level
     */
    public void compress(String sourcePath, int level) {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            // A missing source throws before the archive file is opened, so an existing archive
            // stays untouched.
            throw new RuntimeException(sourcePath + "不存在！");
        } else {
            try {
                // 文件输出流
                FileOutputStream fos = new FileOutputStream(zipFile);
                CheckedOutputStream cos = new CheckedOutputStream(fos,
                        new CRC32());
                ZipOutputStream zout = new ZipOutputStream(cos);
                // level goes to ZipOutputStream.setLevel, which takes Deflater levels 0 to 9, or
                // -1 for the default.
                zout.setLevel(level);
                String rootDir = "";
                try {
                    addEntry(sourceFile, zout, rootDir);
                } finally {
                    // Closing the zip stream writes the central directory and closes the file
                    // stream beneath it, after a failed entry too.
                    zout.close();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
