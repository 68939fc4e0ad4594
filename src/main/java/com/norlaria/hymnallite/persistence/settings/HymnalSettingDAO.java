/*
 * Loads and saves display settings kept as 'COH' rows of the same `hymnal` table, keyed by `_id`
 * with the value in the `number` column. Reading builds one `HymnalSetting` from whichever known
 * keys exist, and writing updates a single key. Each call opens and closes the database itself.
 */
package com.norlaria.hymnallite.persistence.settings;

import android.content.Context;
import android.database.Cursor;

import com.norlaria.hymnallite.model.settings.HymnalSetting;
import com.norlaria.hymnallite.persistence.dao.AdminDAO;

public class HymnalSettingDAO extends AdminDAO {

    public HymnalSettingDAO(Context context) {
        super(context);
    }

    /**
     * Rows are matched by exact `_id`, and unknown ids are skipped. A key with no row keeps
     * whatever the `HymnalSetting` constructor sets. If any step throws, the method returns
     * `null`.
     */
    public HymnalSetting getHymnalSettings(){
        HymnalSetting hymnalSetting;
        try {
            open();
            hymnalSetting = new HymnalSetting();
            String queue = "SELECT * FROM hymnal WHERE typeR = 'COH';";
            Cursor cursor = database.rawQuery(queue, null);
            while (cursor!=null && cursor.moveToNext()){
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                if(id.equals("font")){
                    hymnalSetting.setFont(cursor.getInt(cursor.getColumnIndex("number")));
                }
                if(id.equals("fontSize")){
                    hymnalSetting.setFontSize(cursor.getInt(cursor.getColumnIndex("number")));
                }
                if(id.equals("width")){
                    hymnalSetting.setWidth(cursor.getInt(cursor.getColumnIndex("number")));
                }
                if(id.equals("lineHeight")){
                    hymnalSetting.setLineHeight(cursor.getInt(cursor.getColumnIndex("number")));
                }
            }
            cursor.close();
            return hymnalSetting;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            close();
        }
        return null;
    }

    /**
     * `symbol` is the row `_id`, matched without a `typeR` filter. The result is true whenever
     * `execSQL` completes, even if no row has that id, because `execSQL` reports no row count.
     */
    public boolean update(String symbol, int value){
        boolean isCorrect = false;
        try {
            open();
            String queue = "UPDATE hymnal SET number = "+value+" WHERE _id = ?;";
            database.execSQL(queue, new Object[]{symbol});
            isCorrect = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            close();
        }
        return isCorrect;
    }
}
