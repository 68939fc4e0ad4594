/*
 * Tests the settings tab. The three seek bars and the font spinner redraw the HTML preview in a
 * WebView, their values are saved through HymnalSettingDAO, and a viewer opened afterwards renders
 * with them. preview returns the last HTML the preview WebView loaded, as recorded by its shadow.
 */
package com.norlaria.hymnallite;

import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.model.settings.HymnalSetting;
import com.norlaria.hymnallite.persistence.settings.HymnalSettingDAO;
import com.norlaria.hymnallite.utils.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends HymnalTestCase {

    private static String preview(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_preview)).getLastLoadDataWithBaseURL().data;
    }

    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a drag. Calling onStopTrackingTouch on the bar's listener
        // is when the app is expected to apply and store the value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    @Test
    public void changesAreShownStoredAndUsedByTheViewer() {
        MainActivity activity = startMain(null).get();
        select(activity, R.id.navigation_settings);
        SeekBar size = activity.findViewById(R.id.sb_size_font);
        SeekBar lineHeight = activity.findViewById(R.id.sb_line_height);
        SeekBar width = activity.findViewById(R.id.sb_width);
        Spinner fonts = activity.findViewById(R.id.s_fonts);
        // The defaults are progress 4, 5 and 5. The width label reads "300", and the preview uses
        // 20px text.
        assertEquals(4, size.getProgress());
        assertEquals(5, lineHeight.getProgress());
        assertEquals(5, width.getProgress());
        assertEquals("300", ((TextView) activity.findViewById(R.id.tv_width)).getText().toString());
        assertTrue(preview(activity).contains("font-size: 20px"));

        drag(size, 8);
        drag(lineHeight, 2);
        drag(width, 10);
        fonts.setSelection(2);
        idle();
        // At size progress 8, the label shows "9" and the preview uses 28px. Font index 2 maps to
        // fonts/2.ttf.
        assertEquals("9", ((TextView) activity.findViewById(R.id.tv_size_font)).getText().toString());
        assertTrue(preview(activity).contains("fonts/2.ttf"));
        assertTrue(preview(activity).contains("font-size: 28px"));

        // The raw progress values and the spinner index are what gets stored, not pixel sizes.
        HymnalSetting stored = new HymnalSettingDAO(context).getHymnalSettings();
        assertEquals(2, stored.getFont());
        assertEquals(8, stored.getFontSize());
        assertEquals(2, stored.getLineHeight());
        assertEquals(10, stored.getWidth());

        HymnalViewerActivity viewer = ViewerTest.openInHymnal("101");
        // The new viewer renders with the stored values: progress 8 gives 28px, width 10 gives
        // 400px, and line height 2 gives 1.2.
        String html = shadowOf((WebView) viewer.findViewById(R.id.wv_view_hymnal)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("url(fonts/2.ttf)"));
        assertTrue(html.contains("font-size: 28px"));
        assertTrue(html.contains("width: 400px"));
        assertTrue(html.contains("line-height: 1.2"));
    }

    @Test
    public void eachFontIsDrawnWithItsOwnFile() {
        MainActivity activity = startMain(null).get();
        select(activity, R.id.navigation_settings);
        Spinner fonts = activity.findViewById(R.id.s_fonts);
        // Constants.FONT_ARRAY_FILES must give exactly one spinner row per file name, in the same
        // order.
        assertEquals(Constants.FONT_ARRAY_FILES.length, fonts.getAdapter().getCount());
        for (int i = 0; i < Constants.FONT_ARRAY_FILES.length; i++) {
            TextView row = (TextView) fonts.getAdapter().getView(i, null, fonts);
            assertEquals(Constants.FONT_ARRAY_FILES[i], row.getText().toString());
            // Each row must draw in a typeface other than the default, which shows that its own
            // font was loaded.
            assertNotEquals(Typeface.DEFAULT, row.getTypeface());
        }
    }
}
