/*
 * SongAdapter turns a list of Song objects into ListView rows, inflating either a song row or a
 * separator row for each position. getView reads the song at the position, then reuses convertView
 * only if its id matches the layout it needs, and fills the row views from the song's flags and
 * file states. The row views are stored in fields that getView overwrites on every call, so they
 * are valid only during that call.
 */
package com.norlaria.hymnallite.model.hymnal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.model.hymnal.Song;

import java.util.List;

public class SongAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<Song> songsList;
    /**
     * Overwritten on each getView call; these fields hold no state across rows.
     */
    private Song song;
    private TextView tvName;
    private TextView tvTitulo;
    private ImageView ivDownload;
    private ImageView ivStar;
    private ImageView ivPdf;
    private LayoutInflater inflater;

    public SongAdapter(Activity activity, List<Song> items) {
        this.activity = activity;
        this.songsList = items;
    }

    @Override
    public int getCount() {
        return songsList.size();
    }

    @Override
    public Song getItem(int position) {
        return songsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the song number, so two songs with the same number, such as two separators
        // left at 0, report the same id.
        return songsList.get(position).getNumber();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        song = songsList.get(position);

        // Type stays 0 when there is no view to recycle, and the checks below then inflate a fresh
        // row.
        int type = 0;
        if (convertView != null) {
            type = convertView.getId();
        }

        if (!song.isSeparator()) {
            // A recycled view is kept only when its view id equals the needed layout id; otherwise
            // a new row is inflated with parent but not attached to it.
            if (convertView == null || type != R.layout.view_list_hymnal) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_list_hymnal, parent, false);
            }
            tvTitulo = convertView.findViewById(R.id.tv_titulo);
            tvName = convertView.findViewById(R.id.tv_name);
            ivDownload = convertView.findViewById(R.id.iv_download);
            ivStar = convertView.findViewById(R.id.iv_star);
            ivPdf = convertView.findViewById(R.id.iv_pdf);

            tvTitulo.setTypeface(Typeface.DEFAULT_BOLD);

            // The title is chosen in this order: the daily title in the downloaded colour, then
            // the song label, then the search-result label. For example, number 12 with result
            // false shows the hymnal_song string followed by " 12".
            if (song.isSongDay()) {
                tvTitulo.setText(this.activity.getResources().getString(R.string.common_hymnal_daily_title));
                tvTitulo.setTextColor(activity.getResources().getColor(R.color.colorCommonDownloaded));
            } else if (!song.isResult()) {
                tvTitulo.setText(this.activity.getResources().getString(R.string.hymnal_song) + " " + song.getNumber());
            } else {
                tvTitulo
                        .setText(this.activity.getResources().getString(R.string.common_search_result) + " " + song
                                .getNumber());
            }

            tvName.setText(song.getName());

            // The PDF icon is changed only when pdf is above 0; at 0 its visibility and image stay
            // as the inflated or recycled row left them.
            if (song.getPdf() > 0) {
                ivPdf.setVisibility(View.VISIBLE);
                if (song.getPdf() == Song.FILE_AVAILABLE) {
                    ivPdf.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                            R.drawable.ic_hymnal_pdf_download_1, null));
                } else if (song.getPdf() == Song.FILE_DOWNLOADED) {
                    ivPdf.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                            R.drawable.ic_hymnal_pdf_download_2, null));
                }
            }

            // Each of the three MP3 states maps to its own icon, and any other value leaves the
            // previous image in place.
            if (song.getMp3() == Song.FILE_NOT_AVAILABLE) {
                ivDownload.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                        R.drawable.ic_hymnal_mp3_download_0, null));
            } else if (song.getMp3() == Song.FILE_AVAILABLE) {
                ivDownload.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                        R.drawable.ic_hymnal_mp3_download_1, null));
            } else if (song.getMp3() == Song.FILE_DOWNLOADED) {
                ivDownload.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                        R.drawable.ic_hymnal_mp3_download_2, null));
            }

            if (song.isFavorite()) {
                ivStar.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                        R.drawable.ic_hymnal_favorite_active, null));
            } else {
                ivStar.setImageDrawable(ResourcesCompat.getDrawable(this.activity.getResources(),
                        R.drawable.ic_hymnal_favorite, null));
            }

        } else {
            // Separator rows use their own layout and show only separatorName, in that layout's
            // tv_name view.
            if (convertView == null || type != R.layout.view_list_separator) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_list_separator, parent, false);
            }

            tvTitulo = convertView.findViewById(R.id.tv_name);

            tvTitulo.setText(song.getSeparatorName());
        }

        return convertView;
    }

}
