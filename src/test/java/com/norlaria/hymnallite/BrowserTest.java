/*
 * Drives the hymnal tab through MainActivity. Choosing a hymnal lists its songs, and a tap opens
 * the viewer with the right extras. A daily hymn stored for today comes first and opens alone,
 * while one stored for another day is not returned.
 */
package com.norlaria.hymnallite;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.persistence.hymnal.HymnalDailyDAO;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends HymnalTestCase {

    /**
     * Gives today's local midnight moved by the given number of days. The time is cleared before
     * the shift, so midnight(-1) is yesterday at 00:00:00.000 and midnight(0) falls on today's
     * date.
     */
    static Calendar midnight(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return calendar;
    }

    @Test
    public void choosingAHymnalListsItsSongsByNumberAndATapOpensTheViewer() {
        MainActivity activity = startMain(null).get();
        ((Spinner) activity.findViewById(R.id.s_hymnal_types)).setSelection(1);
        idle();

        ListView songs = activity.findViewById(R.id.lv_songs);
        assertEquals(Arrays.asList("Coro de gozo", "Luz del camino"), songNames(songs));
        View second = songs.getAdapter().getView(1, null, songs);
        assertEquals("Himno 2", ((TextView) second.findViewById(R.id.tv_titulo)).getText().toString());

        // With no daily hymn stored, row 1 is the hymnal's second song, whose id is 101.
        shadowOf(songs).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HymnalViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("id"));
        assertEquals("HT2", intent.getStringExtra("idHymnalType"));
        assertEquals("Coros", intent.getStringExtra("nameHymnalType"));
    }

    @Test
    public void todaysHymnStandsFirstAndOpensAloneUnderTheDailyTitle() {
        // Stored before the activity starts, so the first song load already puts it at row 0.
        new HymnalDailyDAO(context).createHymnalDaily("103", midnight(0).getTime());
        MainActivity activity = startMain(null).get();

        ListView songs = activity.findViewById(R.id.lv_songs);
        assertEquals("Gracia sin medida", songNames(songs).get(0));
        View first = songs.getAdapter().getView(0, null, songs);
        assertEquals(activity.getString(R.string.common_hymnal_daily_title),
                ((TextView) first.findViewById(R.id.tv_titulo)).getText().toString());

        shadowOf(songs).performItemClick(0);
        HymnalViewerActivity viewer = startNext(activity, HymnalViewerActivity.class);
        // The daily branch sends no hymnal id. Its one-item list hides both step buttons and makes
        // the subtitle end in " : 1".
        assertNull(viewer.getIntent().getStringExtra("idHymnalType"));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ib_next).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());
        assertEquals(activity.getString(R.string.common_hymnal_daily_title) + " : 1",
                viewer.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aHymnStoredForAnotherDayIsNotTodays() {
        HymnalDailyDAO dao = new HymnalDailyDAO(context);
        dao.createHymnalDaily("103", midnight(-1).getTime());
        // A date at yesterday's midnight is not today's, so the DAO finds no daily hymn.
        assertNull(dao.getSongHymnalDaily());
    }
}
