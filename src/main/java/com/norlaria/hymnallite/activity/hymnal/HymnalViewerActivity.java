/*
 * Shows one hymn: a background task loads the song, its neighbours and the display settings, then
 * renders the lyrics as HTML in a WebView or shows the PDF score from a local file or a server
 * stream. Buttons open the previous or next song as a new instance of this screen, toggle the
 * favourite flag, and play, pause or offer downloads of the MP3 and PDF. A download needs storage
 * permission and, until MainActivity's static rewarded flag is set, a watched rewarded video. The
 * download tasks then report through a listener that updates the progress dialog, the database
 * status, the song model and the player. When launched from a notification, an interstitial ad is
 * shown on leaving, and closing it ends the screen.
 */
package com.norlaria.hymnallite.activity.hymnal;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.activity.common.CommentSystemActivity;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.utils.ProgressLoadingDialog;
import com.norlaria.hymnallite.model.common.Option;
import com.norlaria.hymnallite.model.common.adapter.OptionListAdapter;
import com.norlaria.hymnallite.model.common.interfaces.ListenerProgressDownload;
import com.norlaria.hymnallite.model.hymnal.Song;
import com.norlaria.hymnallite.model.settings.HymnalSetting;
import com.norlaria.hymnallite.persistence.hymnal.HymnalTypeDAO;
import com.norlaria.hymnallite.persistence.hymnal.SongDAO;
import com.norlaria.hymnallite.persistence.settings.HymnalSettingDAO;
import com.norlaria.hymnallite.utils.Constants;
import com.norlaria.hymnallite.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for its own buttons and for both option dialogs, and receives the
 * callbacks of the single rewarded video instance registered in loadAds.
 */
