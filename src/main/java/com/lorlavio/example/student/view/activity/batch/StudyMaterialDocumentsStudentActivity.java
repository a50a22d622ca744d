/*
 * Shows the materials of one category, passed in through the launching intent, as an animated
 * two-column grid. Chips narrow the list by material type, by bookmark state or to videos already
 * saved in the cache directory, and a tap on a card opens the viewer chosen by the material's
 * type. init runs once from onCreate and sets every field the later handlers read: the category,
 * the progress dialog, the handler, the chips and the list views. onClick is the one entry point
 * for cards, the back button, chips, bookmark and download buttons, and card-level views carry
 * their Material as a view tag. Saving a video goes from a confirm dialog to downloadYoutubeVideo,
 * which picks a 360p stream, and then to downloadVideo, which writes "<id>.mp4" into the cache
 * directory that filterOffline and isOfflineFileCached later check.
 */
package com.lorlavio.example.student.view.activity.batch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.google.android.material.chip.Chip;
import com.harshmandan.youtube_extractor.Interfaces.YoutubeExtractorCallback;
import com.harshmandan.youtube_extractor.Models.VideoStream;
import com.harshmandan.youtube_extractor.YoutubeExtractor;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlavio.example.R;
import com.lorlavio.example.api_package.APIClient;
import com.lorlavio.example.api_package.APIInterface;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.dao.batches.ResponceClass;
import com.lorlavio.example.student.adapter.study_material.StudyMaterialCardStudentAdapter;
import com.lorlavio.example.student.dao.study_material.Category;
import com.lorlavio.example.student.dao.study_material.Material;
import com.lorlavio.example.teacher.views.activity.batch.PlayAudioActivity;
import com.lorlavio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.lorlavio.example.teacher.views.activity.batch.VimeoVideosActivity;
import com.lorlavio.example.teacher.views.activity.batch.WatchOfflineVideoActivity;
import com.lorlavio.example.teacher.views.activity.batch.WatchYouTubeVideoActivity;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.BaseActivity;
import com.lorlavio.example.views.BaseView.Env;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view registered with setOnClickListener(this), and every card through the adapter, lands
 * in onClick, so BaseActivity must supply the View.OnClickListener type that this class is passed
 * as.
 */
public class StudyMaterialDocumentsStudentActivity extends BaseActivity {

