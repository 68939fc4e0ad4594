/*
 * Checks MainActivity's bottom navigation: which fragment each tab puts in viewpager_main, what
 * the back button does, and the info tab's link to the comment screen. select taps a tab, drains
 * the looper and returns the fragment being shown, so each assertion reads what the user would
 * see.
 */
package com.norlaria.hymnallite;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norlaria.hymnallite.activity.common.CommentSystemActivity;
import com.norlaria.hymnallite.activity.common.InfoFragment;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.common.SearchFragment;
import com.norlaria.hymnallite.activity.hymnal.BrowserHymnalFragment;
import com.norlaria.hymnallite.activity.hymnal.HymnalListFragment;
import com.norlaria.hymnallite.activity.settings.HymnalSettingsFragment;
import com.norlaria.hymnallite.model.common.Option;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends HymnalTestCase {

    @Test
    public void eachTabShowsItsFragmentAndReselectingKeepsIt() {
        MainActivity activity = startMain(null).get();
        assertTrue(select(activity, R.id.navigation_favorites) instanceof HymnalListFragment);
        assertTrue(select(activity, R.id.navigation_search) instanceof SearchFragment);
        assertTrue(select(activity, R.id.navigation_settings) instanceof HymnalSettingsFragment);
        Fragment info = select(activity, R.id.navigation_info);
        assertTrue(info instanceof InfoFragment);
        // Reselecting the current tab must return the very same fragment instance, not a new one.
        assertSame(info, select(activity, R.id.navigation_info));
        assertTrue(select(activity, R.id.navigation_hymnal) instanceof BrowserHymnalFragment);
    }

    @Test
    public void backReturnsToHymnalThenAsksOnceMoreBeforeLeaving() {
        MainActivity activity = startMain(null).get();
        select(activity, R.id.navigation_search);

        // From another tab, the first back press returns to the hymnal tab. Both the selected item
        // and the shown fragment change, and the activity keeps running.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.viewpager_main) instanceof BrowserHymnalFragment);
        assertEquals(R.id.navigation_hymnal, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertFalse(activity.isFinishing());

        // On the hymnal tab, back shows the common_back_a toast and stays. Only the press after it
        // finishes the activity, so these three presses depend on their order.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.common_back_a), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoTabTellsWhatTheAppIsAndOpensTheGeneralComment() {
        MainActivity activity = startMain(null).get();
        View info = select(activity, R.id.navigation_info).getView();
        // The first child of the info fragment's root is expected to be a TextView whose text
        // begins with "Himnario".
        assertTrue(((TextView) ((ViewGroup) info).getChildAt(0)).getText().toString().startsWith("Himnario"));

        info.findViewById(R.id.b_comment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentSystemActivity.class.getName(), intent.getComponent().getClassName());
        // The general comment is told apart from a song's report by its type extra, TYPE_GENNERAL.
        assertEquals(Option.TYPE_GENNERAL, intent.getStringExtra("type"));
    }
}
