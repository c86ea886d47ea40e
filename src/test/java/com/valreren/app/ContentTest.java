/*
 * Drives Tech Summit on the simulated device into three home sections by list position. Each
 * section is checked through the screen text, its views and the intents the device records as
 * opened. A document opens in an outside viewer and opens again offline with no warning, and a
 * document with no viewer gets a dialog instead. Sponsors are grouped under tag headers and become
 * favourites by star or by selection. A video with no thumbnail shows a frame taken from the file,
 * with the DeviceMedia shadow in effect for the whole class.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.stubs.device.Device;
import com.valreren.stubs.device.DeviceMedia;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Documents, sponsors and videos of Tech Summit, opened from its home. */
@Config(shadows = DeviceMedia.class)
public class ContentTest extends DeviceTest {

    /**
     * Unlike openTechSummit, it does not assert that home opened. The position counts the home
     * list, where 5 is Documents, 6 Sponsors and 8 Videos.
     */
    private void openSection(int position) throws Exception {
        device = new Device().start();
        device.run("item current_apps 0");
        device.run("tap download");
        device.run("item sections " + position);
    }

    private ListView list() {
        return device.activity().findViewById(R.id.list);
    }

    @Test
    public void documentIsDownloadedOnceAndOpenedInAViewer() throws Exception {
        openSection(5);
        assertEquals(0xffe67e22, ((ColorDrawable) list().getChildAt(0).findViewById(R.id.color).getBackground()).getColor());
        device.run("item list 0");
        assertEquals(1, device.opened.size());
        assertEquals("application/pdf", device.opened.get(0).getType());
        // Stored: opened again with no connection, without a download.
        device.run("offline");
        device.run("item list 0");
        assertEquals(2, device.opened.size());
        // The offline open raises no error dialog.
        assertFalse(device.screen().contains("dialog:"));
    }

    @Test
    public void documentWithNoViewerOnTheDeviceIsWarnedAbout() throws Exception {
        openSection(5);
        device.run("item list 2");
        String screen = device.screen();
        // Row 2 is the epub. Its file name appears in the warning and nothing is opened.
        assertTrue(screen, screen.contains("dialog:") && screen.contains("can open speaker_handbook.epub"));
        assertTrue(device.opened.isEmpty());
    }

    @Test
    public void sponsorsUnderTheirTagsBecomeFavouritesByStarAndSelection() throws Exception {
        openSection(6);
        String screen = device.screen();
        assertTrue(screen, screen.matches("(?s).*Gold sponsors.*Acme Cloud.*Globex Capital.*Silver sponsors.*Initech.*"));
        FavouriteManager favourites = ValrerenContext.getInstance().getFavouriteManager();
        device.run("tap favouriteButtonArea");
        assertTrue(favourites.isFavourite("sponsor", "so1"));
        // Tag headers take rows too, so in the order Gold, Acme, Globex, Silver, Initech, rows 2
        // and 4 are Globex Capital and Initech, which the test expects as so2 and so3.
        device.run("longpress list 2");
        device.run("longpress list 4");
        device.run("menu Add to favourites");
        assertTrue(favourites.isFavourite("sponsor", "so2") && favourites.isFavourite("sponsor", "so3"));
    }

    @Test
    public void videosShowAFrameWithoutThumbnailAndPlayInAPlayer() throws Exception {
        openSection(8);
        String screen = device.screen();
        assertTrue(screen, screen.contains("Keynote highlights") && screen.contains("Workshop recap"));
        ImageView frame = list().getChildAt(1).findViewById(R.id.image);
        String url = "http://127.0.0.1:" + device.server().port() + "/files/videos/workshop.mp4";
        // The list image must be the same bitmap that the image cache holds under the video's own
        // URL, the frame taken from the file.
        assertEquals(ValrerenContext.getInstance().getImageCache().get(url), ((BitmapDrawable) frame.getDrawable()).getBitmap());
        device.run("item list 1");
        assertEquals(1, device.opened.size());
        assertEquals(url, device.opened.get(0).getDataString());
    }
}