public class HymnalViewerActivity extends AppCompatActivity implements View.OnClickListener,
        DialogInterface.OnClickListener,RewardedVideoAdListener{

    private Activity activity;
    private PDFView pdfView;
    private WebView wvViewHimnal;
    private ImageButton ibFavorite,ibNext,ibBefore,ibPlay;
    private ImageView ivOptions;
    private Utils utils;
    private MediaPlayer mediaPlayer;
    /**
     * Null until StartAsync's background step fills it; the click handlers, download listeners and
     * later tasks all read and change this one instance.
     */
    private Song song;
    /**
     * A null idHymnalType means the song comes from MainActivity's current list, whose position
     * then drives the neighbours and the subtitle.
     */
    private String id, idHymnalType;
    private String nameHymnalType;
    private ProgressBar progressBar;
    private TextView tvInfo;
    /**
     * Ids of the neighbouring songs under the keys "next" and "before"; a null map or a missing
     * key hides the matching arrow button.
     */
    private Map<String, String> mapPreNext;
    /**
     * Request codes passed to requestPermissions, so onRequestPermissionsResult knows which
     * download to resume after the user grants storage access.
     */
    private static final int PERMISSIONS_REQUEST_STORAGE_CODE_MP3 = 786;
    private static final int PERMISSIONS_REQUEST_STORAGE_CODE_PDF = 787;
    private final int SPACING = 50;
    private ProgressLoadingDialog progressLoadingDialog;
    /**
     * Local file paths for this song, set in StartAsync; the download tasks write to them, and the
     * player and PDF view read from them.
     */
    private String mp3MediaUrl = null;
    private String pdfMediaUrl = null;
    private HymnalSetting hymnalSetting;
    private HymnalSettingDAO hymnalSettingDAO;
    private SongDAO songDAO;
    private HymnalTypeDAO hymnalTypeDAO;
    /**
     * Offset added to a dialog row index to find the Option: 0 for the full options dialog, 2 for
     * the download dialog built from options.subList(2,4).
     */
    private int indexOptions = 0;
    /**
     * Report and daily-suggestion entries sit at positions 0 and 1; StartAsync appends the MP3
     * entry and then the PDF entry, which the download dialog expects at positions 2 and 3.
     */
    private List<Option> options;
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    private ProgressDialog progressDialogVideoAds;
    /**
     * Remembers which download the rewarded video was requested for, so onRewardedVideoAdClosed
     * resumes that same download.
     */
    private String downloadFileType = "MP3";
    private InterstitialAd mInterstitialAd;
    /**
     * Interstitial state: "NA" before any load, then "LOADED", "OPENING" once show is called,
     * "OPEN", or "NO_LOADED" on failure; only "LOADED" makes back or leave-hint show the ad.
     */
    private String adsStatus = "NA";
    /**
     * Read from the launch extras; the next and before bundles don't carry it, so screens opened
     * from here read false and skip the interstitial.
     */
    private boolean isNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hymnal_viewer);

        utils = new Utils(this);
        activity = this;
        progressLoadingDialog = new ProgressLoadingDialog(activity);

        progressBar = findViewById(R.id.pb_viewer_hymnal);
        wvViewHimnal = findViewById(R.id.wv_view_hymnal);
        pdfView = findViewById(R.id.pdf_view);
        ibFavorite = findViewById(R.id.ib_favorite);
        ibNext = findViewById(R.id.ib_next);
        ibBefore = findViewById(R.id.ib_before);
        ivOptions = findViewById(R.id.iv_options);
        ibPlay = findViewById(R.id.ib_play);
        tvInfo = findViewById(R.id.tv_info);
        mAdView = findViewById(R.id.adView);

        songDAO = new SongDAO(this);
        hymnalTypeDAO = new HymnalTypeDAO(this);
        hymnalSettingDAO = new HymnalSettingDAO(this);

        progressDialogVideoAds = new ProgressDialog(this);

        // Expects the launching intent to carry extras; a missing isNotification key reads as
        // false.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        idHymnalType = extras.getString("idHymnalType");
        nameHymnalType = extras.getString("nameHymnalType");
        isNotification = extras.getBoolean("isNotification");

        WebSettings webSettings = wvViewHimnal.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        wvViewHimnal.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        ibFavorite.setOnClickListener(this);
        ibNext.setOnClickListener(this);
        ibBefore.setOnClickListener(this);
        ibPlay.setOnClickListener(this);
        ivOptions.setOnClickListener(this);

        // Both viewers start hidden; StartAsync's post step reveals the PDF view or the WebView
        // depending on whether the song has a PDF.
        pdfView.setVisibility(View.INVISIBLE);
        wvViewHimnal.setVisibility(View.INVISIBLE);

        progressDialogVideoAds.setTitle(getResources().getString(R.string.common_hymnal_download_video_loading_title));
        progressDialogVideoAds.setMessage(getResources().getString(R.string.common_hymnal_download_video_loading_description));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils.hideKeyboard();

        // The two fixed entries are added before StartAsync runs, so they keep positions 0 and 1
        // and the download entries land at 2 and 3.
        options  = new ArrayList<>();
        options.add(new Option(getResources().getString(R.string.common_hymnal_option_user_report),R.drawable.ic_common_option_report, Option.TYPE_HYMNAL));
        options.add(new Option(getResources().getString(R.string.common_hymnal_option_suggest_day),R.drawable.ic_common_option_suggest_day, Option.TYPE_HYMNAL_DAY));
        // The song loads in the background while ads start loading; neither waits for the other.
        new StartAsync().execute();
        loadAds();


    }

    @Override
    public void onBackPressed() {
        // With a loaded interstitial, back shows the ad instead of leaving; onAdClosed then calls
        // finish, so one back press still ends the screen. mInterstitialAd is non-null here
        // because only its own listener sets "LOADED".
        if (adsStatus.equals("LOADED")){
            mInterstitialAd.show();
            adsStatus = "OPENING";
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving with the home button also shows a loaded interstitial, but the screen is not
        // finished here; that happens only when the ad closes.
        if (adsStatus.equals("LOADED")){
            mInterstitialAd.show();
            adsStatus = "OPENING";
        }
        super.onUserLeaveHint();
    }

    private void loadAds() {
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        //ads
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        mAdView.loadAd(adRequest);
        // On each banner failure while the network is up, a new request is posted one second
        // later, so retries continue until a load succeeds or the network drops.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (utils.isNetworkAvailable()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            mAdView.loadAd(adRequest);
                        }
                    }, 1000);
                }
                super.onAdFailedToLoad(errorCode);
            }
        });

        // The interstitial exists only for notification launches; otherwise adsStatus stays "NA",
        // so back and leave-hint never touch the null ad.
        if (isNotification) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adsStatus = "LOADED";
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial always finishes the screen, which completes the
                    // back press that showed it.
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adsStatus = "NO_LOADED";
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adsStatus = "OPEN";
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item finishes the screen; this serves the up arrow enabled in onCreate.
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Stops and releases the player created in StartAsync or after an MP3 download, so the
        // audio ends with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row in the dialog shown; adding indexOptions maps it back into options,
        // e.g. row 1 of the download dialog with offset 2 gives options[3], the PDF entry.
        Option option = options.get(which+indexOptions);
        if (option.getType().equals(Option.DOWNLOAD_MP3)){
            // A status above zero allows the download; zero or less shows the not-available toast
            // instead.
            if (song.getMp3() > 0) {
                downloadMp3();
            } else {
                utils.toas(getResources().getString(R.string.common_hymnal_download_not_available));
            }
        } else if (option.getType().equals(Option.DOWNLOAD_PDF)){
            if (song.getPdf() > 0) {
                downloadPdf();
            }else {
                utils.toas(getResources().getString(R.string.common_hymnal_download_not_available));
            }
        } else {
            // Any other type, report or daily suggestion, opens the comment screen with that type,
            // so it knows which kind of entry is being made.
            Bundle bundle = new Bundle();
            bundle.putString("id",song.getId());
            bundle.putString("name",song.getName());
            bundle.putString("type",option.getType());
            utils.openActivity(CommentSystemActivity.class,bundle);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_favorite:
                new UpdateFavoriteAsync().execute();
                break;
            case R.id.ib_next:
                // Opens the neighbour as a new instance of this screen with request code 700,
                // passing the same hymnal type and name instead of reloading this one.
                Bundle bundleNext = new Bundle();
                bundleNext.putString("id",mapPreNext.get("next"));
                bundleNext.putString("idHymnalType",idHymnalType);
                bundleNext.putString("nameHymnalType",nameHymnalType);
                // Without a hymnal type the new screen reads its neighbours from MainActivity's
                // list position, so the position moves one step forward before launching.
                if (idHymnalType == null) MainActivity.setActualListNumber(MainActivity.getActualListNumber()+1);
                utils.openActivity(HymnalViewerActivity.class,bundleNext,700);
                break;
            case R.id.ib_before:
                Bundle bundleBefore = new Bundle();
                bundleBefore.putString("id",mapPreNext.get("before"));
                bundleBefore.putString("nameHymnalType",nameHymnalType);
                bundleBefore.putString("idHymnalType",idHymnalType);
                // The list position moves one step back for the same reason before the previous
                // song opens.
                if (idHymnalType == null) MainActivity.setActualListNumber(MainActivity.getActualListNumber()-1);
                utils.openActivity(HymnalViewerActivity.class,bundleBefore,700);
                break;
            case R.id.iv_options:
                // The full dialog lists options from position 0, so the offset is reset before the
                // shared dialog handler runs.
                indexOptions = 0;
                OptionListAdapter adapter = new OptionListAdapter(this,options);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.common_hymnal_options));
                builder.setAdapter(adapter, this);
                builder.show();
                break;
            case R.id.ib_play:
                // Either file having a status above zero enables the button; an MP3 below
                // FILE_DOWNLOADED isn't local yet, so the dialog of both download entries opens
                // with offset 2.
                if (song.getMp3() > 0 || song.getPdf() > 0){
                    if (song.getMp3() < Song.FILE_DOWNLOADED) {
                        indexOptions = 2;
                        OptionListAdapter adapterDownload = new OptionListAdapter(this, options.subList(2,4));
                        AlertDialog.Builder builderDownload = new AlertDialog.Builder(this);
                        builderDownload.setTitle(getResources().getString(R.string.common_hymnal_options));
                        builderDownload.setAdapter(adapterDownload, this);
                        builderDownload.show();
                    } else if (song.getMp3() == Song.FILE_DOWNLOADED && mediaPlayer != null){
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            ibPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_hymnal_player_play, null));
                        } else {
                            ibPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_hymnal_player_play_press, null));
                            mediaPlayer.start();
                        }
                    }
                } else {
                    utils.toas(getResources().getString(R.string.common_hymnal_download_not_available));
                }
                break;
        }
    }

    private void downloadMp3(){
        // Two gates come first: without storage permission the request starts and
        // onRequestPermissionsResult calls this again; without the rewarded flag a dialog offers
        // the video, whose callbacks call this again after the reward.
        if (requestPermissionStorage(PERMISSIONS_REQUEST_STORAGE_CODE_MP3)){
            if (MainActivity.rewardedVideo) {
                // The listener is called from the task's background thread, so each dialog and
                // view change is posted with runOnUiThread.
                new DownloadMP3Async(this).execute(song.getId(), new ListenerProgressDownload() {
                    private int actualProgress = 0;

                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLoadingDialog.show();
                                progressLoadingDialog.setProgress(0);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final long totalDownload, final long totalSize) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Percent from bytes, e.g. 2048 of 8192 gives 0.25 * 100 = 25; the
                                // task calls this only with a positive total size, so there is no
                                // division by zero.
                                int progress = (int) ((float) totalDownload / totalSize * 100);
                                progressLoadingDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void finishDownload() {
                        // Database, model and player change on the background thread; the old
                        // player is released before a new one is built from the saved file, so
                        // only one player is held.
                        songDAO.updateMp3Status(song.getId(), Song.FILE_DOWNLOADED);
                        song.setMp3(Song.FILE_DOWNLOADED);
                        if (mediaPlayer != null) mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(activity, Uri.parse(mp3MediaUrl));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLoadingDialog.setProgress(100);
                                progressLoadingDialog.dismiss();
                                ibPlay.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_hymnal_player_play, null));
                                utils.toas(getResources().getString(R.string.common_hymnal_download_success));
                            }
                        });
                    }

                    @Override
                    public void onError(Exception exception) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Errors include a non-200 server answer, which the task reports
                                // with a null exception.
                                progressLoadingDialog.error();
                            }
                        });
                    }
                });
            } else {
                AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
                builderAlert.setTitle(getResources().getString(R.string.common_hymnal_download_video_title));
                builderAlert.setMessage(getResources().getString(R.string.common_hymnal_download_video_description));
                builderAlert.setCancelable(false);
                builderAlert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The type is stored before the ad loads so the close callback resumes the
                        // MP3 download; the loading dialog covers the wait and is cancelled when
                        // the video starts or fails.
                        downloadFileType = "MP3";
                        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/2222222222", new AdRequest.Builder().build());
                        progressDialogVideoAds.show();
                    }
                });
                // Cancel leaves everything as it was; the user can start again from the play
                // button or the options.
                builderAlert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builderAlert.show();
            }
        }
    }

    private void downloadPdf(){
        // Same permission and reward gating and the same listener wiring as downloadMp3; only
        // finishDownload differs.
        if (requestPermissionStorage(PERMISSIONS_REQUEST_STORAGE_CODE_PDF)){
            if (MainActivity.rewardedVideo) {
                new DownloadPDFAsync(this).execute(song.getId(), new ListenerProgressDownload() {
                    private int actualProgress = 0;

                    @Override
                    public void onStart() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLoadingDialog.show();
                                progressLoadingDialog.setProgress(0);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final long totalDownload, final long totalSize) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int progress = (int) ((float) totalDownload / totalSize * 100);
                                progressLoadingDialog.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void finishDownload() {
                        // After marking the PDF downloaded, the error text used by the streaming
                        // path is hidden and LoadPDFAsync loads the saved file into the PDF view.
                        songDAO.updatePdfStatus(song.getId(), Song.FILE_DOWNLOADED);
                        song.setPdf(Song.FILE_DOWNLOADED);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLoadingDialog.setProgress(100);
                                progressLoadingDialog.dismiss();
                                tvInfo.setVisibility(View.INVISIBLE);
                                utils.toas(getResources().getString(R.string.common_hymnal_download_success));
                            }
                        });
                        new LoadPDFAsync().execute();
                    }

                    @Override
                    public void onError(Exception exception) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLoadingDialog.error();
                            }
                        });
                    }
                });
            } else {
                AlertDialog.Builder builderAlert = new AlertDialog.Builder(activity);
                builderAlert.setTitle(getResources().getString(R.string.common_hymnal_download_video_title));
                builderAlert.setMessage(getResources().getString(R.string.common_hymnal_download_video_description));
                builderAlert.setCancelable(false);
                builderAlert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFileType = "PDF";
                        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/2222222222", new AdRequest.Builder().build());
                        progressDialogVideoAds.show();
                    }
                });
                builderAlert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builderAlert.show();
            }
        }
    }

    /**
     * Returns true when write access is already granted or the OS is below API 23, where
     * permissions are granted at install; otherwise it starts the runtime request and returns
     * false, and the caller stops until onRequestPermissionsResult. A thrown Exception is
     * swallowed and the result stays false.
     */
    private boolean requestPermissionStorage(int code) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isGranted = false;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        code);
            } catch (Exception exception) {

            } catch (Throwable throwable) {
                throw throwable;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal ends the download; asking again would loop while the user keeps refusing.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A grant resumes the download that asked, chosen by its request code; any other code is
        // ignored.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE_CODE_MP3) {
            downloadMp3();
        } else if (requestCode == PERMISSIONS_REQUEST_STORAGE_CODE_PDF) {
            downloadPdf();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The video is shown as soon as it loads, since the user already accepted it in the
        // download dialog.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        // The loading dialog stays up from the load request until playback starts.
        progressDialogVideoAds.cancel();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The download resumes only if onRewarded set the flag; closing the video before the
        // reward leaves it false and nothing happens.
        if (MainActivity.rewardedVideo){
            if (downloadFileType.equals("MP3")){
                downloadMp3();
            } else if (downloadFileType.equals("PDF")){
                downloadPdf();
            }
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The flag is static on MainActivity, so after one reward later downloads, here or in
        // other screens, skip the video.
        MainActivity.rewardedVideo = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A load failure shows an error and closes the loading dialog; the user can try again from
        // the download dialog.
        utils.toas(getResources().getString(R.string.common_hymnal_download_video_error));
        progressDialogVideoAds.cancel();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Loads the song and sets up the screen
     */
    private class StartAsync extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays until the lyrics render or one of the PDF tasks finishes.
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Boolean doInBackground(Boolean... params) {
            // With a hymnal type, the song and its neighbours come from the database for that
            // type, the neighbours found by song number; without one, the song is read by id alone
            // and the neighbours come from MainActivity's current list position.
            if (idHymnalType != null){
                song = songDAO.getSongById(id,idHymnalType);
                mapPreNext = hymnalTypeDAO.getBeforeNext(idHymnalType,song.getNumber());
            } else{
                song = songDAO.getSongById(id);
                // A song opened under the daily title gets number 1, so the subtitle shows that
                // number instead of the list position.
                if (nameHymnalType.equals(getResources().getString(R.string.common_hymnal_daily_title))){
                    song.setNumber(1);
                }
                mapPreNext = MainActivity.getBeforeNext(MainActivity.getActualListNumber());
            }
            // These settings supply the font, size, width and line height for the lyrics template.
            hymnalSetting = hymnalSettingDAO.getHymnalSettings();
            /**
             * Verify the mp3 and pdf Media Url
             */
            mp3MediaUrl = Environment.getExternalStorageDirectory().getPath() + "/LLDMHB/mp3/" + song.getId();
            pdfMediaUrl = Environment.getExternalStorageDirectory().getPath() + "/LLDMHB/pdf/" + song.getId() + ".pdf";
            // A downloaded status is checked against the disk: if the file is gone, the status
            // drops to FILE_AVAILABLE in database and model, so the button offers a download
            // again. The PDF gets the same check later in LoadPDFAsync.
            if (song.getMp3() == Song.FILE_DOWNLOADED){
                if (!new File(mp3MediaUrl).exists()) {
                    songDAO.updateMp3Status(song.getId(), Song.FILE_AVAILABLE);
                    song.setMp3(Song.FILE_AVAILABLE);
                }
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            /**
             * Set General info
             */
            getSupportActionBar().setTitle(song.getName());
            // A positive song number goes in the subtitle; otherwise MainActivity's list position
            // is shown instead.
            if (song.getNumber() > 0) {
                getSupportActionBar().setSubtitle(nameHymnalType + " : " + song.getNumber());
            } else {
                getSupportActionBar().setSubtitle(nameHymnalType + " : " + MainActivity.getActualListNumber());
            }
            /**
             * Set Player status
             */
            if (song.getMp3() > 0){
                // Each of these MP3 branches appends one entry at position 2, its icon showing
                // whether the file is available or already local.
                if (song.getMp3() == Song.FILE_AVAILABLE){
                    /**
                     * If mp3 is available for download
                     */
                    options.add(new Option(getResources().getString(R.string.common_hymnal_download_mp3), R.drawable.ic_hymnal_mp3_download_1, Option.DOWNLOAD_MP3));
                    ibPlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_mp3_download_1, null));
                } if (song.getMp3() == Song.FILE_DOWNLOADED){
                    /**
                     * is downloaded, set the player
                     */
                    options.add(new Option(getResources().getString(R.string.common_hymnal_download_mp3), R.drawable.ic_hymnal_mp3_download_2, Option.DOWNLOAD_MP3));
                    // The player is built from the local file now, so the play button can toggle
                    // it without further loading.
                    mediaPlayer = MediaPlayer.create(activity, Uri.parse(mp3MediaUrl));
                    ibPlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_player_play, null));
                }
            } else {
                /**
                 * if pdf is available, the play image is going to be different
                 */
                if (song.getPdf() > 0) {
                    ibPlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_mp3_download_1, null));
                } else {
                    ibPlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_mp3_download_0, null));
                }
                options.add(new Option(getResources().getString(R.string.common_hymnal_download_mp3), R.drawable.ic_hymnal_mp3_download_0, Option.DOWNLOAD_MP3));
            }
            if (song.isFavorite()) {
                ibFavorite.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_favorite_active, null));
            } else {
                ibFavorite.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_favorite, null));
            }
            // Both arrows start hidden and each reappears only when its neighbour id exists.
            ibNext.setVisibility(View.INVISIBLE);
            ibBefore.setVisibility(View.INVISIBLE);
            if(mapPreNext != null) {
                if (mapPreNext.get("next") != null) ibNext.setVisibility(View.VISIBLE);
                if (mapPreNext.get("before") != null) ibBefore.setVisibility(View.VISIBLE);
            }
            /**
             * Validate the status of PDF
             */
            if (song.getPdf() > 0) { //is available pdf
                pdfView.setVisibility(View.VISIBLE);
                if (song.getPdf() == Song.FILE_DOWNLOADED) { //is downloaded
                    options.add(new Option(getResources().getString(R.string.common_hymnal_download_pdf), R.drawable.ic_hymnal_pdf_download_2, Option.DOWNLOAD_PDF));
                    new LoadPDFAsync().execute();
                } else {
                    new RetrivePDFStreamAsync().execute();
                    options.add(new Option(getResources().getString(R.string.common_hymnal_download_pdf), R.drawable.ic_hymnal_pdf_download_1, Option.DOWNLOAD_PDF));
                }
            } else {
                options.add(new Option(getResources().getString(R.string.common_hymnal_download_pdf), R.drawable.ic_hymnal_pdf_download_0, Option.DOWNLOAD_PDF));
                wvViewHimnal.setVisibility(View.VISIBLE);
                // Template whose placeholders are replaced below; the WebView is used only when
                // the song has no PDF.
                String html = "<html><head><title>LLDM Himnario</title>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0;\"/>" +
                        "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/>" +
                        "<style>@charset \"UTF-8\"; " +
                        "@font-face { font-family: \"FontTTF\"; src: url(fonts/<FONT>.ttf) format(\"truetype\"); }" +
                        "body { width: 100%; height: 100%; padding: 0; margin: 0; background-color: #F0EEE3 }" +
                        ".lyrics { margin: 0 auto;" +
                        "line-height: 1.<LINE-HEIGHT>; margin-top: 15px; text-align: center; font-family: \"FontTTF\"; width: <WIDTH>px;" +
                        "font-size: <FONT-SIZE>px;}" +
                        "</style></head>" +
                        "<body><div class=\"lyrics\"><CONTENT></div>" +
                        "<BR/><BR/></body></html>";
                // The verse is inserted as HTML; a line height of 5 becomes "line-height: 1.5"
                // because the template already holds "1.", and the base URL makes fonts/NAME.ttf
                // load from the app's assets/html/fonts folder.
                html = html.replace("<CONTENT>", song.getVerse());
                html = html.replace("<FONT>", hymnalSetting.getFont() + "");
                html = html.replace("<FONT-SIZE>", hymnalSetting.getFixFontSize() + "");
                html = html.replace("<WIDTH>", hymnalSetting.getFixWidth() + "");
                html = html.replace("<LINE-HEIGHT>", hymnalSetting.getLineHeight() + "");
                wvViewHimnal.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null);
                // Only this path hides the progress bar here; the PDF paths hide it when their
                // tasks finish.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * DownloadPDFAsync
     */
    private class DownloadPDFAsync extends AsyncTask<Object, Integer, String> {

        /**
         * Unused by doInBackground, which writes to the outer class's pdfMediaUrl.
         */
        private Activity activity;
        private ListenerProgressDownload listenerProgressDownload;

        public DownloadPDFAsync(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * args[0] is the song id and args[1] the listener; onStart is called before connecting so
         * the dialog shows while the connection opens.
         */
        @Override
        protected String doInBackground(Object... args) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            // The target folder is created first, so opening the output file doesn't fail for a
            // missing folder.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/LLDMHB/pdf");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                String id = (String) args[0];
                listenerProgressDownload = (ListenerProgressDownload) args[1];
                listenerProgressDownload.onStart();
                URL url = new URL(Constants.URL_SERVER + "assets/static/lldm/chorus/" + id + ".pdf");
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.connect();
                // report an error unless the server answers HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listenerProgressDownload.onError(null);
                    return null;
                }
                // getContentLength returns -1 when the server omits the length; then no progress
                // is reported and the dialog stays at 0 until the download finishes.
                long fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(pdfMediaUrl);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks; for a 10000-byte file progress is reported at 4096,
                // 8192 and 10000.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // A cancelled task returns early; the finally block still closes the
                        // output and disconnects.
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0) {
                        listenerProgressDownload.onProgress(total, fileLength);
                    }
                    output.write(data, 0, count);
                }
                // Called inside the try, before the finally block closes the file.
                listenerProgressDownload.finishDownload();
            } catch (Exception e) {
                // Any failure, from the URL, the connection, file creation or the copy, reaches
                // the listener, which turns the dialog into an error.
                listenerProgressDownload.onError(e);
                e.printStackTrace();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    // A failure while closing the streams is reported to the same listener.
                    listenerProgressDownload.onError(ignored);
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * DownloadMP3Async
     */
    private class DownloadMP3Async extends AsyncTask<Object, Integer, String> {

        private Activity activity;
        private ListenerProgressDownload listenerProgressDownload;

        public DownloadMP3Async(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same steps as DownloadPDFAsync but with the MP3 folder, server path and mp3MediaUrl as
         * target; its finishDownload then builds the player.
         */
        @Override
        protected String doInBackground(Object... args) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/LLDMHB/mp3");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                String id = (String) args[0];
                listenerProgressDownload = (ListenerProgressDownload) args[1];
                listenerProgressDownload.onStart();
                URL url = new URL(Constants.URL_SERVER + "assets/static/lldm/mp3/" + id + ".mp3");
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.connect();
                // report an error unless the server answers HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listenerProgressDownload.onError(null);
                    return null;
                }
                long fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(mp3MediaUrl);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // Progress again needs a known length; without one the dialog jumps from 0 to
                    // 100 at the end.
                    if (fileLength > 0) {
                        listenerProgressDownload.onProgress(total, fileLength);
                    }
                    output.write(data, 0, count);
                }
                listenerProgressDownload.finishDownload();
            } catch (Exception e) {
                listenerProgressDownload.onError(e);
                e.printStackTrace();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    listenerProgressDownload.onError(ignored);
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Update favorite the hymnal
     */
    private class UpdateFavoriteAsync extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Boolean... params) {
            // Writes the negated favourite flag; the in-memory song changes only after the
            // database confirms it.
            return songDAO.updateFavorite(song.getId(), !song.isFavorite());
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the model flips and the icon and toast follow its new value; a false
            // result leaves the model unchanged and shows a generic error.
            if (result) {
                song.setFavorite(!song.isFavorite());
                if (song.isFavorite()) {
                    ibFavorite.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_favorite_active, null));
                    utils.toas(getResources().getString(R.string.common_hymnal_add_favorite));
                } else {
                    ibFavorite.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hymnal_favorite, null));
                    utils.toas(getResources().getString(R.string.common_hymnal_remove_favorite));
                }
            } else {
                utils.toas(getResources().getString(R.string.common_error));
            }
        }
    }

    /**
     * Load pdf in local
     */
    class LoadPDFAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            // Checks the saved file; if it is gone the database status drops to FILE_AVAILABLE and
            // false sends the view to the streaming task.
            File file = new File(pdfMediaUrl);
            if (file.exists()) {
                return true;
            }
            songDAO.updatePdfStatus(song.getId(), Song.FILE_AVAILABLE);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress bar is hidden in both outcomes; a missing file falls back to
            // RetrivePDFStreamAsync.
            progressBar.setVisibility(View.GONE);
            if (!result) { //Is impossible access to pdf in local
                new RetrivePDFStreamAsync().execute();
            } else {
                // The view is loaded here, on the UI thread.
                pdfView.fromUri(Uri.fromFile(new File(pdfMediaUrl))).load();
            }
        }
    }

    class RetrivePDFStreamAsync extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... arg0) {
            InputStream inputStream = null;
            try {
                // Opens the PDF from the server; a non-200 answer or an IOException yields null.
                URL url = new URL(Constants.URL_SERVER + "assets/static/lldm/chorus/" + song.getId() + ".pdf");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException e) {
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream shows the PDF error text in tvInfo, which finishDownload hides again
            // after a later successful PDF download.
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                pdfView.fromStream(result).load();
            } else {
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(getResources().getString(R.string.common_hymnal_error_pdf));
            }
        }
    }

}
