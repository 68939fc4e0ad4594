/*
 * Searches songs as the user types, waiting 500 ms after the last change before it queries the
 * song store on a background task and shows the results in a list with an ad footer. Each search
 * also stores the result ids as MainActivity's shared navigation list, and tapping a row opens the
 * viewer for that song. Coming back to the screen runs the last search again, so favourite flags
 * are updated in place and the list and its scroll position stay when the count has not changed. A
 * banner ad loads on creation and is tried again after a failure while the network is up.
 */
package com.norlaria.hymnallite.activity.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.model.hymnal.adapter.SongAdapter;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;
import com.norlaria.hymnallite.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {
    private EditText etSearch;
    private ListView lvSongs;
    private ProgressBar progressBar;
    private TextView tvInfo;
    private AdView mAdView;

    //SEARCH
    private SongDAO songDAO;
    /**
     * Results behind songAdapter; a new query sets it to null so doInBackground replaces it
     * instead of copying flags into it.
     */
    private List<Song> songs;
    private SongAdapter songAdapter = null;
    /**
     * Debounce timer; each text change cancels the one still pending.
     */
    private Timer timer;
    /**
     * Text of the last query that ran, set only when the timer fires; onResume runs it again.
     */
    private String lastSearch;
    /**
     * Result count shown last; -1 after a new query, so onPostExecute always builds a new adapter
     * for it.
     */
    private int lastLength = 0;

    private Utils utils;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils(getActivity());
        songDAO = new SongDAO(getActivity());

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        etSearch = view.findViewById(R.id.et_search);
        progressBar = view.findViewById(R.id.pb_search);
        lvSongs = view.findViewById(R.id.lv_songs);
        tvInfo = view.findViewById(R.id.tv_info);
        mAdView = view.findViewById(R.id.adView);

        // Focuses the field and opens the keyboard so typing can start at once.
        etSearch.requestFocus();
        utils.openKeyboard();

        progressBar.setVisibility(View.INVISIBLE);
        // The footer belongs to the ListView, so it stays below every adapter set later.
        lvSongs.addFooterView(utils.getFooterAds());
        lvSongs.setFooterDividersEnabled(false);
        etSearch.addTextChangedListener(this);
        lvSongs.setOnItemClickListener(this);

        loadAds();

        return view;
    }

    /**
     * Each failed load is tried again after one second while the network is available; offline, no
     * further attempt is made.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                if (utils.isNetworkAvailable()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                        }
                    }, 1000);
                }
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Cancels any pending query, then either schedules this one for 500 ms later or, for null or
     * empty text, clears the rows and shows the prompt at once. Typing "gra" quickly schedules
     * three timers, and only the one for "gra" runs.
     */
    public void search(final String text) {
        if (timer != null)
            timer.cancel();

        if (text != null && !text.equals("")) {
            if (getActivity() != null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Set when the query runs, not on typing, so onResume repeats only text
                        // that was actually searched.
                        lastSearch = text;
                        // A new text gets a new list; only onResume's repeat updates it in place.
                        songs = null;
                        lastLength = -1;
                        new SearchAsync().execute(text);
                    }
                }, 500);
            }
        } else {
            songAdapter = new SongAdapter(getActivity(), new ArrayList<Song>());
            lvSongs.setAdapter(songAdapter);

            tvInfo.setText(getActivity().getResources().getString(R.string.common_search_info_write));
            tvInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A search still waiting for its 500 ms would run with no activity to show it.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume finds lastSearch null and runs nothing; later ones, such as after the
        // viewer, search again so favourite changes show.
        if (lastSearch != null)
            new SearchAsync().execute(lastSearch);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.search(editable.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row comes from the list shown, not from a search still running. Separator rows and
        // the ad footer, which holds no song, open nothing.
        Song song = (Song) adapterView.getItemAtPosition(i);
        if (song != null && !song.isSeparator()) {
            Bundle bundle = new Bundle();
            bundle.putString("id", song.getId());
            bundle.putString("nameHymnalType", getActivity().getResources().getString(R.string.common_search_result));
            // Stores the song's number as the shared position that getBeforeNext reads against the
            // ids this search saved.
            MainActivity.setActualListNumber(song.getNumber());

            utils.hideKeyboard();
            utils.openActivity(HymnalViewerActivity.class, bundle);
        }
    }

    /**
     * A typed search is started from the timer thread, and onPreExecute runs on the thread that
     * calls execute, so it reaches the views through runOnUiThread.
     */
    private class SearchAsync extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        tvInfo.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            List<Song> searchSongs = songDAO.search(strings[0]);

            // A repeat with the same non-zero count copies only favourite flags into the existing
            // Song objects, index by index; otherwise the new results become the list. Example: 3
            // shown and 3 returned copies flags, 3 shown and 4 returned replaces the list.
            if (songs != null && songs.size() > 0 && songs.size() == searchSongs.size()) {
                for (int i = 0; i < searchSongs.size(); i++) {
                    songs.get(i).setFavorite(searchSongs.get(i).isFavorite());
                }
            } else {
                songs = searchSongs;
            }

            //SAVE DATA FOR NAVIGATION
            if (songs.size() > 0) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    ids.add(songs.get(i).getId());
                }

                MainActivity.setActualList(ids);
            }

            return songs.size();
        }

        @Override
        protected void onPostExecute(Integer itemsLength) {
            super.onPostExecute(itemsLength);
            // The fragment was left while the search ran.
            if (getActivity() == null)
                return;
            // The adapter is refreshed in place only when one exists and the count equals
            // lastLength. Example: 12 shown and 12 again calls notifyDataSetChanged, while 12 then
            // 11, or any new query with lastLength -1, sets a new adapter.
            boolean sameContent = false;

            if (songAdapter != null) {
                if (lastLength == itemsLength) {
                    sameContent = true;
                    songAdapter.notifyDataSetChanged();
                }
            }

            if (!sameContent) {
                songAdapter = new SongAdapter(getActivity(), songs);
                lvSongs.setAdapter(songAdapter);
            }

            // tvInfo was hidden in onPreExecute and shows again only when there are no results.
            if (itemsLength == 0) {
                tvInfo.setText(getActivity().getResources().getString(R.string.common_search_no_result));
                tvInfo.setVisibility(View.VISIBLE);
            }

            lastLength = itemsLength;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
