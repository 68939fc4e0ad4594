/*
 * Checks the first screen after a plain launch. The hymnal tab is selected and shows
 * BrowserHymnalFragment, the type spinner holds the two hymnal types, and the song list holds the
 * first type's songs in order.
 */
package com.norlaria.hymnallite;

import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.BrowserHymnalFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends HymnalTestCase {

    @Test
    public void launcherOpensTheHymnalTabWithTheShippedHymnals() {
        MainActivity activity = startMain(null).get();

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_hymnal, navigation.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.viewpager_main) instanceof BrowserHymnalFragment);

        Spinner types = activity.findViewById(R.id.s_hymnal_types);
        assertEquals(2, types.getCount());
        assertEquals("Himnario General", types.getItemAtPosition(0).toString());
        assertEquals("Coros", types.getItemAtPosition(1).toString());

        ListView songs = activity.findViewById(R.id.lv_songs);
        // The ids 101 to 105 that the other tests open are, in order, these five titles.
        assertEquals(Arrays.asList("Luz del camino", "Canto de la mañana", "Gracia sin medida",
                "Alabanza en el valle", "Río de paz"), songNames(songs));
    }
}
