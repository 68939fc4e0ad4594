/*
 * Lets the user change the hymn display settings (font, font size, line height, width) and
 * previews them in a WebView. onCreateView binds the views, registers the change listeners and
 * then starts StartAsync, which reads the stored HymnalSetting off the UI thread and fills the
 * spinner, seek bars and labels from it. Each user change updates the shared hymnalSetting field,
 * redraws the preview through applyChanges and writes only that field through SaveSettings.
 * hymnalSetting is null until StartAsync has read it. A banner ad is loaded and retried when it
 * fails.
 */
package com.norlaria.hymnallite.activity.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.model.settings.HymnalSetting;
import com.norlaria.hymnallite.model.settings.adapter.HymnalArrayFontAdapter;
import com.norlaria.hymnallite.persistence.settings.HymnalSettingDAO;
import com.norlaria.hymnallite.utils.Constants;
import com.norlaria.hymnallite.utils.Utils;

public class HymnalSettingsFragment extends Fragment {

    private Spinner sFonts;
    private WebView wvPreview;
    private TextView tvFontSize, tvLineHeight, tvWidth;
    private SeekBar sbFontSize, sbLineHeight, sbWidth;

    /**
     * Shared by every listener and by both tasks; StartAsync assigns it on a worker thread, and it
     * is read afterwards on the UI thread.
     */
    private HymnalSetting hymnalSetting;
    private HymnalSettingDAO hymnalSettingDAO;
    private ProgressBar progressBar;
    private AdView mAdView;
    private Utils utils;
    

    public static HymnalSettingsFragment newInstance() {
        HymnalSettingsFragment fragment = new HymnalSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public HymnalSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hymnal_settings, container, false);


        sFonts = view.findViewById(R.id.s_fonts);
        wvPreview = view.findViewById(R.id.wv_preview);
        tvFontSize = view.findViewById(R.id.tv_size_font);
        tvLineHeight = view.findViewById(R.id.tv_line_height);
        tvWidth = view.findViewById(R.id.tv_width);

        sbFontSize = view.findViewById(R.id.sb_size_font);
        sbLineHeight = view.findViewById(R.id.sb_line_height);
        sbWidth = view.findViewById(R.id.sb_width);
        progressBar = view.findViewById(R.id.pb_settings_hymnal);
        mAdView = view.findViewById(R.id.adView);
        utils = new Utils(getActivity());

        hymnalSettingDAO = new HymnalSettingDAO(getActivity());


        WebSettings webSettings = wvPreview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");


        // Listeners are registered before the settings exist, which is why the seek bar handlers
        // return early while hymnalSetting is still null.
        getValuesSettings();

        // Reads the settings off the UI thread; its onPostExecute fills the widgets and draws the
        // first preview.
        new StartAsync().execute();

        loadAds();

