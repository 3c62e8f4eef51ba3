package com.games.gp.sdks.account;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on the calling thread: download() returns when the file is written.
 */
public class SynFileDownloader {
    private String fileName;
    private String url;
    private String dirPath;

    /**
     * @param fileName the name of the file in dirPath
     * @param url      where to get it
     * @param dirPath  the folder, which must exist
     */
    public SynFileDownloader(String fileName, String url, String dirPath) {
        this.fileName = fileName;
        this.url = url;
        this.dirPath = dirPath;
    }

    /**
     * Writes dirPath/fileName. A download that fails once the file is begun deletes it, so no
     * partial file is left.
     */
    public void download() {
        File file = new File(dirPath, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(HttpClientUtil.rewriteUrl(url)).openConnection();
            connection.setConnectTimeout(HttpClientUtil.CONNECT_TIMEOUT);
            connection.setReadTimeout(HttpClientUtil.READ_TIMEOUT);
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                }
                file.delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