    /**
     * Used only for the log line written when decodeLink cannot decode a link.
     */
    private static final String TAG = "error45";
    /**
     * Built in init with memory and disk caching and EXIF orientation handling, and used by
     * showImagePreview for every image it loads.
     */
    private DisplayImageOptions displayOptions;
    private CoordinatorLayout coordinatorLayout;
    protected DownloadFile downloadFile;
    protected DownloadFile.Listener listener;
    private ImageView deleteButton;
    private ImageButton backButton;
    private SwipeRefreshLayout swipeRefresh;
    private AnimatedRecyclerView materialRecyclerView;
    /**
     * Holds this activity and is handed to each new StudyMaterialCardStudentAdapter, so taps on
     * cards and their buttons reach onClick.
     */
    private View.OnClickListener clickListener;
    /**
     * Read from the "chapter" intent extra in init. Every filter method iterates its material
     * list, and init shows the full list only when the extra is present.
     */
    private Category category;
    /**
     * Created in init on the main thread. It carries the 18-second access-count timer of
     * showImagePreview, and closing the preview clears everything pending on it.
     */
    private Handler handler;
    /**
     * One dialog, created in init, is reconfigured and shown again by every downloadVideo call,
     * and its Cancel button cancels the download held in downloadId.
     */
    private ProgressDialog progressDialog;
    private AppCompatTextView noDataText;
    private Chip chipAll;
    private Chip chipVideo;
    private Chip chipDocument;
    private Chip chipPhoto;
    private Chip chipBookMark;
    private Chip chipOffline;
    /**
     * Set once any bookmark request gets a server reply, so onBackPressed can return RESULT_OK to
     * the caller.
     */
    private boolean resultChanged = false;
    /**
     * Set by downloadYoutubeVideo before extraction starts, and downloadVideo names its file
     * videoId + ".mp4". The value must therefore be in place before downloadVideo runs, or the
     * file gets the wrong name.
     */
    private String videoId = "";
    private Material material = null;
    /**
     * Holds the id PRDownloader returns for the latest download, which the progress dialog's
     * Cancel button passes to PRDownloader.cancel.
     */
    private int downloadId = 0;
    /**
     * True only while the offline chip is selected, or when a bookmark tap finds it checked. While
     * true, tapping a video card plays the cached file instead of streaming.
     */
    private boolean offlineMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Config's screenshot mode is on, FLAG_SECURE keeps this window's content out of
        // screenshots and non-secure displays.
        if (Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_study_material_detail_student2);
        // onCreate already runs on the main thread, and runOnUiThread runs its Runnable at once
        // when called there, so init completes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Reuses the shared progress dialog as a horizontal bar that only its Cancel button can close.
     * It then starts a PRDownloader transfer of videoUrl into the cache directory, and the
     * callbacks below update or dismiss that dialog.
     */
    private void downloadVideo(Material material, String videoUrl) {
        try {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(getResources().getString(R.string.downloading));
            progressDialog.setMessage(getResources().getString(R.string.preparing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The button closes the dialog and cancels the transfer by its stored id, and the
            // onCancel listener below then shows the "Cancelled" toast.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    PRDownloader.cancel(downloadId);
                }
            });
            progressDialog.show();

            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setDatabaseEnabled(true)
                    .build();
            // The downloader is initialized again on every call, with its database enabled so the
            // library keeps download state between runs.
            PRDownloader.initialize(getApplicationContext(), config);

            // The target is "<cacheDir>/<videoId>.mp4", the same path that isOfflineFileCached and
            // the offline player in onClick build from the same id.
            downloadId = PRDownloader.download(videoUrl, Env.currentActivity.getCacheDir().getAbsolutePath(), videoId + ".mp4")
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            // Replaces the "downloading" title set above once the transfer
                            // actually begins or resumes.
                            progressDialog.setTitle(getResources().getString(R.string.download_started));
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Multiplying before dividing keeps whole-number precision. For
                            // example, 5,242,880 of 20,971,520 bytes gives 524,288,000 /
                            // 20,971,520 = 25, and the percent fits an int for toIntExact.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            progressDialog.setProgress(Math.toIntExact(progressPercent));
                            // Shows progress as two megabyte figures, for example 5,242,880 of
                            // 20,971,520 bytes reads "5.00Mb/20.00Mb".
                            progressDialog.setMessage(formatMegabytes(progress.currentBytes) + "/" + formatMegabytes(progress.totalBytes));
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The file stays in the cache directory, where filterOffline and the
                            // download button's duplicate check will now find it.
                            Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "File downloaded successfully", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            progressDialog.dismiss();
                            // A server's error answer carries no connection exception.
                            Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "" + (error.getConnectionException() != null ? error.getConnectionException().getMessage() : getResources().getString(R.string.server_error)), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            // A failure while setting up the dialog or starting the transfer is only printed, and
            // the user gets no message.
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadYoutubeVideo(Material mat, String url) {
        material = mat;
        videoId = url;
        String videoUrl = "";
        if (url.length() == 11) {
            videoUrl = Util.getFullYouTubeUrl(url);
        } else {
            videoUrl = url;
        }

        new YoutubeExtractor().Extract(videoUrl, "NewPipeExtractor", new YoutubeExtractorCallback() {
            @Override
            public void onError(String error) {
                // Switches to the UI thread to close the dialog opened at confirmation and show an
                // error toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.dismissProDialog();
                        Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "some error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(List<VideoStream> list) {
                // A null or empty stream list closes the confirmation's progress dialog and ends
                // without downloading.
                if (list == null || list.size() <= 0) {
                    Util.dismissProDialog();
                    Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "null", Toast.LENGTH_SHORT).show();
                    return;
                }

                String hd360 = "";

                // Walks the streams in order, skips any without a quality label, and keeps the URL
                // of the first labelled 360p in any letter case. For labels [none, "720p",
                // "360P"], the third stream's URL is taken.
                for (VideoStream video : list) {
                    if (TextUtils.isEmpty(video.getQualityLabel())) {
                        continue;
                    }
                    if (video.getQualityLabel().equalsIgnoreCase("360P")) {
                        hd360 = video.getUrl();
                        break;
                    }
                }

                // Closes the progress dialog opened when the user confirmed the save, before
                // downloadVideo shows its own. If no 360p stream was found, nothing is downloaded.
                Util.dismissProDialog();
                if (!TextUtils.isEmpty(hd360)) {
                    downloadVideo(mat, hd360);
                }

            }
        });
    }

