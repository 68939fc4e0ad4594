/*
 * Reads and writes song rows of a single `hymnal` SQLite table, where `typeR = 'HY'` marks a song
 * and `typeR = 'JT'` marks a numbering row that maps a language code (`en`) to a song id (`es`)
 * and a display `number`. Each query copies cursor columns into `Song` objects one row at a time.
 * Most methods call `open()` first and `close()` in `finally`, so each call stands alone.
 * `getSongsUser` and `updateSongUser` instead use a database the caller passes in and leave its
 * lifetime to the caller. Failures are printed and returned as `null` or `false` rather than
 * thrown.
 */
package com.norlaria.hymnallite.persistence.hymnal;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.persistence.dao.AdminDAO;

import java.util.ArrayList;
import java.util.List;

public class SongDAO extends AdminDAO{
    /**
     * Both constructors set this field.
     */
    Context context;
    /**
     * Set only by the `Activity` constructor, and `search` reads string resources through it.
     */
    Activity activity;


    public SongDAO(Context context) {
        super(context);
        this.context = context;
    }

    public SongDAO(Activity activity) {
        super(activity);
        // The activity also serves as the context, so both fields point to the same object.
        this.context = this.activity = activity;
    }

    /**
     * The inner join drops any song that has no 'JT' row for `language_to`, and each result's
     * number comes from that 'JT' row, not from the song. An empty result gives an empty list,
     * while any exception gives `null`.
     */
    public List<Song> getSongs(final String language_to) {
        List<Song> songs = null;
        try {
            open();
            // Songs joined with their 'JT' numbering rows for the given language, ordered by that number
            String queue = "SELECT HT.number AS numberHT, HY.* " +
                    "    FROM (SELECT es, en, number FROM hymnal WHERE typeR = 'JT' AND en = ? ) AS HT " +
                    "    INNER JOIN (" +
                    "           SELECT _id, nameEs, nameEn, es, en, favorite,mp3,pdf  FROM hymnal WHERE typeR = 'HY' " +
                    "    ) AS HY ON HT.es = HY._id ORDER BY numberHT";
            // The language is bound as a parameter, so `String.valueOf` turns a null argument into
            // the text "null" rather than a SQL NULL.
            Cursor cursor = database.rawQuery(queue, new String[]{String.valueOf(language_to)});
            songs = new ArrayList<>();
            while (cursor!=null && cursor.moveToNext()){
                Song song = new Song();
                song.setId(cursor.getString(cursor.getColumnIndex("_id")));
                // `numberHT` is the alias from the outer SELECT. The song's own `es` and `en` come
                // from `HY.*`, because the HT subquery exposes only `number`.
                song.setNumber(cursor.getInt(cursor.getColumnIndex("numberHT")));
                song.setNameEs(cursor.getString(cursor.getColumnIndex("nameEs")));
                song.setNameEn(cursor.getString(cursor.getColumnIndex("nameEn")));
                song.setEs(cursor.getString(cursor.getColumnIndex("es")));
                song.setEn(cursor.getString(cursor.getColumnIndex("en")));
                // The column is stored as an integer, and only 1 counts as favorite.
                song.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
                song.setMp3(cursor.getInt(cursor.getColumnIndex("mp3")));
                song.setPdf(cursor.getInt(cursor.getColumnIndex("pdf")));
                songs.add(song);
            }
            cursor.close();
            return songs;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            close();
        }
    }

    /**
     * Favorites are sorted by Spanish name and numbered by their position rather than by a hymnal
     * number. For example, three favorites come back numbered 1, 2 and 3.
     */
    public List<Song> getSongsFavorites(){
        List<Song> songs = null;
        try {
            open();
            String queue = "SELECT _id, nameEs, nameEn, es, en, favorite,mp3,pdf  FROM hymnal WHERE typeR = 'HY' AND favorite = 1 ORDER BY nameEs";
            Cursor cursor = database.rawQuery(queue, null);
            songs = new ArrayList<>();
            int number = 1;
            while (cursor!=null && cursor.moveToNext()){
                Song song = new Song();
                song.setId(cursor.getString(cursor.getColumnIndex("_id")));
                song.setNumber(number);
                song.setNameEs(cursor.getString(cursor.getColumnIndex("nameEs")));
                song.setNameEn(cursor.getString(cursor.getColumnIndex("nameEn")));
                song.setEs(cursor.getString(cursor.getColumnIndex("es")));
                song.setEn(cursor.getString(cursor.getColumnIndex("en")));
                song.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
                song.setMp3(cursor.getInt(cursor.getColumnIndex("mp3")));
                song.setPdf(cursor.getInt(cursor.getColumnIndex("pdf")));
                number++;
                songs.add(song);
            }
            cursor.close();
            return songs;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            close();
        }
    }

