/*
 * HymnalTypeDAO reads the hymnal sections ('HT' rows) and finds a song's neighbours within a
 * section. getHymnalTypes returns the sections ordered by number, each one's index set from that
 * number. getBeforeNext returns the es value of the nearest lower- and higher-numbered rows that
 * share the given en value.
 */
package com.norlaria.hymnallite.persistence.hymnal;

import android.content.Context;
import android.database.Cursor;

import com.norlaria.hymnallite.model.hymnal.HymnalType;
import com.norlaria.hymnallite.persistence.dao.AdminDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HymnalTypeDAO extends AdminDAO {

    public HymnalTypeDAO(Context context) {
        super(context);
    }

    public List<HymnalType> getHymnalTypes() {
        List<HymnalType> list;
        try {
            open();
            list = new ArrayList<>();
            String query = "SELECT _id,nameEs,nameEn,number FROM hymnal WHERE typeR = 'HT' ORDER BY number";
            Cursor cursor = database.rawQuery(query, null);
            // Each 'HT' row becomes one HymnalType; no rows gives an empty list, unlike the null
            // returned on failure.
            while (cursor != null && cursor.moveToNext()) {
                HymnalType type = new HymnalType();
                type.setId(cursor.getString(cursor.getColumnIndex("_id")));
                type.setNameEs(cursor.getString(cursor.getColumnIndex("nameEs")));
                type.setNameEn(cursor.getString(cursor.getColumnIndex("nameEn")));
                type.setIndex(cursor.getInt(cursor.getColumnIndex("number")));
                list.add(type);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close();
        }
        return list;
    }

    public Map<String, String> getBeforeNext(String typeEn, int position) {
        Map<String, String> map;
        try {
            open();
            map = new HashMap<>();

            StringBuilder query = new StringBuilder();

            // Each subquery sorts and limits on its own, so each side gives at most one row, and
            // the union keeps both because their TYPE values differ. With position 10 and numbers
            // 8, 9 and 11, "next" maps to row 11's es and "before" to row 9's.
            query
                    .append("SELECT ")
                    .append("* FROM (")
                    .append("    SELECT 'next' AS TYPE, es ")
                    .append(" FROM hymnal")
                    .append("    WHERE en = ?")
                    .append(" AND number > ").append(position)
                    .append("    ORDER BY number asc LIMIt 1 ) ")
                    .append("UNION ")
                    .append("SELECT * FROM (")
                    .append("    SELECT 'before' AS TYPE, es FROM hymnal")
                    .append("    WHERE en = ?")
                    .append(" AND number < ").append(position)
                    .append("    ORDER BY number desc LIMIt 1 );");

            // String.valueOf turns a null typeEn into the text "null", which is then matched
            // against en.
            String typeArg = String.valueOf(typeEn);
            Cursor cursor = database.rawQuery(query.toString(), new String[]{typeArg, typeArg});

            // A key is missing when there is no neighbour on that side, for example "before" at
            // the lowest number.
            while (cursor != null && cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex("TYPE")),
                        cursor.getString(cursor.getColumnIndex("es")));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close();
        }
        return map;
    }
}
