package com.norlaria.hymnallite.dependencies.aqliteassethelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The asset helper, with an upgrade that replaces the stored database by the asset copy: when the
 * stored version is below the new one, the old database goes to onPreUpgrade, the asset copy
 * replaces it, and the new database goes to onUpgrade.
 */
public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    private final String path;
    private final int newVersion;

    public SQLiteAssetHelper(Context context, String name, String storageDirectory,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, storageDirectory, factory, version);
        this.path = storageDirectory + "/" + name;
        this.newVersion = version;
        // A stored version below this one is replaced by the asset copy.
        setForcedUpgrade(version);
    }

    /**
     * Receives the old database before the asset copy replaces it.
     */
    public void onPreUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        int oldVersion = 0;
        if (new File(path).exists()) {
            SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            oldVersion = old.getVersion();
            if (oldVersion != 0 && oldVersion < newVersion) {
                onPreUpgrade(old, oldVersion, newVersion);
            }
            old.close();
        }
        SQLiteDatabase db = super.getWritableDatabase();
        if (oldVersion != 0 && oldVersion < newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
        return db;
    }
}
