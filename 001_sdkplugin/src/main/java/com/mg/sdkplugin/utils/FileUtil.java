/*
 * Small file helpers for shared external storage: one reads a whole file as trimmed UTF-8 text,
 * the other writes text over a file. Both report I/O failures by printing the stack trace instead
 * of throwing.
 */
package com.mg.sdkplugin.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // Missing paths and directories both land here, so callers cannot tell them apart from an
        // empty file.
        if (!file.isFile()) {
            return "";
        }
        try {
            // Trimming removes surrounding whitespace and newlines, so a value written with a
            // trailing newline reads back without it.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes content to path, creating its folders first.
     */
    public static void saveInfoInFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result is not checked; if the folders cannot be made, opening the stream fails
            // and the error is only printed.
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
