/*
 * Lists the study materials of one chapter that already have an offline video copy in the app
 * cache, and lets the student open, bookmark, download or delete them. init reads the chapter from
 * the launching intent. loadOfflineMaterials keeps only the type 2 materials whose decoded link
 * maps to a cached "<id>.mp4" file, and showMaterials binds them to a two-column grid. Every card
 * and toolbar click reaches onClick, which dispatches by view id to bookmark updates, YouTube
 * stream extraction followed by a PRDownloader video download, deletion of selected cached files,
 * or viewers for images, videos, audio and documents. All these paths share decodeLink and the
 * same id-to-file-name rule, and hasBookmarkChanged decides what back navigation returns.
 */
package com.lorlavio.example.student.view.activity.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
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

public class StudyMaterialDocumentsStudentDownloadActivity extends BaseActivity {

    protected DownloadFile.Listener listener;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private Category chapter;
    private AnimatedRecyclerView downloadRecyclerView;
    private AppCompatTextView noDataText;
    /**
     * Becomes true once any bookmark response arrives, even one with an error code; onBackPressed
     * reads it to choose between RESULT_OK and the default back behaviour.
     */
    private boolean hasBookmarkChanged = false;
    /**
     * Holds the activity itself, set in init and handed to the adapter so card clicks reach
     * onClick.
     */
    private View.OnClickListener clickListener;
    private ImageButton backButton;
    private ImageView deleteButton;
    /**
     * Set by extractAndDownloadVideo to the bare id it receives, before any URL expansion.
     * downloadVideo names the cache file "<videoId>.mp4" from this field, so the extraction must
     * run first.
     */
    private String videoId = "";
    private DisplayImageOptions imageOptions;
    private Material selectedMaterial = null;
    private boolean bookmarkPending = false;
    /**
     * Id returned by PRDownloader.download for the current video; the progress dialog's Cancel
     * button cancels by it. It stays 0 until a download has started.
     */
    private int downloadId = 0;
    protected DownloadFile downloadFile;

