/*
 * Small static file and stream helpers: gzip round trips of strings, PNG bitmap saving, cache
 * deletion, and reading or writing text files. Each method works alone with no shared state.
 * `gzipCompress` and `gzipDecompress` pair up, and both use the platform default charset. Most
 * helpers catch their own errors and print or log them; the two gzip methods throw `IOException`
 * instead.
 */
package com.veldania.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

    public static byte[] gzipCompress(String data) throws IOException{
        // The initial capacity is only a sizing hint; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length());

        GZIPOutputStream gzip = new GZIPOutputStream(baos);
        gzip.write(data.getBytes());
        // Closing before reading the bytes is required: close writes the gzip trailer, and without
        // it the output cannot be decompressed.
        gzip.close();

        byte[] compressedBytes = baos.toByteArray();
        baos.close();

        return compressedBytes;
    }

    /**
     * Writes the bitmap as PNG. Failures are printed, not thrown, and the stream is closed in
     * finally either way.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            //Lets write the file
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads in 32-byte chunks until end of stream, then decodes all bytes with the platform default
     * charset. Throws IOException if the data is not gzip.
     */
    public static String gzipDecompress(byte[] data) throws IOException {

        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        // The 32 sets the inflater's input buffer size, matching the read chunk below.
        GZIPInputStream gzip = new GZIPInputStream(bais, 32);

        ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();

        int numBytesRead;
        byte[] rawBuffer = new byte[32];

        while ((numBytesRead = gzip.read(rawBuffer)) != -1) {
            stringBuffer.write(rawBuffer, 0, numBytesRead);
        }

        gzip.close();
        bais.close();

        return stringBuffer.toString();
    }


    /**
     * Returns true only when the file existed in the app cache directory and its deletion
     * succeeded. A missing file gives false.
     */
    public static boolean deleteCacheFile(Context context, String name) {

        try {
            File file = new File(context.getCacheDir(), name);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return false;
    }

    /**
     * Returns the file's text or the sentinel "nofile" when the file is missing or cannot be read.
     */
    public static String readFileText(String filePath, String fileName) {

        File file = new File(filePath, fileName);

        if (file.exists()) {

            try {
                FileInputStream fIn = new FileInputStream(file);

                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String s = null;
                // `readLine` strips line terminators, so lines are joined with nothing between
                // them. For example, "a\nb" becomes "ab".
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }

                fIn.close();
                return sb.toString();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "nofile";
            } catch (IOException e) {
                e.printStackTrace();
                return "nofile";
            }
        } else {
            return "nofile";
        }
    }

    /**
     * Reads one byte at a time until end of stream and then closes it. On an `IOException`, the
     * bytes read so far are returned as text.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {

            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        return bo.toString();
    }

    public static void appendLine(String text, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // `mkdir` creates only the last directory level, so a missing parent leaves the directory
        // uncreated.
        if (!dir.exists()) {
            LogUtils.logDebug("is directory created: " + dir.mkdir());
        }

        File logFile = new File(dirPath, fileName);
        // The existing file is removed first, so after this call the file holds only this text
        // followed by a newline.
        if (logFile.exists()) {
            LogUtils.logDebug("is file deleted: " + logFile.delete());
        }

        if (!logFile.exists()) {
            try {
                LogUtils.logDebug("is file created: " + logFile.createNewFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            FileWriter fileWriter = new FileWriter(logFile, true);
            BufferedWriter buf = new BufferedWriter(fileWriter);
            buf.write(text);
            buf.newLine();
            buf.close();
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
