package com.norlaria.hymnallite;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The favorites and search tabs, each a list that the viewer walks with before and next. */
public class ListsTest extends HymnalTestCase {

    private static MainActivity select(MainActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
        return activity;
    }

    private static void type(MainActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        Thread.sleep(800);
        idle();
    }

    @Test
    public void favoritesAreListedByNameWalkedInOrderAndCurrentOnReturn() {
        SongDAO songDAO = new SongDAO(context);
        songDAO.updateFavorite("104", true);
        songDAO.updateFavorite("102", true);
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity activity = select(controller.get(), R.id.navigation_favorites);
        ListView list = activity.findViewById(R.id.lv_songs);
        assertEquals(Arrays.asList("Alabanza en el valle", "Canto de la mañana"), songNames(list));

        shadowOf(list).performItemClick(0);
        HymnalViewerActivity viewer = startNext(activity, HymnalViewerActivity.class);
        assertEquals("Favoritos : 1", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());
        viewer.findViewById(R.id.ib_next).performClick();
        idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        HymnalViewerActivity next = startNext(viewer, HymnalViewerActivity.class);
        assertEquals("Canto de la mañana", next.getSupportActionBar().getTitle().toString());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.ib_next).getVisibility());

        next.findViewById(R.id.ib_favorite).performClick();
        idle();
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("Alabanza en el valle"), songNames(list));
    }

    @Test
    public void searchFindsTitlesThenVersesAndOpensResultsInOrder() throws InterruptedException {
        MainActivity activity = select(startMain(null).get(), R.id.navigation_search);
        ListView list = activity.findViewById(R.id.lv_songs);
        TextView info = activity.findViewById(R.id.tv_info);

        type(activity, "luz");
        assertEquals(activity.getString(R.string.common_search_in_tittle), ((com.norlaria.hymnallite.model.hymnal.Song) list.getAdapter().getItem(0)).getSeparatorName());
        assertEquals(Collections.singletonList("Luz del camino"), songNames(list));

        type(activity, "montaña alta");
        assertEquals(activity.getString(R.string.common_search_in_verses), ((com.norlaria.hymnallite.model.hymnal.Song) list.getAdapter().getItem(0)).getSeparatorName());
        assertEquals(Collections.singletonList("Gracia sin medida"), songNames(list));

        type(activity, "zzz");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(R.string.common_search_no_result), info.getText().toString());

        type(activity, "");
        assertEquals(activity.getString(R.string.common_search_info_write), info.getText().toString());

        type(activity, "de");
        assertEquals(Arrays.asList("Luz del camino", "Canto de la mañana", "Río de paz", "Coro de gozo"), songNames(list));
        shadowOf(list).performItemClick(2);
        HymnalViewerActivity viewer = startNext(activity, HymnalViewerActivity.class);
        assertEquals("Canto de la mañana", viewer.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getString(R.string.common_search_result) + " : 2", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ib_next).getVisibility());
    }
}
