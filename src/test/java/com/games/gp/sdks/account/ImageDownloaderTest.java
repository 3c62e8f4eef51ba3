/*
 * Checks that ImageDownloader.isHasFile finds ad pictures already stored in the folder Sysgetter
 * gives for Constants.PATH_AD_PIC. freshStart supplies the activity, and two empty files are
 * created in that folder. One downloader is then asked about each picture by a URL whose last
 * segment is the file's name. Both lookups must succeed, so an earlier lookup must not stop a
 * later one from finding its file.
 */
package com.games.gp.sdks.account;

import static com.games.gp.sdks.UiSupport.freshStart;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.Sysgetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Test
    public void aStoredAdPictureIsFoundOnEveryLook() throws Exception {
        SDKMainActivity activity = freshStart();
        File folder = new File(Sysgetter.getPath(Constants.PATH_AD_PIC));
        folder.mkdirs();
        new File(folder, "wide_blue.png").createNewFile();
        new File(folder, "wide_green.png").createNewFile();

        // one downloader looks for each ad's picture in turn, as the gmg ads do
        ImageDownloader downloader = new ImageDownloader(activity);
        assertTrue(downloader.isHasFile("http://cdn.example/files/wide_blue.png"));
        // The second lookup uses the same downloader as the first.
        assertTrue(downloader.isHasFile("http://cdn.example/files/wide_green.png"));
    }
}