        return view;
    }


    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                // After each failure, and only while a network is available, a new request is
                // posted one second later on this thread's looper. This repeats for as long as
                // loads keep failing; with no network the banner stays empty.
                if (utils.isNetworkAvailable()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            mAdView.loadAd(adRequest);
                        }
                    }, 1000);
                }
                super.onAdFailedToLoad(i);
            }

        });
    }


    private void getValuesSettings() {
        // The spinner position is stored as the font, and applyChanges also uses it as the font
        // file name.
        sFonts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                hymnalSetting.setFont(pos);
                applyChanges();
                new SaveSettings().execute("font", hymnalSetting.getFont());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // This fires only when a user drag ends, so the setProgress calls in StartAsync never
            // save anything.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to change until StartAsync has read the settings.
                if (hymnalSetting == null) return;
                // Progress is stored raw and the label adds 1, so progress 0 is shown as "1".
                hymnalSetting.setFontSize(seekBar.getProgress());
                applyChanges();
                // Only the changed field is written, under the name passed to
                // HymnalSettingDAO.update.
                new SaveSettings().execute("fontSize", hymnalSetting.getFontSize());
            }
        });


        sbLineHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to change until StartAsync has read the settings.
                if (hymnalSetting == null) return;
                hymnalSetting.setLineHeight(seekBar.getProgress());
                applyChanges();
                new SaveSettings().execute("lineHeight", hymnalSetting.getLineHeight());
            }
        });


        sbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to change until StartAsync has read the settings.
                if (hymnalSetting == null) return;
                hymnalSetting.setWidth(seekBar.getProgress());
                applyChanges();
                new SaveSettings().execute("width", hymnalSetting.getWidth());
            }
        });

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Refreshes the three labels, then rebuilds the whole preview page from the current
     * hymnalSetting on every call.
     */
    private void applyChanges() {
        // Font size and line height labels are one-based views of zero-based progress: progress 11
        // is shown as "12".
        tvFontSize.setText("" + (hymnalSetting.getFontSize() + 1));
        tvLineHeight.setText("" + (hymnalSetting.getLineHeight() + 1));
        // Uses getFixWidth, the same value that goes into the CSS width, and so replaces the raw
        // getWidth text that StartAsync writes first.
        tvWidth.setText("" + hymnalSetting.getFixWidth());

        wvPreview.loadDataWithBaseURL("file:///android_asset/html/",
                ("<html><head><title>LLDM Himnario</title>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0;\"/>" +
                        "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/>" +
                        "<style>@charset \"UTF-8\"; " +
                        "@font-face { font-family: \"FontTTF\"; src: url(fonts/<FONT>.ttf) format(\"truetype\"); }" +
                        "body { width: 100%; height: 100%; padding: 0; margin: 0; background-color: #F0EEE3 }" +
                        ".lyrics { margin: 0 auto;line-height: 1.<LINE-HEIGHT>; margin-top: 15px; text-align: center; " +
                        "font-family: \"FontTTF\"; width: <WIDTH>px;font-size: <FONT-SIZE>px;}" +
                        "</style></head><body><div class=\"lyrics\"><CONTENT></div><BR/><BR/></body></html>")
                        .replace("<CONTENT>", "<strong>CORO</strong><br/>\n" +
                        "  A Jehová canta mi alma<br/>\n" +
                        "  Porque en Él la calma pudo encontrar;<br/>\n" +
                        "  A Jehová elevo este canto,<br/>\n" +
                        "  Porque siendo Él santo me dio santidad;<br/>\n" +
                        "  Para Él son mis canciones,<br/>\n" +
                        "  Llenas de ilusiones con integridad;<br/>\n" +
                        "   Para Él he de vivir,<br/>\n" +
                        "  Porque ha prometido morar en mí.<br/>")
                        .replace("<FONT>", hymnalSetting.getFont() + "")
                        .replace("<FONT-SIZE>", hymnalSetting.getFixFontSize() + "")
                        .replace("<WIDTH>", hymnalSetting.getFixWidth() + "")
                        .replace("<LINE-HEIGHT>", hymnalSetting.getLineHeight() + ""), "text/html", "utf-8", null);
    }


    private void save() {

    }

    /**
     * Shows the progress bar, reads the settings on a worker thread, then restores every widget
     * from them on the UI thread.
     */
    private class StartAsync extends AsyncTask<Boolean, Void, Boolean> {

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            hymnalSetting = hymnalSettingDAO.getHymnalSettings();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);

            // The adapter is set before setSelection so that the stored font index points at an
            // existing entry.
            HymnalArrayFontAdapter adapter = new HymnalArrayFontAdapter(getActivity(), Constants.FONT_ARRAY_FILES);
            sFonts.setAdapter(adapter);

            // A setProgress call made from code does not call onStopTrackingTouch, so restoring
            // the bars does not trigger SaveSettings.
            sbFontSize.setProgress(hymnalSetting.getFontSize());
            sbLineHeight.setProgress(hymnalSetting.getLineHeight());
            sbWidth.setProgress(hymnalSetting.getWidth());

            tvFontSize.setText("" + (hymnalSetting.getFontSize() + 1));
            tvLineHeight.setText("" + (hymnalSetting.getLineHeight() + 1));
            tvWidth.setText("" + hymnalSetting.getWidth());

            // Selecting from code can fire onItemSelected, which writes the same font back and
            // redraws the preview.
            sFonts.setSelection(hymnalSetting.getFont());

            applyChanges();

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes one setting in the background. params[0] is the field name and params[1] must be an
     * Integer, or the cast in doInBackground throws. The Boolean result is not used.
     */
    private class SaveSettings extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return hymnalSettingDAO.update((String) params[0], (Integer) params[1]);
        }

        @Override
        protected void onPostExecute(Boolean b) {

        }
    }

}
