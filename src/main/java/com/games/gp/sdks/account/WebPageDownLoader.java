/*
 * Unpacks a web page archive that is already in the web page directory into that same directory,
 * then deletes the archive. Both methods rebuild the archive path from the download URL through
 * FileUtil.getFileNameFromDownloadUrl.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Sysgetter;

import java.io.File;

public class WebPageDownLoader {
   private static void delZip(Context context, String url) {
      String dir = getWebPagePath(context);
      FileUtil.sureDirExists(dir);
      String webPageName = FileUtil.getFileNameFromDownloadUrl(url);
      String zipPath = dir + webPageName;
      File zipFile = new File(zipPath);
      if (zipFile.exists()) {
         zipFile.delete();
      }
   }

   /**
    * Returns false without changing anything when the archive is absent; otherwise it extracts the
    * archive, deletes it and returns true.
    */
   public static boolean getWebPage(Context context, String url) {
      String dir = getWebPagePath(context);
      FileUtil.sureDirExists(dir);
      String webPageName = FileUtil.getFileNameFromDownloadUrl(url);
      String zipPath = dir + webPageName;
      File zipFile = new File(zipPath);
      if (!zipFile.exists()) {
         return false;
      }
      FileUtil.Unzip(zipPath, dir);
      delZip(context, url);
      return true;
   }

   /**
    * Resolves Constants.PATH_WEB_PAGE through Sysgetter.getPath; the context is not used.
    */
   public static String getWebPagePath(Context context) {
      return Sysgetter.getPath(Constants.PATH_WEB_PAGE);
   }
}
