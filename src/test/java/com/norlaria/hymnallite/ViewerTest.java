/*
 * Tests HymnalViewerActivity opened with a song id and a hymnal type: the lyrics HTML with the
 * stored settings, the title and position, the arrows at either end, the favorite star, and the
 * options and play choosers. openInHymnal and iconOf are shared with DownloadsTest and
 * SettingsTest.
 */
package com.norlaria.hymnallite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.norlaria.hymnallite.activity.common.CommentSystemActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.model.common.Option;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends HymnalTestCase {

    /**
     * The intent is built by hand, with no list activity behind it. "HT1" is the type whose songs
     * the arrows walk, and "Himnario General" is the name used in the subtitle.
     */
    static HymnalViewerActivity openInHymnal(String id) {
        Bundle extras = new Bundle();
        extras.putString("id", id);
        extras.putString("idHymnalType", "HT1");
        extras.putString("nameHymnalType", "Himnario General");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HymnalViewerActivity.class).putExtras(extras);
        HymnalViewerActivity viewer = Robolectric.buildActivity(HymnalViewerActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    static int iconOf(View button) {
        // Compares icons by the resource id each drawable was created from, so a state change can
        // be checked without drawing.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheLyricsWithTheStoredSettingsAndWalksTheHymnal() {
        HymnalViewerActivity viewer = openInHymnal("102");

        String html = shadowOf((WebView) viewer.findViewById(R.id.wv_view_hymnal)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("el sol nos trae un día nuevo"));
        // With untouched settings, the HTML uses font 0, 20px text, a 300px width and a 1.5 line
        // height. These match the defaults that SettingsTest reads.
        assertTrue(html.contains("url(fonts/0.ttf)"));
        assertTrue(html.contains("font-size: 20px"));
        assertTrue(html.contains("width: 300px"));
        assertTrue(html.contains("line-height: 1.5"));
        assertEquals("Canto de la mañana", viewer.getSupportActionBar().getTitle().toString());
        // Song 102 is second in the general hymnal, which gives ": 2" and a visible before arrow.
        assertEquals("Himnario General : 2", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());

        viewer.findViewById(R.id.ib_next).performClick();
        // The next viewer starts after a delay. Advancing the looper 700 ms lets that delay pass
        // before startNext looks for the new activity.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        HymnalViewerActivity next = startNext(viewer, HymnalViewerActivity.class);
        assertEquals("Gracia sin medida", next.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void beforeAndNextAreHiddenAtEitherEnd() {
        // 101 opens first in HT1, so before is hidden. 105 is last, so next is hidden.
        HymnalViewerActivity first = openInHymnal("101");
        assertEquals(View.INVISIBLE, first.findViewById(R.id.ib_before).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ib_next).getVisibility());
        HymnalViewerActivity last = openInHymnal("105");
        assertEquals(View.VISIBLE, last.findViewById(R.id.ib_before).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.ib_next).getVisibility());
    }

    @Test
    public void theStarFlipsTheStoredFavoriteBothWays() {
        HymnalViewerActivity viewer = openInHymnal("101");
        View star = viewer.findViewById(R.id.ib_favorite);
        SongDAO songDAO = new SongDAO(context);

        // Each tap flips the stored flag and also switches the toast and the star icon, all
        // checked after idling.
        star.performClick();
        idle();
        assertTrue(songDAO.getSongById("101").isFavorite());
        assertEquals(viewer.getString(R.string.common_hymnal_add_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_hymnal_favorite_active, iconOf(star));

        star.performClick();
        idle();
        assertFalse(songDAO.getSongById("101").isFavorite());
        assertEquals(viewer.getString(R.string.common_hymnal_remove_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_hymnal_favorite, iconOf(star));
    }

    @Test
    public void optionsListTheFourEntriesAndReportOpensTheCommentScreen() {
        HymnalViewerActivity viewer = openInHymnal("102");
        viewer.findViewById(R.id.iv_options).performClick();
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // There are four options. Positions 2 and 3 are the mp3 and pdf downloads, which
        // DownloadsTest picks by index.
        assertEquals(4, options.getAdapter().getCount());
        assertEquals(Option.DOWNLOAD_MP3, ((Option) options.getAdapter().getItem(2)).getType());
        assertEquals(Option.DOWNLOAD_PDF, ((Option) options.getAdapter().getItem(3)).getType());

        // Position 1 opens CommentSystemActivity. The intent carries the song's id and title, with
        // type TYPE_HYMNAL_DAY.
        shadowOf(options).performItemClick(1);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CommentSystemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("id"));
        assertEquals("Canto de la mañana", intent.getStringExtra("name"));
        assertEquals(Option.TYPE_HYMNAL_DAY, intent.getStringExtra("type"));

        // The play button opens a separate two-entry chooser. Its item 0 is the mp3 download that
        // DownloadsTest picks with choose(viewer, R.id.ib_play, 0).
        viewer.findViewById(R.id.ib_play).performClick();
        idle();
        ListView downloads = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, downloads.getAdapter().getCount());
        assertEquals(Option.DOWNLOAD_MP3, ((Option) downloads.getAdapter().getItem(0)).getType());
    }
}
