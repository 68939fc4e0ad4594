/*
 * HymnalArrayFontAdapter is a spinner adapter that lists font names and draws each entry in its
 * own font. The font comes from the asset html/fonts/<position>.ttf, so entry order in itemList
 * must match the numbering of the font files. getView builds the closed spinner view with no
 * padding, and getDropDownView builds the open list rows with wider padding.
 */
package com.norlaria.hymnallite.model.settings.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.utils.Utils;

public class HymnalArrayFontAdapter extends ArrayAdapter<String> {

    Activity activity;
    String[] list;
    TextView tvTitle;
    Typeface type;

    Utils utils;

    public HymnalArrayFontAdapter(@NonNull Activity context, String[] itemList) {
        super(context, R.layout.view_list_font, itemList);
        activity = context;
        list = itemList;
        this.utils = new Utils(activity);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // The recycled view is cast straight to TextView, so the root of view_list_font must be a
        // TextView.
        tvTitle = (TextView) convertView;

        if (tvTitle == null) {
            tvTitle =
                    (TextView) LayoutInflater.from(activity).inflate(R.layout.view_list_font, parent, false);
        }
        // The font file is picked by position: position 3 loads html/fonts/3.ttf. A new Typeface
        // is created on every call, and createFromAsset fails if that file is absent.
        type = Typeface.createFromAsset(activity.getAssets(), "html/fonts/" + position + ".ttf");
        tvTitle.setText(list[position]);
        tvTitle.setPadding(0, 0, 0, 0);
        tvTitle.setTypeface(type);

        return tvTitle;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The row view comes from ArrayAdapter, which also inflates view_list_font, and is then
        // given its text, padding and font here.
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "html/fonts/" + position + ".ttf");
        textView.setText(list[position]);
        textView.setPadding(10, 40, 10, 40);
        textView.setTypeface(myTypeface);

        return textView;
    }
}
