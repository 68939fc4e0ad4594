package com.norlaria.hymnallite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers that the screens share, each acting on the activity given here.
 */
public class Utils {

    private Activity activity;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    public void toas(String message) {
        toas(message, Toast.LENGTH_SHORT);
    }

    public void toas(String message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }

    public void hideKeyboard() {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Starts the activity with the bundle as its extras.
     */
    public void openActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * The same, after the given delay in milliseconds.
     */
    public void openActivity(final Class<?> activityClass, final Bundle bundle, int milliseconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openActivity(activityClass, bundle);
            }
        }, milliseconds);
    }

    /**
     * An empty footer as tall as the banner, so the last row of a list is not hidden under it.
     */
    public View getFooterAds() {
        View footer = new View(activity);
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return footer;
    }

    /**
     * The day picked in the date picker, at local midnight.
     */
    public Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }
}