    /**
     * Flips the material's saved flag and shows the icon that matches the new state. onClick calls
     * it once before the request is sent, and updateBookmark calls it again on any failure to flip
     * back, so a failed request leaves both flag and icon as they were. The view has to be an
     * AppCompatImageButton; if the cast throws, the exception is printed but the flag has already
     * been flipped.
     */
    private void updateBookmarkIcon(Material material, View view) {
        try {
            material.setSaved(!material.getSaved());
            if (material.getSaved()) {
                ((AppCompatImageButton) view).setImageDrawable(getResources().getDrawable(R.drawable.ic_round_bookmark));
            } else {
                ((AppCompatImageButton) view).setImageDrawable(getResources().getDrawable(R.drawable.ic_round_unbookmark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the decoded link to a fixed base URL. On Lollipop and later, a URL ending in .pdf,
     * in any letter case, opens ViewPdfTeacherActivity with the url and material id instead of
     * downloading. Every other URL is queued with the system DownloadManager. Above N_MR1 the file
     * goes to the app's external Documents directory, otherwise to the public Downloads directory,
     * and in both cases it is named after the URL's last path segment.
     */
    private void downloadDocument(Material material) {
        String url = "https://files.example/" + decodeLink(material.getLink());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("id", material.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(material.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setVisibleInDownloadsUi(false);
                // The saved file name is the URL's last path segment, so a link ending in
                // "notes/ch1.docx" is saved as "ch1.docx".
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
                downloadManager.enqueue(request);
            } else {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(material.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                downloadManager.enqueue(request);
            }
            // The progress dialog shown below is dismissed by the next download-complete broadcast
            // the receiver gets; the receiver then unregisters itself.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.dismissProDialog();
                    unregisterReceiver(this);
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * Strips a fixed 5-character prefix and 4-character suffix, then URL-safe Base64-decodes the
     * rest as UTF-8. A 20-character link decodes characters 5 to 15, which is 10 characters. A
     * link that is null, shorter than 9 characters or malformed returns "", as an empty one does,
     * which the callers treat as "no link".
     */
    private String decodeLink(String link) {
        // A length of at least 9 keeps substring(5, length - 4) valid. Exactly 9 characters leaves
        // an empty middle, which decodes to "".
        if (link != null && link.length() >= 9) {
            String encoded = link.substring(5, link.length() - 4);
            try {
                byte[] data = Base64.decode(encoded, Base64.URL_SAFE);
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // The exception is only logged; control falls through and returns "".
                Log.d("error45", e.getMessage() + "");
            }
        }
        return "";
    }

    /**
     * Builds the image options, wires the views and the two-column grid, then reads the
     * "batch_name" and the serialized "chapter" extras. Materials load only when a chapter was
     * passed. Without one, the grid and the no-data text keep their layout defaults. Any exception
     * stops the rest of setup and is only printed.
     */
    private void init() {
        try {

            //region Initialize Regions

            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // The activity is passed wherever a View.OnClickListener is expected, so all card
            // clicks land in the onClick below.
            clickListener = this;
            progressDialog = new ProgressDialog(Env.currentActivity);
            downloadRecyclerView = findViewById(R.id.download_data_recycler_view);
            backButton = findViewById(R.id.imbBack);
            deleteButton = findViewById(R.id.imbDelete1);
            GridLayoutManager layoutManager = new GridLayoutManager(Env.currentActivity, 2);
            downloadRecyclerView.setLayoutManager(layoutManager);
            // Spacing decoration for two columns, matching the span count given to the layout
            // manager above.
            downloadRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            downloadRecyclerView.setItemAnimator(new DefaultItemAnimator());
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = findViewById(R.id.titleText);
            toolbarTitle.setSelected(true);
            AppCompatImageButton materialMenu = findViewById(R.id.ibChapterMenuBar);
            // The chapter menu button is hidden on this screen.
            materialMenu.setVisibility(View.GONE);
            noDataText = findViewById(R.id.txtNoData);
            backButton.setOnClickListener(this);


            //endregion

            //region set data

            deleteButton.setOnClickListener(this::onClick);

            toolbar.setTitle(getIntent().getStringExtra("batch_name"));
            // chapter stays null when the extra is missing; the delete branch of onClick reads it
            // without a null check.
            chapter = (Category) getIntent().getSerializableExtra("chapter");
            if (chapter != null) {
                toolbarTitle.setText(chapter.getName());
                loadOfflineMaterials();
            }


            //endregion

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the already flipped saved flag to the server with the user's JWT. Only a non-null body
     * with code 200 keeps the new state and shows the saved or unsaved snackbar. A null body, any
     * other code, an exception while handling, or a network failure shows the server-error
     * snackbar and calls updateBookmarkIcon to undo the flip. Each path dismisses the progress
     * dialog that onClick showed.
     */
    private void updateBookmark(Material material, View view) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ResponceClass> call = apiInterface.UpdateBookmarkStudent(Config.getJwtToken(), material.getId(), material.getSaved());
        call.enqueue(new Callback<ResponceClass>() {
            @Override
            public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                Util.dismissProDialog();
                if (!hasBookmarkChanged)
                    hasBookmarkChanged = true;
                try {
                    if (response.body() != null && response.body().getCode() == 200) {
                        if (material.getSaved()) {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.material_has_been_saved), Env.currentActivity);
                        } else {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.material_has_been_unsaved), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        updateBookmarkIcon(material, view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    updateBookmarkIcon(material, view);
                }
            }

            @Override
            public void onFailure(Call<ResponceClass> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                t.printStackTrace();
                updateBookmarkIcon(material, view);
            }
        });
    }

    /**
     * Resolves the name against the cache directory. Callers pass "/<id>.mp4"; File(parent, child)
     * treats the leading slash as part of a relative child, so the path stays inside the cache.
     * Returns false if the lookup throws.
     */
    private boolean isFileCached(String fileName) {
        try {
            File file = new File(Env.currentActivity.getCacheDir(), fileName);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes "<id>.mp4" from the cache for each id and shows a "File not found.." toast for each
     * id without a file. The flag holds the result of the last deletion attempted. For example,
     * ids [a, b] where a is deleted and b is missing leave it true, so the success toast shows and
     * the activity finishes. If no file is found at all, it stays false and the failure toast
     * shows. The caller's progress dialog is dismissed at the end either way.
     */
    private void deleteOfflineFiles(List<String> list) {
        boolean delete = false;
        for (String s : list) {
            if (isFileCached("/" + s + ".mp4")) {
                File fDelete = new File(Env.currentActivity.getCacheDir(), "/" + s + ".mp4");
                delete = fDelete.delete();
            } else {
                Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "File not found..", Toast.LENGTH_SHORT).show();
            }
        }
        if (delete) {
            Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
            finish();
            Util.endAct(Env.currentActivity);
        } else
            Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
        Util.dismissProDialog();
    }

    /**
     * Shows a non-cancelable horizontal progress dialog that has a Cancel button, initializes
     * PRDownloader with its database enabled, and downloads videoLink into the cache directory as
     * "<videoId>.mp4", taking videoId from the field. The listeners change the title on start,
     * update the percentage and size text on progress, and close the dialog when the download
     * completes or fails.
     */
    private void downloadVideo(Material material, String videoLink) {
        try {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(getResources().getString(R.string.downloading));
            progressDialog.setMessage(getResources().getString(R.string.preparing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                            // Cancels the download whose id was stored in downloadId when the
                            // download was started below.
                            PRDownloader.cancel(downloadId);
                        }
                    });
            progressDialog.show();
            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setDatabaseEnabled(true)
                    .build();
            // PRDownloader has to be initialized before download is called; here it is initialized
            // again on every call.
            PRDownloader.initialize(getApplicationContext(), config);
            downloadId = PRDownloader.download(videoLink, Env.currentActivity.getCacheDir().getAbsolutePath(), videoId + ".mp4")
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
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
                            Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Multiplying before dividing keeps the integer percentage. For
                            // example, 5,242,880 of 20,971,520 bytes gives 524,288,000 /
                            // 20,971,520 = 25. ProgressDialog's default maximum is 100, which
                            // matches this scale.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            progressDialog.setProgress(Math.toIntExact(progressPercent));
                            // Shows the transferred and total sizes, for example "5.00Mb/20.00Mb"
                            // for the numbers above.
                            progressDialog.setMessage(formatMegabytes(progress.currentBytes) + "/" + formatMegabytes(progress.totalBytes));
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "File downloaded successfully", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            progressDialog.dismiss();
                            // A server's error answer carries no connection exception.
                            Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, (error.getConnectionException() != null ? error.getConnectionException().getMessage() : getResources().getString(R.string.server_error)) + "", Toast.LENGTH_SHORT).show();
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the material and the bare id in fields, expands an 11-character id into a full
     * YouTube URL through Util, and asks YoutubeExtractor for the stream list. On success, the
     * chosen stream URL goes to downloadVideo after the Util progress dialog, shown by onClick's
     * confirm button, is dismissed. A null or empty list, or an extractor error, shows a
     * "Something went wrong" toast instead.
     */
    @SuppressLint("StaticFieldLeak")
    private void extractAndDownloadVideo(Material material, String videoId) {
        selectedMaterial = material;
        this.videoId = videoId;
        if (videoId.length() == 11) {
            // Only the parameter is reassigned here; the videoId field keeps the bare id used for
            // the cache file name.
            videoId = Util.getFullYouTubeUrl(videoId);
        }
        new YoutubeExtractor().Extract(videoId, "NewPipeExtractor", new YoutubeExtractorCallback() {
            @Override
            public void onSuccess(List<VideoStream> videoStreams) {
                String downloadLink = "";
                if (videoStreams != null && videoStreams.size() > 0) {
                    for (VideoStream stream : videoStreams) {
                        // Only a stream labelled 360p, in any letter case, is used, and the first
                        // match wins. If the list has streams but none match, the method closes the
                        // progress dialog and returns without downloading.
                        if (!TextUtils.isEmpty(stream.getQualityLabel()) && stream.getQualityLabel().equalsIgnoreCase("360P")) {
                            downloadLink = stream.getUrl();
                            break;
                        }
                    }
                    Util.dismissProDialog();
                    if (!TextUtils.isEmpty(downloadLink)) {
                        downloadVideo(material, downloadLink);
                    }
                    return;
                }
                Util.dismissProDialog();
                Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                // The error callback posts its dialog and toast work to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.dismissProDialog();
                        Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the list from the chapter's materials, keeping only those of type 2 whose cache
     * holds "<id>.mp4". The id is the decoded link when it has exactly 11 characters; otherwise it
     * is Util.getYouTubeId of that link. onClick uses the same rule for download, delete and open,
     * so all of them agree on file names. If the loop throws partway through, the materials
     * gathered so far are still shown.
     */
    private void loadOfflineMaterials() {
        try {
            List<Material> materials = new ArrayList<>();
            try {
                for (Material material : chapter.getMaterials()) {
                    String videoId = decodeLink(material.getLink());
                    if (videoId.length() != 11) {
                        videoId = Util.getYouTubeId(videoId);
                    }
                    // Type 2 is the type that onClick plays as video; materials of any other type
                    // never appear in this list.
                    if (material.getType() == 2) {
                        if (isFileCached("/" + videoId + ".mp4")) {
                            materials.add(material);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showMaterials(materials);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides the byte count by 1,048,576 and formats it to two decimals with the English locale,
     * so the decimal separator is always a dot; for example, 1,572,864 bytes gives "1.50Mb".
     */
    private String formatMegabytes(long size) {
        double megaBytesSize = size / (1024.0 * 1024.0);
        return String.format(Locale.ENGLISH, "%.2fMb", megaBytesSize);
    }


    /**
     * Turns each material's ISO-style createdAt timestamp into a month-name-and-year label stored
     * with setDate, then binds a new adapter that uses the activity as its click listener. A null
     * or empty list, or any exception while binding, hides the grid and shows the no-data text.
     */
    private void showMaterials(List<Material> downloadData) {
        try {
            if (downloadData != null && downloadData.size() > 0) {
                for (Material m : downloadData
                ) {
                    m.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM yyyy", m.getCreatedAt()));
                }
                StudyMaterialCardStudentAdapter adapter = new StudyMaterialCardStudentAdapter(StudyMaterialDocumentsStudentDownloadActivity.this, downloadData, clickListener, true);
                downloadRecyclerView.setAdapter(adapter);
                downloadRecyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // Replays the recycler's layout animation for the newly bound items.
                downloadRecyclerView.scheduleLayoutAnimation();
            } else {
                downloadRecyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            downloadRecyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Opens a non-cancelable dialog with a transparent background and a pinch-zoomable image,
     * loaded through Universal Image Loader with the shared options. Closing it dismisses the
     * dialog and, when online, reports the whole seconds spent viewing to Util.updateReport
     * together with the material id. For example, 95,400 ms between opening and closing reports
     * 95, because integer division truncates.
     */
    private void showImagePreview(String link, String materialId) {
        try {
            //region Declare Initial Variables

            final long startTime = System.currentTimeMillis();
            final Dialog dialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back cannot close the preview; only the close button can, and that button is where
            // the viewing time is measured.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // FLAG_SECURE is applied to the preview dialog's own window.
            if (Config.getScreenShotMode()) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            dialog.setContentView(R.layout.preview_image);
            ImageView btnIvClose = dialog.findViewById(R.id.btnIvClose);
            ImageView ivPreviewImage = dialog.findViewById(R.id.iv_preview_image);
            ivPreviewImage.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));

            //endregion

            //region Set image

            String imagePath = "https://files.example/" + link;
            ImageLoader.getInstance().displayImage(imagePath, ivPreviewImage, imageOptions);

            //endregion

            //region click listener

            btnIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        Toast.makeText(StudyMaterialDocumentsStudentDownloadActivity.this, "" + materialId, Toast.LENGTH_SHORT).show();
                        Util.updateReport(Config.getUserType(), 2, duration, materialId);

                    }
                }
            });

            //endregion

            //region show dialog

            dialog.show();

            //endregion

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses progressDialog only if it is showing; an exception, for example before init has
     * created the dialog, is printed and ignored.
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
     * Handles the return from the offline video player, which is started with request code 1. A
     * RESULT_CANCELED return reloads the list, so it matches what the cache currently holds. The
     * super call is skipped, as the suppression notes.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Result", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                loadOfflineMaterials();
            }
        }
    }


    /**
     * After any bookmark response, reports RESULT_OK to the launching activity and finishes
     * through supportFinishAfterTransition; otherwise back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (hasBookmarkChanged) {
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the clicked view's id. The bookmark and root branches read the Material from a
     * tag keyed by their own id, while the download branch reads the plain tag, so each view needs
     * its material stored under the matching tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBookMark:
                try {
                    bookmarkPending = false;
                    Material material = (Material) v.getTag(R.id.ibBookMark);
                    // The icon is flipped before the request goes out; updateBookmark flips it
                    // back if the request fails.
                    if (Util.hasInternet(Env.currentActivity)) {
                        updateBookmarkIcon(material, v);
                        Util.showProDialog(Env.currentActivity);
                        updateBookmark(material, v);
                    } else {
                        Util.showNoInternetToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ibdownload:
                Material material = (Material) v.getTag();
                String videoId = decodeLink(material.getLink());
                // Same id rule as loadOfflineMaterials, so the file checked here is the one the
                // list and the download use.
                if (videoId.length() != 11) {
                    videoId = Util.getYouTubeId(videoId);
                }
                // The save prompt is offered only when no cached copy exists; otherwise the
                // save_in_offline message is shown.
                if (!isFileCached("/" + videoId + ".mp4")) {
                    // The inner listener needs an effectively final copy, because videoId may have
                    // been reassigned above.
                    String finalVideoId = videoId;
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    // This is Util's progress dialog, not the progressDialog
                                    // field; extractAndDownloadVideo's callbacks dismiss it before
                                    // downloadVideo shows its own.
                                    Util.showProDialog(Env.currentActivity);
                                    extractAndDownloadVideo(material, finalVideoId);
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
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.save_in_offline), Env.currentActivity);
                }
                break;

            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbDelete1:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                List<String> myDownloadedFiles = new ArrayList<>();
                                // Selection is read from the chapter's full list. The displayed
                                // list holds the same Material instances, so any selection made on
                                // shown cards is seen here.
                                for (Material material : chapter.getMaterials()) {
                                    if (material.isSelect()) {
                                        String videoId = decodeLink(material.getLink());
                                        if (videoId.length() != 11) {
                                            videoId = Util.getYouTubeId(videoId);
                                        }
                                        myDownloadedFiles.add(videoId);
                                    }
                                }
                                if (myDownloadedFiles.size() > 0) {
                                    // Deletion goes ahead only when Util.hasInternet reports a
                                    // connection; otherwise a no-internet toast is shown.
                                    if (Util.hasInternet(Env.currentActivity)) {
                                        Util.showProDialog(Env.currentActivity);
                                        deleteOfflineFiles(myDownloadedFiles);
                                    } else {
                                        Util.showToast(getResources().getString(R.string.no_internet));
                                    }
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_select_atleast_one_material), Env.currentActivity);
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Env.currentActivity);
                builder.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                break;


            case R.id.root:
                try {
                    Material study_materials = (Material) v.getTag(R.id.root);
                    String link = decodeLink(study_materials.getLink());
                    // An empty decode, which covers a null, short or malformed link, falls through
                    // to the "Material link not found" snackbar.
                    if (!TextUtils.isEmpty(link)) {
                        // Type 1 opens the image preview, type 2 plays video, type 4 plays audio,
                        // and every other type is handled as a document by downloadDocument.
                        if (study_materials.getType() == 1) {
                            StudyMaterialDocumentsStudentDownloadActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showImagePreview(link, study_materials.getId());
                                }
                            });
                        } else if (study_materials.getType() == 2) {
                            String videoIdOffline;
                            if (link.length() == 11) {
                                videoIdOffline = link;
                            } else {
                                videoIdOffline = Util.getYouTubeId(link);
                            }
                            // A cached copy plays offline. Otherwise the decoded link is streamed
                            // through WatchYouTubeVideoActivity.
                            if (isFileCached("/" + videoIdOffline + ".mp4")) {
                                Intent intent = new Intent(Env.currentActivity, WatchOfflineVideoActivity.class);
                                intent.putExtra("mId", study_materials.getId());
                                // The same cache file that isFileCached found.
                                intent.putExtra("videoId", getCacheDir().getAbsolutePath() + "/" + videoIdOffline + ".mp4");
                                // Request code 1 is the code that onActivityResult checks.
                                startActivityForResult(intent, 1);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Intent intent = new Intent(Env.currentActivity, WatchYouTubeVideoActivity.class);
                                intent.putExtra("videoId", link);
                                intent.putExtra("id", study_materials.getId());
                                startActivity(intent);
                                Util.startAct(Env.currentActivity);
                            }
                        } else if (study_materials.getType() == 4) {
                            Intent intent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                            intent.putExtra("audioId", link);
                            intent.putExtra("id", study_materials.getId());
                            intent.putExtra("name", study_materials.getName());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else {
                            downloadDocument(study_materials);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Material link not found", Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * When screenshot mode is on, sets FLAG_SECURE on the window before the content view is
     * inflated. onCreate already runs on the main thread, so runOnUiThread runs init immediately
     * rather than posting it for later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_study_material_detail_student_downoad);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Runs Util's device checks on every resume. Developer options and emulator detection each
     * lead to showPermissionDenied, and a non-empty message from appInstalledOrNot is shown in a
     * settings dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }

        String dialogMessage = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(dialogMessage)) {
            Util.showOKSettingIntentDialog(dialogMessage);
        }

        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    /**
     * Makes progressDialog cancelable with a maximum of 100 and the given message, and if it is
     * already showing, dismisses it before showing it again. downloadVideo sets the same dialog to
     * non-cancelable, so whichever method runs last decides how it behaves.
     */
    public void showProgress(String message) {
        try {
            progressDialog.setCancelable(true);
            progressDialog.setTitle(getResources().getString(R.string.Please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setMessage(message);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns obtained as a percentage of total in double arithmetic; for example, 45 of 60 gives
     * 75.0, and a total of 0 gives Infinity or NaN rather than throwing.
     */
    public double calculatePercentage(double obtained, double total) {
        return obtained * 100 / total;
    }
}
