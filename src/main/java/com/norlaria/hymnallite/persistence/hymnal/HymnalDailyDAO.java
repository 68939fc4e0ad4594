/*
 * HymnalDailyDAO stores and reads the song of the day in the hymnal table's type column.
 * createHymnalDaily clears the dates on 'HY' rows, then writes the date text onto the chosen _id.
 * getSongHymnalDaily looks for an 'HY' row whose type equals today's local midnight as text. Both
 * methods open and close the database around their work.
 */
package com.norlaria.hymnallite.persistence.hymnal;

import android.content.Context;
import android.database.Cursor;

import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.persistence.dao.AdminDAO;

import java.util.Calendar;
import java.util.Date;

public class HymnalDailyDAO extends AdminDAO {

    public HymnalDailyDAO(Context context) {
        super(context);
    }

    public boolean createHymnalDaily(String id, Date date) {

        boolean result;

        try {
            open();
            // Clearing first leaves the chosen row as the only 'HY' row with a date, so the lookup
            // finds at most that one.
            String qryHymnalUpdate = "UPDATE hymnal SET type = NULL WHERE typeR= 'HY' AND type IS NOT NULL;";
            database.execSQL(qryHymnalUpdate);
            String qryHymnalInsert = "UPDATE hymnal SET type = ? WHERE _id = ?;";
            // The date is stored as Date.toString text. The lookup compares that text with local
            // midnight, so callers must pass a date at midnight in the same time zone. The two
            // updates run without a transaction, so if this one fails the clear has already taken
            // effect.
            database.execSQL(qryHymnalInsert, new Object[]{String.valueOf(date), String.valueOf(id)});

            result = true;

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            close();
        }

        return result;
    }

    public Song getSongHymnalDaily() {
        Song song;
        try {
            open();
            // Cutting the time down to midnight makes the text match what createHymnalDaily stored
            // for today. A change in the default time zone changes the text and stops the match.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            StringBuilder sql = new StringBuilder();
            sql
                    .append("SELECT * FROM hymnal WHERE typeR= 'HY' ")
                    .append("AND type = '").append(calendar.getTime().toString()).append("';");

            Cursor cursor = database.rawQuery(sql.toString(), null);

            // If no row matches today, the method returns null.
            if (!cursor.moveToNext()) {
                cursor.close();
                return null;
            }

            song = new Song();
            song.setId(cursor.getString(cursor.getColumnIndex("_id")));
            song.setNameEs(cursor.getString(cursor.getColumnIndex("nameEs")));
            song.setNameEn(cursor.getString(cursor.getColumnIndex("nameEn")));
            song.setEs(cursor.getString(cursor.getColumnIndex("es")));
            song.setEn(cursor.getString(cursor.getColumnIndex("en")));
            song.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
            song.setMp3(cursor.getInt(cursor.getColumnIndex("mp3")));
            song.setPdf(cursor.getInt(cursor.getColumnIndex("pdf")));
            cursor.close();
            // Setting songDay makes SongAdapter show the daily title, and the number is fixed at
            // 1.
            song.setSongDay(true);
            song.setNumber(1);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure also returns null, so callers cannot tell it apart from there being no
            // song that day; finally still closes the database.
            return null;
        } finally {
            close();
        }

        return song;
    }
}
