/*
 * Tests the favorites and search tabs of MainActivity, and the viewer that opens from their rows.
 * Favorites are seeded through SongDAO before launch. Search is driven by typing into et_search
 * and then waiting before the looper is drained. Tapping a row starts HymnalViewerActivity, whose
 * subtitle gives the list's label and the row's place in it. Each tap on next starts another
 * viewer, which startNext picks up.
 */
package com.norlaria.hymnallite;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The favorites and search tabs, each a list that the viewer walks with before and next. */
public class ListsTest extends HymnalTestCase {

    /**
     * Sleeps 800 ms of real time before idling, so a search that waits for typing to stop has come
     * due. Every search step in these tests goes through this wait.
     */
    private static void type(MainActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        Thread.sleep(800);
        idle();
    }

    @Test
    public void favoritesAreListedByNameWalkedInOrderAndCurrentOnReturn() {
        SongDAO songDAO = new SongDAO(context);
        // Stored in the order 104 then 102, yet listed by name: "Alabanza en el valle" comes
        // before "Canto de la mañana".
        songDAO.updateFavorite("104", true);
        songDAO.updateFavorite("102", true);
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity activity = controller.get();
        select(activity, R.id.navigation_favorites);
        ListView list = activity.findViewById(R.id.lv_songs);
        assertEquals(Arrays.asList("Alabanza en el valle", "Canto de la mañana"), songNames(list));

        shadowOf(list).performItemClick(0);
        HymnalViewerActivity viewer = startNext(activity, HymnalViewerActivity.class);
        // "Favoritos : 1" is the list label plus the 1-based position of the tapped row.
        assertEquals("Favoritos : 1", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());
        viewer.findViewById(R.id.ib_next).performClick();
        idle();
        // Advancing the looper 700 ms lets the delayed start of the next viewer run before
        // startNext looks for it.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        HymnalViewerActivity next = startNext(viewer, HymnalViewerActivity.class);
        assertEquals("Canto de la mañana", next.getSupportActionBar().getTitle().toString());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.ib_next).getVisibility());

        // Unstarring in the second viewer must show in the favorites list after MainActivity
        // pauses and resumes.
        next.findViewById(R.id.ib_favorite).performClick();
        idle();
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("Alabanza en el valle"), songNames(list));
    }

    @Test
    public void searchFindsTitlesThenVersesAndOpensResultsInOrder() throws InterruptedException {
        MainActivity activity = startMain(null).get();
        select(activity, R.id.navigation_search);
        ListView list = activity.findViewById(R.id.lv_songs);
        TextView info = activity.findViewById(R.id.tv_info);

        type(activity, "luz");
        // Row 0 is a separator Song labelling title matches. songNames skips it.
        assertEquals(activity.getString(R.string.common_search_in_tittle), ((Song) list.getAdapter().getItem(0)).getSeparatorName());
        assertEquals(Collections.singletonList("Luz del camino"), songNames(list));

        // No title contains "montaña alta", so the match comes from the verses, under the verses
        // separator.
        type(activity, "montaña alta");
        assertEquals(activity.getString(R.string.common_search_in_verses), ((Song) list.getAdapter().getItem(0)).getSeparatorName());
        assertEquals(Collections.singletonList("Gracia sin medida"), songNames(list));

        // Clearing and retyping "luz" must give the title result again, not the verse list left
        // from the previous query.
        type(activity, "");
        type(activity, "luz");
        assertEquals(Collections.singletonList("Luz del camino"), songNames(list));

        // With no match, the info view shows the no-result text. After clearing, it shows the
        // prompt to type.
        type(activity, "zzz");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(R.string.common_search_no_result), info.getText().toString());

        type(activity, "");
        assertEquals(activity.getString(R.string.common_search_info_write), info.getText().toString());

        type(activity, "de");
        assertEquals(Arrays.asList("Luz del camino", "Canto de la mañana", "Río de paz", "Coro de gozo"), songNames(list));
        // Tapping the final adapter row is expected to start no activity.
        shadowOf(list).performItemClick(list.getCount() - 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Adapter position 2 is "Canto de la mañana": the separator is at 0 and "Luz del camino"
        // is at 1. The subtitle's ": 2" counts results only, so separators are left out.
        shadowOf(list).performItemClick(2);
        HymnalViewerActivity viewer = startNext(activity, HymnalViewerActivity.class);
        assertEquals("Canto de la mañana", viewer.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getString(R.string.common_search_result) + " : 2", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ib_next).getVisibility());
    }

    @Test
    public void aSearchTypedJustBeforeLeavingTheTabDoesNotRun() throws InterruptedException {
        MainActivity activity = startMain(null).get();
        select(activity, R.id.navigation_search);
        ((EditText) activity.findViewById(R.id.et_search)).setText("zzz");
        select(activity, R.id.navigation_favorites);
        Thread.sleep(800);
        idle();
        assertEquals(Collections.emptyList(), songNames(activity.findViewById(R.id.lv_songs)));
    }
}
