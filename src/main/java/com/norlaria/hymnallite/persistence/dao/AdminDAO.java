/*
 * AdminDAO opens the hymnal.db database (version 5) through SQLiteAssetHelper, storing it in the
 * app's external files directory, and is the base class for the hymnal DAOs. When the version
 * changes, onPreUpgrade reads the user's song data through SongDAO into the songs field, and
 * onUpgrade writes each of those songs back. Subclasses call open(), work on the database field,
 * then call close().
 */
package com.norlaria.hymnallite.persistence.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlaria.hymnallite.dependencies.aqliteassethelper.SQLiteAssetHelper;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;

import java.util.List;

public class AdminDAO extends SQLiteAssetHelper {

    /**
     * Changing this number starts the pre-upgrade read and the upgrade write-back of user song
     * data.
     */
    private static int VERSION = 5;
    private Context context;
    private List<Song> songs = null;
    private SongDAO songDAO;

    protected SQLiteDatabase database;

    public AdminDAO(Context context) {
        // getExternalFilesDir(null) can return null when shared storage is unavailable, and then
        // this constructor throws.
        super(context, "hymnal.db", context.getExternalFilesDir(null).getAbsolutePath(), null, VERSION);
        this.context = context;
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Songs read here are kept on this instance for onUpgrade, so both hooks must run on the
        // same helper, with this one first. A failure is only logged and leaves songs null.
        try {
            songDAO = new SongDAO(context);
            this.songs = songDAO.getSongsUser(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // When nothing was saved, or the list is empty, no restore is done; an exception stops
            // the loop at the failing song.
            if (songs != null && songs.size() > 0) {
                for (Song song : songs) {
                    songDAO.updateSongUser(db, song);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void open() {
        // Sets the shared database field that subclasses use; each caller pairs this with close()
        // in a finally block.
        this.database = getWritableDatabase();
    }

}
