// Stand-in for the Baidu AR SDK's FileUtils (outside SDK).
package com.baidu.ar.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static boolean deleteFileIfExist(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String readFileText(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
