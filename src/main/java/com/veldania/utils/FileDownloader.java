/*
 * Downloads a URL with one HTTP GET and streams the response body into a local file. Any I/O
 * failure is printed and the file deleted, so callers get no IOException and must check the file
 * themselves.
 */
package com.veldania.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    /** Writes what url answers to outputFile; when the download fails, outputFile is deleted. */
    public static void downloadFile(String url, File outputFile) {
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.connect();
            InputStream in=null;
            // Only status 200 counts as success; any other code, even 204, takes the error branch.
            if(c.getResponseCode()==200){
                in = c.getInputStream();
            }else{
                in= c.getErrorStream();
                if (in != null) {
                    in.close();
                }
                // Thrown inside the try, so the IOException handler below catches it and deletes
                // outputFile, which was never opened here.
                throw new IOException("Unexpected HTTP response: " + c.getResponseCode());
            }  
            FileOutputStream fos = new FileOutputStream(outputFile);
            // Reads up to 1024 * 1024 = 1,048,576 bytes per call.
            final int BUFFER = 1024 * 1024;
            byte[] buffer = new byte[BUFFER];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputFile.delete();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            outputFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
        }
    }
}