    /**
     * Keeps materials whose saved flag is true, in category order. updateBookmarkOnServer calls it
     * again after a successful change while the bookmark chip is checked, so an unsaved card drops
     * out.
     */
    private void filterBookmarked() {
        try {
            List<Material> filteredList = new ArrayList<>();
            for (Material material : category.getMaterials()) {
                if (material.getSaved())
                    filteredList.add(material);
            }
            showMaterials(filteredList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps type-0 materials. In onClick these fall to the default branch and open through
     * openMaterial.
     */
    private void filterDocuments() {
        try {
            List<Material> filteredList = new ArrayList<>();
            for (Material material : category.getMaterials()) {
                if (material.getType() == 0)
                    filteredList.add(material);
            }
            showMaterials(filteredList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the video materials whose "<id>.mp4" file exists in the cache directory. The inner
     * catch means a failure on one material stops the scan, but the items found before it are
     * still shown.
     */
    private void filterOffline() {
        try {

            List<Material> filteredList = new ArrayList<>();

            try {
                for (Material material : category.getMaterials()) {
                    // The link is decoded and reduced to an id for every material, and the type
                    // check only happens afterwards.
                    String link = decodeLink(material.getLink());
                    // Uses the same 11-character rule as the download button, so the name checked
                    // here is the one downloadVideo wrote. An 11-character link is kept as is, and
                    // a longer one goes through Util.getYouTubeId.
                    if (link.length() != 11) {
                        link = Util.getYouTubeId(link);
                    }
                    if (material.getType() == 2)
                        if (isOfflineFileCached("/" + link + ".mp4")) {
                            filteredList.add(material);
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showMaterials(filteredList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps type-1 materials, the ones onClick opens in the image preview dialog.
     */
    private void filterPhotos() {
        try {
            List<Material> filteredList = new ArrayList<>();
            for (Material material : category.getMaterials()) {
                if (material.getType() == 1)
                    filteredList.add(material);
            }
            showMaterials(filteredList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps type-2 materials, the ones onClick plays through the cached or streaming video player.
     * As in filterOffline, an exception mid-loop still shows the items collected so far.
     */
    private void filterVideos() {
        try {
            List<Material> filteredList = new ArrayList<>();

            try {
                for (Material material : category.getMaterials()) {
                    if (material.getType() == 2)
                        filteredList.add(material);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showMaterials(filteredList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts bytes to binary megabytes with two decimals, for example 1,572,864 bytes becomes
     * "1.50Mb". The English locale keeps a dot as the decimal mark whatever the device language.
     */
    private String formatMegabytes(long bytes) {
        double mb = bytes / (1024.0 * 1024);

        return String.format(Locale.ENGLISH, "%.2fMb", mb);
    }

    /**
     * Replaces the grid's adapter with a new one over the given list, or hides the grid and shows
     * the no-data text when the list is null or empty. Any exception falls back to the no-data
     * view as well.
     */
    private void showMaterials(List<Material> materials) {
        try {
            if (materials != null && materials.size() > 0) {

                // The display date is rebuilt from getCreatedAt each time, turning the ISO
                // timestamp into month name and year. Repeated filtering therefore gives the same
                // text rather than reformatting an already formatted value.
                for (Material material : materials)
                    material.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM yyyy", material.getCreatedAt()));

                StudyMaterialCardStudentAdapter materialCardAdapter = new StudyMaterialCardStudentAdapter(StudyMaterialDocumentsStudentActivity.this, materials, clickListener, false);
                materialRecyclerView.setAdapter(materialCardAdapter);
                materialRecyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // Replays the grid's entry animation for the newly set adapter.
                materialRecyclerView.scheduleLayoutAnimation();
            } else {
                materialRecyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            materialRecyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-screen dialog with a pinch-zoomable image loaded from the server path plus
     * imageUrl. When the material has an access limit, it starts a timer that counts a viewing,
     * and the close button cancels that timer and sends a time report.
     */
    private void showImagePreview(String imageUrl, final String id, int attempts) {

        try {
            final long startTime = System.currentTimeMillis();
            final Dialog dialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps are disabled, so the close button is the only way out and its
            // timer cancel and time report always run.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Config.getScreenShotMode())
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            dialog.setContentView(R.layout.preview_image);
            ImageView btnIvClose = dialog.findViewById(R.id.btnIvClose);

            ImageView ivPreviewImage = dialog.findViewById(R.id.iv_preview_image);
            // ImageMatrixTouchHandler adds pinch-to-zoom and panning to the preview image.
            ivPreviewImage.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));

            ImageLoader.getInstance().
                    displayImage("https://api.example/" + imageUrl, ivPreviewImage, displayOptions);

            // Viewings are only counted for materials with a positive attempt limit, the same
            // condition onClick uses before checking Config's count.
            if (attempts > 0) {
                // Counts one access once the image has been open for 18 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Config.setMaterialAccess(Config.getMaterialAccess(id) + 1, id);
                    }
                }, 18000);
            }

            btnIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every pending callback on the shared handler, so closing within 18
                    // seconds leaves the access count unchanged.
                    handler.removeCallbacksAndMessages(null);
                    dialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        // Elapsed time in whole seconds by integer division, for example 18,900 ms
                        // gives 18.
                        final long time = (System.currentTimeMillis() - startTime) / 1000;
                        // The report is only sent while a connection is present, and a preview
                        // closed offline is not reported.
                        Util.updateReport(Config.getUserType(), 2, time, id);
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown instead of opening a material once Config's access count for it has reached its
     * attempt limit. The dialog has no buttons, so the default cancelable behaviour of AlertDialog
     * closes it.
     */
    private void showAccessLimitDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("Limit Reached...");
        builder.setMessage("You are not allowed to Access this Material anymore as you have exceeded the number times it can be Accessed..");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Flips the saved flag and swaps the icon to match. The bookmark handler calls it once before
     * the server request and again on any failure, so two calls leave the material and icon as
     * they were. The view must be an AppCompatImageButton.
     */
    private void toggleBookmark(Material material, View v) {
        try {
            material.setSaved(!material.getSaved());
            if (material.getSaved()) {
                ((AppCompatImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_round_bookmark));
            } else
                ((AppCompatImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_round_unbookmark));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMaterial(Material material) {
        // The decoded link is a path relative to the server, so an empty decode still yields the
        // bare server prefix. onClick only reaches here after rejecting empty links.
        String url = "https://api.example/" + decodeLink(material.getLink());

        // On Lollipop and above, a URL ending in ".pdf" in any letter case opens the in-app PDF
        // viewer with extras "url", "id" and "attempt". Every other file is handed to the system
        // DownloadManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("id", material.getId());
            intent.putExtra("attempt", material.getAttempts());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            DownloadManager downloadmanager;
            // Above API 25, the file goes to the app's own external Documents folder, and on older
            // versions to the public Downloads folder. Either way it is named by the URL's last
            // path segment, so a URL ending in /notes.docx saves as notes.docx.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                DownloadManager.Request request;
                request = new DownloadManager.Request(Uri.parse(url));

                //Setting title of request
                request.setTitle(material.getName());

                //Setting description of request
                request.setDescription(getResources().getString(R.string.downloading));
                // The notification is visible while downloading and remains after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Keeps the request out of the system Downloads app's list.
                request.setVisibleInDownloadsUi(false);
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
                downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                downloadmanager.enqueue(request);
            } else {
                downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);

                //Setting title of request
                request.setTitle(material.getName());

                //Setting description of request
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setVisibleInDownloadsUi(false);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                downloadmanager.enqueue(request);
            }
            // The receiver reacts to any DownloadManager completion broadcast, not only this
            // request, and then unregisters itself.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.dismissProDialog();
                    unregisterReceiver(this);
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // This progress dialog stays up until the receiver above sees a download-complete
            // broadcast and dismisses it.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    // Drops the 5-character prefix and 4-character suffix, then URL-safe Base64-decodes the rest
    private String decodeLink(String link) {
        // Links shorter than 9 characters, null or malformed give ""; e.g. a 20-character link
        // leaves characters 5 to 15, 11 characters, to decode.
        if (link != null && link.length() >= 9) {
            String tempLink = link.substring(5, link.length() - 4);
            try {
                // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'. Malformed input
                // throws IllegalArgumentException, which is caught below and returns "".
                byte[] data = Base64.decode(tempLink, Base64.URL_SAFE);
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.d(TAG, "" + e.getMessage());
                return "";
            }
        } else
            return "";
    }

    /**
     * Builds the image options, binds the views and chips, configures the two-column grid, and
     * loads the category from the intent. Everything is wrapped in one catch, so a failure
     * part-way leaves later fields unset and is only printed.
     */
    private void init() {
        try {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // The adapters built later receive this listener, so card-level taps come back to
            // onClick.
            clickListener = this;
            handler = new Handler();
            // The dialog is tied to Env.currentActivity rather than to this instance.
            progressDialog = new ProgressDialog(Env.currentActivity);
            chipAll = findViewById(R.id.chipAll);
            chipVideo = findViewById(R.id.chipVideo);
            chipDocument = findViewById(R.id.chipDocument);
            chipPhoto = findViewById(R.id.chipPhoto);
            chipBookMark = findViewById(R.id.chipBookMark);
            chipOffline = findViewById(R.id.chipOffline);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            materialRecyclerView = findViewById(R.id.download_data_recycler_view);
            backButton = findViewById(R.id.imbBack);
            deleteButton = findViewById(R.id.imbDelete1);
            // This screen hides both the delete button and the chapter menu button.
            deleteButton.setVisibility(View.GONE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(Env.currentActivity, 2);
            materialRecyclerView.setLayoutManager(gridLayoutManager);
            // The decoration's span count of 2 must match the layout manager's two columns for the
            // spacing to line up.
            materialRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            materialRecyclerView.setItemAnimator(new DefaultItemAnimator());
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleText = findViewById(R.id.titleText);
            titleText.setSelected(true);
            AppCompatImageButton menuButton = findViewById(R.id.ibChapterMenuBar);
            menuButton.setVisibility(View.GONE);
            noDataText = findViewById(R.id.txtNoData);

            backButton.setOnClickListener(this);
            chipAll.setOnClickListener(this);
            chipVideo.setOnClickListener(this);
            chipDocument.setOnClickListener(this);
            chipPhoto.setOnClickListener(this);
            chipBookMark.setOnClickListener(this);
            chipOffline.setOnClickListener(this);
            // The toolbar shows the batch name from the intent, and the title text shows the
            // category name.
            toolbar.setTitle(getIntent().getStringExtra("batch_name"));

            // Without the "chapter" extra, category stays null and the grid is left as laid out.
            category = (Category) getIntent().getSerializableExtra("chapter");
            if (category != null) {
                titleText.setText(category.getName());
                showMaterials(category.getMaterials());
            }
            // Pull-to-refresh reloads nothing here. It stops the spinner, returns RESULT_OK to the
            // caller and closes this screen.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    swipeRefresh.setRefreshing(false);
                    setResult(RESULT_OK);
                    finish();
                    Util.endAct(Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the material id and its already flipped saved flag with the stored JWT. A body code of
     * 200 confirms the change, and any other answer, exception or network failure flips the flag
     * and icon back.
     */
    private void updateBookmarkOnServer(final Material material, final View view) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ResponceClass> call = apiInterface.UpdateBookmarkStudent(Config.getJwtToken(), material.getId(), material.getSaved());

        call.enqueue(new Callback<ResponceClass>() {
            @Override
            public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                Util.dismissProDialog();
                // Set on every reply, including error replies, so going back afterwards reports
                // RESULT_OK.
                if (!resultChanged) {
                    resultChanged = true;
                }
                try {
                    if (response.body() != null && response.body().getCode() == 200) {
                        if (material.getSaved())
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.material_has_been_saved), Env.currentActivity);
                        else
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.material_has_been_unsaved), Env.currentActivity);

                        // With the bookmark filter active, the list is rebuilt so a card just
                        // unsaved disappears at once.
                        if (chipBookMark.isChecked())
                            filterBookmarked();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        // Reverts the earlier optimistic toggle, because the server did not
                        // confirm it.
                        toggleBookmark(material, view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    toggleBookmark(material, view);
                }
            }

            @Override
            public void onFailure(Call<ResponceClass> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                t.printStackTrace();
                // A network failure reverts the local toggle in the same way as a rejected reply.
                toggleBookmark(material, view);
            }
        });
    }

    /**
     * Paints the first chip in the primary colour with white text and the other five white with
     * grey text. Only the first position matters, and the order of the rest has no effect.
     */
    private void highlightChips(Chip chip1, Chip chip2, Chip chip3, Chip chip4, Chip chip5, Chip chip6) {
        try {
            // Called from onClick on the main thread, so runOnUiThread applies the colours at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    chip1.setTextColor(getResources().getColor(R.color.white));
                    chip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    chip2.setTextColor(getResources().getColor(R.color.material_grey800));
                    chip3.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    chip3.setTextColor(getResources().getColor(R.color.material_grey800));
                    chip4.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    chip4.setTextColor(getResources().getColor(R.color.material_grey800));
                    chip5.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    chip5.setTextColor(getResources().getColor(R.color.material_grey800));
                    chip6.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    chip6.setTextColor(getResources().getColor(R.color.material_grey800));

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a path relative to the cache directory, such as "/abc.mp4", and File joins
     * it to the cache directory. Any exception is treated as not cached.
     */
    private boolean isOfflineFileCached(String videoId) {
        File file;
        try {
            file = new File(Env.currentActivity.getCacheDir(), videoId);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the shared download dialog only when it is showing, and any exception is printed.
     */
    public void hideProgress() {
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the offline player started from onClick. When it returns RESULT_CANCELED,
     * the offline list is rebuilt from the files currently in the cache.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "Result", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterOffline();
                    }
                });

            }
        }
    }

    /**
     * After any bookmark reply, the caller gets RESULT_OK and the screen finishes with its
     * shared-element transition. Otherwise default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (resultChanged) {
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        } else
            super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. Cards and bookmark buttons carry their Material under
     * the tag keys R.id.root and R.id.ibBookMark, and the download button carries it as its plain
     * tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                try {
                    // The tag key must match the one the adapter uses, or the cast below fails and
                    // the tap is only printed.
                    final Material material = (Material) v.getTag(R.id.root);
                    final String link = decodeLink(material.getLink());

                    // Null, too short or undecodable links all decode to "", which shows the "link
                    // not found" snackbar instead of opening anything.
                    if (!TextUtils.isEmpty(link)) {
                        switch (material.getType()) {
                            case 1: {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A limit is enforced only when attempts is above zero,
                                        // and a stored count at or over it blocks opening. For
                                        // example, with attempts 3, a count of 3 shows the limit
                                        // dialog and a count of 2 opens the preview.
                                        if (material.getAttempts() > 0) {
                                            if (Config.getMaterialAccess(material.getId()) >= material.getAttempts())
                                                showAccessLimitDialog();
                                                else
                                                showImagePreview(link, material.getId(), material.getAttempts());
                                        }else
                                            showImagePreview(link, material.getId(), material.getAttempts());
                                    }
                                });
                            }
                            break;
                            case 2: {

                                // As in filterOffline and the download button, an 11-character
                                // link is used as the id and any other link goes through
                                // Util.getYouTubeId.
                                String videoId = link;
                                if (link.length() == 11) {
                                    videoId = link;
                                } else {
                                    videoId = Util.getYouTubeId(link);
                                }
                                // The cached file is played only in offline mode. Outside it, or
                                // with no file present, the video streams even if a cached copy
                                // exists.
                                if (offlineMode && isOfflineFileCached("/" + videoId + ".mp4")) {
                                    Intent intent = new Intent(Env.currentActivity, WatchOfflineVideoActivity.class);
                                    intent.putExtra("mId", material.getId());
                                    // The same file as getCacheDir() plus "/<id>.mp4" in
                                    // isOfflineFileCached.
                                    intent.putExtra("videoId", getCacheDir().getAbsolutePath() + "/" + videoId + ".mp4");
                                    // Request code 1 is what onActivityResult checks to refresh
                                    // the offline list on return.
                                    startActivityForResult(intent, 1);
                                    Util.startAct(Env.currentActivity);
                                }
                                else
                                if (material.getAttempts() > 0) {
                                    if (Config.getMaterialAccess(material.getId()) >= material.getAttempts())
                                        showAccessLimitDialog();
                                        else {
                                        Intent intent = new Intent(Env.currentActivity, WatchYouTubeVideoActivity.class);
                                        // The streaming player receives the full decoded link, not
                                        // the extracted id.
                                        intent.putExtra("videoId", link);
                                        intent.putExtra("id", material.getId());
                                            intent.putExtra("attempts", material.getAttempts());
                                        startActivity(intent);
                                        Util.startAct(Env.currentActivity);
                                        }
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(Env.currentActivity, WatchYouTubeVideoActivity.class);
                                        intent.putExtra("videoId", link);
                                        intent.putExtra("id", material.getId());
                                        intent.putExtra("attempts", material.getAttempts());
                                        startActivity(intent);
                                        Util.startAct(Env.currentActivity);
                                    }
                                }
                                break;
                                // Type 4 opens PlayAudioActivity with the link, id, name and
                                // attempt limit, after the same access-limit check.
                                case 4: {
                                    if (material.getAttempts() > 0) {
                                        if (Config.getMaterialAccess(material.getId()) >= material.getAttempts())
                                            showAccessLimitDialog();
                                        else {
                                            Intent intent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                                            intent.putExtra("audioId", link);
                                            intent.putExtra("id", material.getId());
                                            intent.putExtra("name", material.getName());
                                            intent.putExtra("attempts", material.getAttempts());
                                            startActivity(intent);
                                            Util.startAct(Env.currentActivity);
                                        }
                                    } else {
                                        Intent intent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                                        intent.putExtra("audioId", link);
                                        intent.putExtra("id", material.getId());
                                        intent.putExtra("name", material.getName());
                                        intent.putExtra("attempts", material.getAttempts());
                                        startActivity(intent);
                                        Util.startAct(Env.currentActivity);
                                    }
                                }
                                break;
                                // Type 5 opens VimeoVideosActivity with the link as "videoUrl",
                                // after the same access-limit check.
                                case 5: {
                                    if (material.getAttempts() > 0) {
                                        if (Config.getMaterialAccess(material.getId()) >= material.getAttempts())
                                            showAccessLimitDialog();
                                        else {
                                            Intent intent = new Intent(Env.currentActivity, VimeoVideosActivity.class);
                                            intent.putExtra("videoUrl", link);
                                            intent.putExtra("id", material.getId());
                                            intent.putExtra("attempts", material.getAttempts());
                                            startActivity(intent);
                                            Util.startAct(Env.currentActivity);
                                        }
                                    } else {
                                        Intent intent = new Intent(Env.currentActivity, VimeoVideosActivity.class);
                                        intent.putExtra("videoUrl", link);
                                        intent.putExtra("id", material.getId());
                                        intent.putExtra("attempts", material.getAttempts());
                                        startActivity(intent);
                                        Util.startAct(Env.currentActivity);
                                    }
                                }
                                break;
                                // Every other type, including 0, goes through openMaterial, which
                                // opens the PDF viewer or starts a system download.
                                default: {
                                    if (material.getAttempts() > 0) {
                                        if (Config.getMaterialAccess(material.getId()) >= material.getAttempts())
                                            showAccessLimitDialog();
                                        else
                                            openMaterial(material);
                                    } else
                                        openMaterial(material);
                                }
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "Material link not found", Env.currentActivity);
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Closes the screen without setting a result, unlike onBackPressed, so bookmark
                // changes are not reported through this button.
                case R.id.imbBack: {
                    finish();
                    Util.endAct(Env.currentActivity);
                }
                break;
                // A false download flag blocks saving with a toast. A null flag runs the same
                // confirm-and-download flow as true.
                case R.id.ibdownload: {
                    final Material material = (Material) v.getTag();
                    String link = decodeLink(material.getLink());

                    if (material.getAllowDl() != null) {
                        if (!material.getAllowDl()) {
                            Toast.makeText(StudyMaterialDocumentsStudentActivity.this, "This video is not available to download...", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            String videoId = link;
                            // Derives the same id as filterOffline, so the duplicate check and the
                            // downloaded file name agree.
                            if (link.length() == 11) {
                                videoId = link;
                            } else {
                                videoId = Util.getYouTubeId(link);
                            }
                            // A video already in the cache is not downloaded again, and a snackbar
                            // says so.
                            if (isOfflineFileCached("/" + videoId + ".mp4")) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.save_in_offline), Env.currentActivity);
                                return;
                            }
                            // A final copy is needed so the anonymous dialog listener can capture
                            // the id.
                            final String finalVideoId = videoId;
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            // downloadYoutubeVideo dismisses this dialog once the
                                            // extractor answers.
                                            Util.showProDialog(Env.currentActivity);
                                            downloadYoutubeVideo(material, finalVideoId);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                            builder.setMessage("Do you want to save this video offline?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                        }
                    } else {
                        // Same flow as the allowed branch, for materials that carry no download
                        // flag.
                        String videoId = link;
                        if (link.length() == 11) {
                            videoId = link;
                        } else {
                            videoId = Util.getYouTubeId(link);
                        }
                        if (isOfflineFileCached("/" + videoId + ".mp4")) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.save_in_offline), Env.currentActivity);
                            return;
                        }
                        final String finalVideoId = videoId;
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        Util.showProDialog(Env.currentActivity);
                                        downloadYoutubeVideo(material, finalVideoId);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                        builder.setMessage("Do you want to save this video offline?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
                break;
                case R.id.ibBookMark: {
                    try {
                        // The offline mode follows the offline chip's checked state at the time of
                        // the tap.
                        offlineMode = chipOffline.isChecked();
                        final Material material = (Material) v.getTag(R.id.ibBookMark);

                        // Without internet, nothing is toggled and only a toast is shown.
                        if (Util.hasInternet(Env.currentActivity)) {
                            // The flag is flipped locally first, so the request sends the new
                            // value, and updateBookmarkOnServer flips it back if the server does
                            // not confirm.
                            toggleBookmark(material, v);
                            Util.showProDialog(Env.currentActivity);
                            updateBookmarkOnServer(material, v);
                        } else {
                            Util.showNoInternetToast();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Shows the whole category list again and leaves offline mode.
                case R.id.chipAll:
                    offlineMode = false;
                    showMaterials(category.getMaterials());
                    highlightChips(chipAll, chipVideo, chipDocument, chipPhoto, chipBookMark, chipOffline);
                    break;
                case R.id.chipVideo:
                    offlineMode = false;
                    highlightChips(chipVideo, chipAll, chipDocument, chipPhoto, chipBookMark, chipOffline);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterVideos();
                        }
                    });
                    break;
                case R.id.chipDocument:
                    offlineMode = false;
                    highlightChips(chipDocument, chipAll, chipVideo, chipPhoto, chipBookMark, chipOffline);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterDocuments();
                        }
                    });
                    break;
                case R.id.chipPhoto:
                    offlineMode = false;
                    highlightChips(chipPhoto, chipAll, chipVideo, chipDocument, chipBookMark, chipOffline);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterPhotos();
                        }
                    });
                    break;
                case R.id.chipOffline:
                    // This is the only chip that turns offline mode on, making video taps play
                    // cached files.
                    offlineMode = true;
                    // The offline chip is painted as selected, and all five others are painted
                    // unselected.
                    highlightChips(chipOffline, chipBookMark, chipAll, chipVideo, chipDocument, chipPhoto);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterOffline();
                        }
                    });
                    break;
                case R.id.chipBookMark:
                    offlineMode = false;
                    highlightChips(chipBookMark, chipAll, chipVideo, chipDocument, chipPhoto, chipOffline);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterBookmarked();
                        }
                    });
                    break;
            }
        }

    /**
     * These checks run each time the screen comes to the foreground. Developer options or a
     * detected emulator show the permission-denied message, and a non-empty result from
     * Util.appInstalledOrNot is shown in a settings dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.isDeveloperOption())
            Util.showPermissionDenied();
        String appInstalled = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(appInstalled))
            Util.showOKSettingIntentDialog(appInstalled);
        if (Util.isEmulatorDetect())
            Util.showPermissionDenied();

    }
}
