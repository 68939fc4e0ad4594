/*
 * Shows the hymnals in a spinner and the selected one's songs in a list, loading both off the main
 * thread with AsyncTasks. Creating the view starts HymnalTypesAsync. Filling the spinner selects a
 * type, and onItemSelected stores it in hymnalType and starts SongsAsync, which puts the stored
 * daily song, if any, before the hymnal's songs. A tap sends the row's song to
 * HymnalViewerActivity. A normal row goes with the hymnal's id and name; the daily song goes with
 * a one-id list put into MainActivity's static list state.
 */
package com.norlaria.hymnallite.activity.hymnal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.model.hymnal.HymnalType;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.model.hymnal.adapter.SongAdapter;
import com.norlaria.hymnallite.persistence.hymnal.HymnalDailyDAO;
import com.norlaria.hymnallite.persistence.hymnal.HymnalTypeDAO;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;
import com.norlaria.hymnallite.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hymnal tab: a picker of the hymnal types and the songs of the chosen one, today's hymn
 * first when one is stored.
 */
public class BrowserHymnalFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    private Spinner sHymnalTypes;
    private ListView lvSongs;
    private ProgressBar progressBar;

    private HymnalTypeDAO hymnalTypeDAO;
    private SongDAO songDAO;
    private HymnalDailyDAO hymnalDailyDAO;
    /**
     * Indexed by spinner position and set only after the types load; onItemSelected reads it by
     * that position.
     */
    private List<HymnalType> hymnalTypes;
    /**
     * The selected hymnal, null until the first selection; onResume checks it before reloading.
     */
    private HymnalType hymnalType;
    /**
     * The rows currently shown. Row 0 is the daily song when one exists, so a tap's index maps to
     * this list and not to the hymnal's numbering.
     */
    private List<Song> songs;

    private Utils utils;

    public static BrowserHymnalFragment newInstance() {
        BrowserHymnalFragment fragment = new BrowserHymnalFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils(getActivity());
        hymnalTypeDAO = new HymnalTypeDAO(getActivity());
        songDAO = new SongDAO(getActivity());
        hymnalDailyDAO = new HymnalDailyDAO(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_hymnal, container, false);

        sHymnalTypes = view.findViewById(R.id.s_hymnal_types);
        lvSongs = view.findViewById(R.id.lv_songs);
        progressBar = view.findViewById(R.id.pb_browser_hymnal);

        sHymnalTypes.setOnItemSelectedListener(this);
        lvSongs.setOnItemClickListener(this);

        new HymnalTypesAsync().execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on return, so today's hymn and the favorite flags changed in the viewer show up.
        if (hymnalType != null)
            new SongsAsync().execute(hymnalType);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        hymnalType = hymnalTypes.get(i);
        new SongsAsync().execute(hymnalType);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i matches songs because the list's adapter was built from this same list.
        Song song = songs.get(i);
        Bundle bundle = new Bundle();
        bundle.putString("id", song.getId());
        if (song.isSongDay()) {
            // As for a notification: the daily title and a one-item list, so no before or next.
            bundle.putString("nameHymnalType", getActivity().getResources().getString(R.string.common_hymnal_daily_title));
            List<String> ids = new ArrayList<>();
            ids.add(song.getId());
            // A one-entry list at position 1, so the viewer hides its before and next buttons and
            // its subtitle ends in " : 1", as BrowserTest checks.
            MainActivity.setActualList(ids);
            MainActivity.setActualListNumber(1);
        } else {
            // Only this branch sends the hymnal id; the daily branch sends none, which BrowserTest
            // checks as a null idHymnalType.
            bundle.putString("idHymnalType", hymnalType.getId());
            bundle.putString("nameHymnalType", hymnalType.getNameEs());
        }
        utils.openActivity(HymnalViewerActivity.class, bundle);
    }

    private class HymnalTypesAsync extends AsyncTask<Void, Void, List<HymnalType>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<HymnalType> doInBackground(Void... voids) {
            return hymnalTypeDAO.getHymnalTypes();
        }

        @Override
        protected void onPostExecute(List<HymnalType> result) {
            super.onPostExecute(result);
            // The task may finish after the fragment is detached. Without a host activity there is
            // no context for the adapter, so the result is dropped.
            if (getActivity() == null)
                return;
            hymnalTypes = result;
            // Selecting the first type calls onItemSelected, which lists its songs.
            sHymnalTypes.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, hymnalTypes));
        }
    }

    private class SongsAsync extends AsyncTask<HymnalType, Void, List<Song>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Song> doInBackground(HymnalType... types) {
            List<Song> list = songDAO.getSongs(types[0].getId());
            // Fetched again on each reload, so a song stored for today appears here. One stored
            // for another day yields null, as BrowserTest checks.
            Song songDay = hymnalDailyDAO.getSongHymnalDaily();
            if (songDay != null)
                list.add(0, songDay);
            return list;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            super.onPostExecute(result);
            if (getActivity() == null)
                return;
            songs = result;
            lvSongs.setAdapter(new SongAdapter(getActivity(), songs));
            // INVISIBLE keeps the bar's space in the layout, so the list does not move when it
            // hides.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