    /**
     * Reads only the id and the three user-state columns, leaving names, verses and number unset.
     * It does not open or close the database, so the caller must pass one that is already open.
     */
    public List<Song> getSongsUser(SQLiteDatabase database){
        List<Song> songs = null;
        try {
            songs = new ArrayList<>();
            String queue = "SELECT _id,favorite,mp3,pdf  FROM hymnal WHERE typeR = 'HY' AND favorite = 1 OR mp3 = 2 OR pdf = 2";
            Cursor cursor = database.rawQuery(queue, null);
            while (cursor!=null && cursor.moveToNext()){
                Song song = new Song();
                song.setId(cursor.getString(cursor.getColumnIndex("_id")));
                song.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
                song.setMp3(cursor.getInt(cursor.getColumnIndex("mp3")));
                song.setPdf(cursor.getInt(cursor.getColumnIndex("pdf")));
                songs.add(song);
            }
            cursor.close();
            return songs;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each flag is written only when set, so this can raise a row's `favorite` to 1 or its
     * `mp3`/`pdf` to 2 but never clears them. The caller owns the open database. The result is
     * `true` unless an `execSQL` throws.
     */
    public boolean updateSongUser(SQLiteDatabase database,Song song){
        try{
            if(song.isFavorite()){
                String queryBody = "UPDATE hymnal SET favorite = 1 WHERE _id = ?;";
                database.execSQL(queryBody, new Object[]{song.getId()});
            }
            if(song.getMp3()==Song.FILE_DOWNLOADED){
                String queryBody = "UPDATE hymnal SET mp3 = 2 WHERE _id = ?;";
                database.execSQL(queryBody, new Object[]{song.getId()});
            }
            if(song.getPdf()==Song.FILE_DOWNLOADED){
                String queryBody = "UPDATE hymnal SET pdf = 2 WHERE _id = ?;";
                database.execSQL(queryBody, new Object[]{song.getId()});
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks the song up without a language, so the returned song's number is left unset.
     */
    public Song getSongById(String id){
        return this.getSongById(id,null);
    }

    /**
     * With a language, the song is returned only if some row whose `en` equals `language_from` has
     * `es` pointing at this id. That row's `number` becomes the song number. If no such row
     * exists, the result is `null` even when the song row exists.
     */
    public Song getSongById(String id, String language_from){
        Song song;
        try {
            open();
            String queue;
            String[] args;
            if(language_from==null){
                queue = "SELECT * FROM hymnal WHERE _id = ?;";
                args = new String[]{id};
            }else{
                queue = "SELECT H.*, JT.number AS htNumber FROM (SELECT * FROM hymnal WHERE _id = ?) AS H INNER JOIN " +
                        "(SELECT * FROM hymnal WHERE en = ?) AS JT ON JT.es = H._id";
                args = new String[]{id, language_from};
            }
            Cursor cursor = database.rawQuery(queue, args);
            // Only the first matching row is read, and no rows means `null`.
            if(cursor.moveToNext()){
                song = new Song();
                song.setId(cursor.getString(cursor.getColumnIndex("_id")));
                song.setNameEs(cursor.getString(cursor.getColumnIndex("nameEs")));
                song.setNameEn(cursor.getString(cursor.getColumnIndex("nameEn")));
                song.setEs(cursor.getString(cursor.getColumnIndex("es")));
                song.setEn(cursor.getString(cursor.getColumnIndex("en")));
                song.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
                song.setMp3(cursor.getInt(cursor.getColumnIndex("mp3")));
                song.setPdf(cursor.getInt(cursor.getColumnIndex("pdf")));
                if(language_from!=null){
                    song.setNumber(cursor.getInt(cursor.getColumnIndex("htNumber")));
                }
                cursor.close();
            }else{
                cursor.close();
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            close();
        }
        // Reached only on the success path, because the no-row and exception branches return
        // earlier.
        return song;
    }

    public boolean updateFavorite(String id, boolean favorite){
        try {
            open();
            // The flag becomes the literal 1 or 0 in the SQL, and only the id is bound.
            String queue = "UPDATE hymnal SET favorite = "+((favorite)?1:0)+" WHERE _id = ?;";
            database.execSQL(queue, new Object[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            close();
        }
        return true;
    }

    /**
     * `status` is written as given, with no range check here. The result turns true only after
     * `execSQL` returns without throwing.
     */
    public boolean updateMp3Status(String id, int status){
        boolean isCorrect = false;
        try {
            open();
            String queue = "UPDATE hymnal SET mp3 = "+status+" WHERE _id = ?;";
            database.execSQL(queue, new Object[]{id});
            isCorrect = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            close();
        }
        return isCorrect;
    }

    /**
     * Same pattern as `updateMp3Status`, applied to the `pdf` column.
     */
    public boolean updatePdfStatus(String id, int status){
        boolean isCorrect = false;
        try {
            open();
            String queue = "UPDATE hymnal SET pdf = "+status+" WHERE _id = ?;";
            database.execSQL(queue, new Object[]{id});
            isCorrect = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            close();
        }
        return isCorrect;
    }

    /**
     * Searches song titles first and falls back to verse text only when no title matches. Each
     * group is headed by a separator entry, and up to 50 rows are returned per query. Results are
     * numbered 1 upward in order, and separators get no number. The separator labels come from
     * `activity`, so the DAO must have been built with the `Activity` constructor.
     */
    public List<Song> search(String query) {
        List<Song> songs = null;
        try {
            open();
            songs = new ArrayList<>();
            Song song;
            String queue = "SELECT _id, nameEs, nameEn, es, en, favorite,mp3,pdf  FROM hymnal WHERE typeR = 'HY' AND nameEs LIKE ? LIMIT 50";
            Cursor cursor = database.rawQuery(queue, new String[]{"%" + query + "%"});
            int number = 1;
            while (cursor!=null && cursor.moveToNext()){
                // The header is added before the first match only, so a search with no matches
                // adds no separator.
                if(cursor.isFirst()){
                    song = new Song();
                    song.setSeparator(true);
                    song.setSeparatorName(activity.getResources().getString(R.string.common_search_in_tittle));
                    songs.add(song);
                }
                song = new Song();
                song.setId(cursor.getString(cursor.getColumnIndex("_id")));
                song.setNumber(number);
                song.setNameEs(cursor.getString(cursor.getColumnIndex("nameEs")));
                song.setNameEn(cursor.getString(cursor.getColumnIndex("nameEn")));
                song.setEs(cursor.getString(cursor.getColumnIndex("es")));
                song.setEn(cursor.getString(cursor.getColumnIndex("en")));
                song.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
                song.setMp3(cursor.getInt(cursor.getColumnIndex("mp3")));
                song.setPdf(cursor.getInt(cursor.getColumnIndex("pdf")));
                song.setResult(true);
                number++;
                songs.add(song);
            }
            cursor.close();
            // The separator is added only together with a match, so an empty list here means no
            // title matched. At this point `number` is still 1.
            if(songs.size() == 0){
                // No title matches: search the verses, with every space acting as a wildcard
                String queue2 = "SELECT _id, nameEs, nameEn, es, en, favorite,mp3,pdf  FROM hymnal WHERE typeR = 'HY' AND es LIKE ? LIMIT 50";
                // Trimming and wrapping in spaces before replacing them turns each word gap into a
                // wildcard. For example, " dios amor " becomes "%dios%amor%", which is then
                // wrapped to "%%dios%amor%%", matching the words in that order with anything
                // between them.
                Cursor cursor2 = database.rawQuery(queue2, new String[]{"%"+(" "+query.trim()+" ").replaceAll(" ","%")+"%"});

                while (cursor2!=null && cursor2.moveToNext()){
                    if(cursor2.isFirst()){
                        song = new Song();
                        song.setSeparator(true);
                        song.setSeparatorName(activity.getResources().getString(R.string.common_search_in_verses));
                        songs.add(song);
                    }
                    song = new Song();
                    song.setId(cursor2.getString(cursor2.getColumnIndex("_id")));
                    song.setNumber(number);
                    song.setNameEs(cursor2.getString(cursor2.getColumnIndex("nameEs")));
                    song.setNameEn(cursor2.getString(cursor2.getColumnIndex("nameEn")));
                    song.setEs(cursor2.getString(cursor2.getColumnIndex("es")));
                    song.setEn(cursor2.getString(cursor2.getColumnIndex("en")));
                    song.setFavorite(cursor2.getInt(cursor2.getColumnIndex("favorite")) == 1);
                    song.setMp3(cursor2.getInt(cursor2.getColumnIndex("mp3")));
                    song.setPdf(cursor2.getInt(cursor2.getColumnIndex("pdf")));
                    song.setResult(true);
                    number++;
                    songs.add(song);
                }
                cursor2.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            close();
        }
        return songs;
    }
}
