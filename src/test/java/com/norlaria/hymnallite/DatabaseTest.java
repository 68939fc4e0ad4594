/*
 * Checks two start-up paths that go through stored data. The first test seeds a daily hymn, then
 * launches MainActivity with an idDaily extra. It follows the viewer that MainActivity starts,
 * then reads the hymnal list again after a resume. The second test edits the copied database file
 * directly and lowers its version, so the next SongDAO read has to bring the shipped data back
 * while keeping the user's flags.
 */
package com.norlaria.hymnallite;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.persistence.hymnal.HymnalDailyDAO;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The daily hymn from a notification, and the database copied from the assets and upgraded. */
public class DatabaseTest extends HymnalTestCase {

    @Test
    public void aNotificationStoresTodaysHymnAndOpensItAlone() {
        // A different hymn, 103, is stored as the daily one first, so the final DAO check shows
        // that the extra's id replaced it.
        new HymnalDailyDAO(context).createHymnalDaily("103", BrowserTest.midnight(0).getTime());
        Bundle extras = new Bundle();
        extras.putString("idDaily", "105");
        ActivityController<MainActivity> controller = startMain(extras);

        // startNext fails unless the activity MainActivity started last is the viewer, so this
        // also checks that the extra alone opened it.
        HymnalViewerActivity viewer = startNext(controller.get(), HymnalViewerActivity.class);
        assertEquals("Río de paz", viewer.getSupportActionBar().getTitle().toString());
        // The subtitle's ": 1" and the two hidden arrows show that the daily hymn is viewed as a
        // one-item list with nothing before or after it.
        assertEquals(viewer.getString(R.string.common_hymnal_daily_title) + " : 1", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ib_before).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.ib_next).getVisibility());
        // A fresh DAO reads storage, so this checks that 105 was persisted and not only shown.
        assertEquals("105", new HymnalDailyDAO(context).getSongHymnalDaily().getId());

        controller.pause().resume();
        idle();
        ListView songs = controller.get().findViewById(R.id.lv_songs);
        // After the resume, the daily hymn 105 is expected at row 0 with its song-of-the-day flag
        // set. The earlier daily hymn 103, "Gracia sin medida", must still appear exactly once.
        Song first = (Song) songs.getAdapter().getItem(0);
        assertEquals("105", first.getId());
        assertTrue(first.isSongDay());
        assertEquals(1, Collections.frequency(songNames(songs), "Gracia sin medida"));
    }

    @Test
    public void anOlderDatabaseIsReplacedKeepingFavoritesAndDownloads() {
        File file = new File(context.getExternalFilesDir(null), "hymnal.db");
        SongDAO songDAO = new SongDAO(context);
        // The first lookup is expected to copy the shipped database to this path, which the file
        // check then confirms.
        songDAO.getSongById("101");
        assertTrue(file.exists());

        // The file is opened with the plain SQLite API so that these edits bypass SongDAO.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(5, old.getVersion());
        // Rows 101, 102 and 104 get user flags that must survive the upgrade. Row 105 gets a
        // changed title that must be overwritten, and row 999 is absent from the shipped data, so
        // it must disappear.
        old.execSQL("UPDATE hymnal SET favorite = 1 WHERE _id = '101'");
        old.execSQL("UPDATE hymnal SET mp3 = 2 WHERE _id = '102'");
        old.execSQL("UPDATE hymnal SET pdf = 2 WHERE _id = '104'");
        old.execSQL("UPDATE hymnal SET nameEs = 'Nombre viejo' WHERE _id = '105'");
        old.execSQL("INSERT INTO hymnal (_id, nameEs, typeR) VALUES ('999', 'Solo en la vieja', 'HY')");
        // Version 4 is below the shipped 5, so the file looks outdated. It is closed before the
        // DAO opens it again.
        old.setVersion(4);
        old.close();

        assertTrue(songDAO.getSongById("101").isFavorite());
        assertEquals(2, songDAO.getSongById("102").getMp3());
        assertEquals(2, songDAO.getSongById("104").getPdf());
        assertEquals("Río de paz", songDAO.getSongById("105").getName());
        assertNull(songDAO.getSongById("999"));
        assertFalse(songDAO.getSongById("103").isFavorite());
    }
}
