/*
 * Tests the mp3 and pdf downloads against the local HTTP server from ServerTestCase. serve writes
 * bytes under the server's root, and stored gives the path where the app is expected to save a
 * download. The mp3 test walks the gates in order: storage permission, then the rewarded-video
 * prompt, then the download. The other tests preset MainActivity.rewardedVideo and the permission
 * to skip both gates. Each download is checked twice: the saved bytes must match the served ones,
 * and the song's mp3 or pdf value read through SongDAO moves from 1 to 2.
 */
package com.norlaria.hymnallite;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends ServerTestCase {
    /**
     * Only byte equality matters: each constant is compared with the file after its trip through
     * the server and the app's storage.
     */
    private static final byte[] MP3 = "ID3 canto de la mañana".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PDF = "%PDF-1.4 alabanza en el valle".getBytes(StandardCharsets.UTF_8);

    @Before
    public void playAnyFile() {
        // Robolectric's MediaPlayer shadow needs media info for each data source. This gives any
        // source a 1000 ms duration and no preparation delay, so the stored file can be played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private File serve(String path, byte[] bytes) throws IOException {
        // The path is relative to the server root, so it mirrors the URL path the app requests.
        File file = new File(files.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File stored(String path) {
        // mp3 files are checked without an extension and pdf files with ".pdf".
        return new File(Environment.getExternalStorageDirectory(), "LLDMHB/" + path);
    }

    private void grantStorage() {
        // The grant only changes what permission checks return. Callers must still deliver
        // onRequestPermissionsResult themselves.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void choose(HymnalViewerActivity viewer, int buttonId, int item) {
        viewer.findViewById(buttonId).performClick();
        idle();
        // The latest dialog is the chooser the button just opened. The item index follows its
        // adapter order: 0 picks mp3 on the play chooser, and 3 picks pdf in the options.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(item);
        idle();
    }

    private static String info(HymnalViewerActivity viewer) {
        TextView info = viewer.findViewById(R.id.tv_info);
        // An empty string stands for hidden info text, so callers can assert "" for no message
        // whatever text the view holds.
        return info.getVisibility() == View.VISIBLE ? info.getText().toString() : "";
    }

    @Test
    public void mp3WaitsForPermissionAndVideoThenDownloadsAndPlays() throws IOException {
        serve("assets/static/lldm/mp3/102.mp3", MP3);
        HymnalViewerActivity viewer = ViewerTest.openInHymnal("102");

        choose(viewer, R.id.ib_play, 0);
        assertFalse(stored("mp3/102").exists());
        ShadowActivity.PermissionsRequest asked = shadowOf(viewer).getLastRequestedPermission();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial is delivered first. assertSame shows that the viewer makes no new permission
        // request after it.
        viewer.onRequestPermissionsResult(786, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(viewer).getLastRequestedPermission());

        grantStorage();
        // Once the grant arrives, the video prompt appears. Accepting it alone still downloads
        // nothing.
        viewer.onRequestPermissionsResult(786, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        AlertDialog video = (AlertDialog) ShadowDialog.getLatestDialog();
        video.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(stored("mp3/102").exists());

        // The reward callback followed by the close is what this test expects to set rewardedVideo
        // and trigger the download.
        viewer.onRewarded(null);
        viewer.onRewardedVideoAdClosed();
        idle();
        assertTrue(MainActivity.rewardedVideo);
        assertArrayEquals(MP3, Files.readAllBytes(stored("mp3/102").toPath()));
        assertEquals(2, new SongDAO(context).getSongById("102").getMp3());
        View play = viewer.findViewById(R.id.ib_play);
        assertEquals(R.drawable.ic_hymnal_player_play, ViewerTest.iconOf(play));

        // Each tap on play is expected to swap between the plain and the pressed play icon.
        play.performClick();
        assertEquals(R.drawable.ic_hymnal_player_play_press, ViewerTest.iconOf(play));
        play.performClick();
        assertEquals(R.drawable.ic_hymnal_player_play, ViewerTest.iconOf(play));
    }

    @Test
    public void anMp3TheServerLacksShowsTheErrorPanelAndStoresNothing() {
        // With the reward flag and the permission preset, the first choice goes straight to the
        // request. The server folder is empty, so the request fails.
        MainActivity.rewardedVideo = true;
        grantStorage();
        HymnalViewerActivity viewer = ViewerTest.openInHymnal("102");

        choose(viewer, R.id.ib_play, 0);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_content_error).getVisibility());
        assertFalse(stored("mp3/102").exists());
        // The mp3 value stays at 1, the same as before the failed attempt.
        assertEquals(1, new SongDAO(context).getSongById("102").getMp3());
    }

    @Test
    public void aPdfIsStreamedFromTheServerOrToldMissing() throws IOException {
        // No pdf is served yet, so the viewer is expected to show the pdf error text in the info
        // view.
        HymnalViewerActivity missing = ViewerTest.openInHymnal("104");
        assertEquals(missing.getString(R.string.common_hymnal_error_pdf), info(missing));

        serve("assets/static/lldm/chorus/104.pdf", PDF);
        HymnalViewerActivity streamed = ViewerTest.openInHymnal("104");
        assertEquals("", info(streamed));
        assertEquals(View.VISIBLE, streamed.findViewById(R.id.pdf_view).getVisibility());
    }

    @Test
    public void aDownloadedPdfIsStoredAndOpenedFromTheLocalFile() throws IOException {
        MainActivity.rewardedVideo = true;
        grantStorage();
        File served = serve("assets/static/lldm/chorus/104.pdf", PDF);
        HymnalViewerActivity viewer = ViewerTest.openInHymnal("104");

        // Options item 3 is the pdf download; ViewerTest checks that order.
        choose(viewer, R.id.iv_options, 3);
        assertArrayEquals(PDF, Files.readAllBytes(stored("pdf/104.pdf").toPath()));
        assertEquals(2, new SongDAO(context).getSongById("104").getPdf());

        // With the served file deleted, a new viewer that shows no error proves it read the stored
        // copy.
        served.delete();
        assertEquals("", info(ViewerTest.openInHymnal("104")));
    }
}
