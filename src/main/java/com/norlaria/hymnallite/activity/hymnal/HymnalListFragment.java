/*
 * Lists the favorite songs and opens the viewer on a tapped one. onResume starts SongsAsync on
 * every return, and SongsAsync replaces the list's adapter with a fresh SongAdapter. A tap copies
 * every id, in list order, into MainActivity's static list along with the tapped position, so the
 * viewer can step before and next through them.
 */
package com.norlaria.hymnallite.activity.hymnal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.model.hymnal.adapter.SongAdapter;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;
import com.norlaria.hymnallite.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of songs that the viewer walks with before and next. The app opens it for the favorites.
 */
public class HymnalListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvSongs;

    private SongDAO songDAO;
    private List<Song> songs;

    private Utils utils;

    public static HymnalListFragment newInstance(boolean favorites) {
        HymnalListFragment fragment = new HymnalListFragment();
        Bundle args = new Bundle();
        args.putBoolean("favorites", favorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils(getActivity());
        songDAO = new SongDAO(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lvSongs = (ListView) inflater.inflate(R.layout.fragment_hymnal_list, container, false);
        lvSongs.setOnItemClickListener(this);
        return lvSongs;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads on every return, so a favorite removed in the viewer is gone from the list.
        new SongsAsync().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rebuilt on each tap from the current songs, so favorites removed since the last load are
        // not included.
        List<String> ids = new ArrayList<>();
        for (Song song : songs) {
            ids.add(song.getId());
        }
        MainActivity.setActualList(ids);
        // The song's number is its 1-based position in the list.
        MainActivity.setActualListNumber(songs.get(i).getNumber());

        Bundle bundle = new Bundle();
        bundle.putString("id", songs.get(i).getId());
        // The favorites title goes as nameHymnalType and no idHymnalType is sent, unlike a tap in
        // the hymnal tab.
        bundle.putString("nameHymnalType", getActivity().getResources().getString(R.string.navigation_favorites));
        utils.openActivity(HymnalViewerActivity.class, bundle);
    }

    private class SongsAsync extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... voids) {
            // Runs on a background thread; the fields are set only in onPostExecute, on the main
            // thread.
            return songDAO.getSongsFavorites();
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            super.onPostExecute(result);
            // A result that arrives after detach is dropped, since getActivity is null and the
            // adapter needs a context.
            if (getActivity() == null)
                return;
            songs = result;
            // There is no onPreExecute, so no progress is shown. Until the first load ends, the
            // list has no adapter, so no tap can reach onItemClick while songs is still null.
            lvSongs.setAdapter(new SongAdapter(getActivity(), songs));
        }
    }
}
