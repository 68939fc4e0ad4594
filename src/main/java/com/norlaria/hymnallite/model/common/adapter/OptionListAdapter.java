/*
 * Draws each dialog row from Android's select_dialog_item layout, putting the option's name in the
 * text and its icon at the left.
 */
package com.norlaria.hymnallite.model.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlaria.hymnallite.model.common.Option;

import java.util.List;

/**
 * Rows of an options dialog: each option's icon before its name.
 */
public class OptionListAdapter extends ArrayAdapter<Option> {

    public OptionListAdapter(Activity activity, List<Option> options) {
        super(activity, android.R.layout.select_dialog_item, android.R.id.text1, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        Option option = getItem(position);
        textView.setText(option.getName());
        textView.setCompoundDrawablesWithIntrinsicBounds(option.getIcon(), 0, 0, 0);
        // The gap between icon and text is 16 pixels, not dp, so it looks narrower on dense
        // screens. An icon of 0 leaves no drawable.
        textView.setCompoundDrawablePadding(16);
        return textView;
    }
}
