/*
 * Shows a list of Material records as study-material cards in a RecyclerView, with one card per
 * list item. onCreateViewHolder inflates the card layout, and MyViewHolder looks up its child
 * views once. onBindViewHolder then decodes the item's link, picks icons and thumbnails from the
 * item's type code, and switches the card between a locked and an unlocked state. In the unlocked
 * state, the click listener given to the constructor is attached to the card, download and
 * bookmark views, and each of those views carries the Material as a tag. Checkbox changes are
 * written straight back into the Material objects of the list the adapter holds.
 */
package com.lorlavio.example.student.adapter.study_material;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlavio.example.R;
import com.lorlavio.example.student.dao.study_material.Material;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.Env;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class StudyMaterialCardStudentAdapter extends RecyclerView.Adapter<StudyMaterialCardStudentAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so selection flags set through the checkboxes end up
     * on the caller's own Material objects.
     */
    private List<Material> materials;
    private Activity activity;
    private DisplayImageOptions imageOptions;
    private View.OnClickListener clickListener;
    /**
     * Applies to every row alike: true makes each card's checkbox visible, false removes it from
     * the layout.
     */
    private boolean showCheckBoxes;

    public StudyMaterialCardStudentAdapter(Activity activity, List<Material> materials, View.OnClickListener onClickListener, boolean show) {
        this.materials = materials;
        this.activity = activity;
        this.clickListener = onClickListener;
        this.showCheckBoxes = show;
        // One options object is shared by every displayImage call. Images are cached in memory and
        // on disk, and EXIF orientation is honoured.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
                considerExifParams(true).
                build();
    }

    //--------

    private String decodeLink(String coded) {
        // Input is expected to hold at least nine characters, five before the Base64 payload and
        // four after it. A 20-character value keeps the 11 characters at indexes 5 to 15. Null,
        // shorter or malformed input gives "", as no link does, since this runs before the try in
        // onBindViewHolder.
        if (coded != null && coded.length() >= 9) {
            // strip the 5-char prefix and 4-char suffix around the Base64 payload
            coded = coded.substring(5, coded.length() - 4);

            try {
                // URL_SAFE expects '-' and '_' in place of '+' and '/'. Invalid Base64 throws
                // IllegalArgumentException, which is logged and turned into "".
                byte[] data = Base64.decode(coded, Base64.URL_SAFE);
                return new String(data, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.d("error45", "" + e.getMessage());
                return "";
            }

        }
        return "";
    }

    /**
     * The file is looked up in the cache directory of Env.currentActivity, not of the adapter's
     * own activity. Any exception, for example from a null current activity, is printed and
     * reported as not cached.
     */
    private boolean isFileCached(String name) {
        try {
            // The name arrives with a leading "/", and File(parent, child) still resolves it
            // inside the cache directory.
            File file = new File(Env.currentActivity.getCacheDir(), name);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Material material = materials.get(position);
        // The link is decoded once per bind, and the type branches below reuse that decoded value.
        String link = decodeLink(material.getLink());
        Log.d("decryptlink", "original : " + material.getLink() + " decrypted : " + link);

        // Any exception in the steps below is caught here and ends binding for this row. Views not
        // yet set then keep whatever the recycled holder last showed.
        try {
            // The first row always shows its date, aligned to the end.
            if (position == 0) {
                holder.dateMonth.setVisibility(View.VISIBLE);
                holder.dateMonth.setText(material.getDate());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                params.gravity = Gravity.END;
                holder.dateMonth.setLayoutParams(params);
            } else {
                // A later row hides its date with INVISIBLE, which keeps the space, when it
                // matches the previous row's date ignoring case. Otherwise the date is shown,
                // aligned to the end on even positions and to the start on odd ones. For dates A,
                // A, B, C at positions 0 to 3: 0 shows at END, 1 is hidden, 2 shows at END, 3
                // shows at START.
                if (material.getDate().equalsIgnoreCase(materials.get(position - 1).getDate())) {
                    holder.dateMonth.setVisibility(View.INVISIBLE);
                } else {
                    holder.dateMonth.setVisibility(View.VISIBLE);
                    holder.dateMonth.setText(material.getDate());
                    if (position % 2 == 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        params.gravity = Gravity.END;
                        holder.dateMonth.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        params.gravity = Gravity.START;
                        holder.dateMonth.setLayoutParams(params);
                    }
                }
            }

            holder.fileHeading.setText(material.getName());
            holder.fileHeading.setSelected(true);

            // A recycled holder must not keep the previous row's picture.
            holder.photo.setImageDrawable(null);
            // Type codes handled: 0 file, 4 audio, 1 image, 2 video. Only the video branch shows
            // the download button. Any other code leaves the indicator and the download button as
            // the recycled holder had them.
            if (material.getType() == 0) {
                //file
                if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                    holder.downloadButton.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(link)) {
                    // The check is case-insensitive, so "Notes.PDF" also gets the PDF icon.
                    if (link.toLowerCase().endsWith(".pdf")) {
                        //pdf
                        holder.indicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pdf));
                    } else {
                        //file
                        holder.indicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_file_white));
                    }
                } else {
                    //file
                    holder.indicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_file_white));
                }
            } else if (material.getType() == 4) {
                //audio
                if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                    holder.downloadButton.setVisibility(View.GONE);
                }
                holder.indicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_music));
            } else if (material.getType() == 1) {
                //image
                if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                    holder.downloadButton.setVisibility(View.GONE);
                }
                holder.indicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_photo_white));

                // Image links are treated as paths relative to this base URL, so the base URL is
                // prefixed before loading.
                link = "https://api2.example/".concat(link);

                ImageLoader.getInstance().displayImage(link, holder.photo, imageOptions);
            } else if (material.getType() == 2) {
                //video
                if (!TextUtils.isEmpty(link)) {
                    // The thumbnail is only requested when there is a link.
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(link), holder.photo, imageOptions);
                }
                if (holder.downloadButton.getVisibility() == View.GONE) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
                holder.indicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_white));

                //check the file exists
                String videoName = "";
                // An 11-character link is taken to be a bare video id. Anything else goes through
                // Util.getYouTubeId to get the id.
                if (link.length() != 11) {//full link, extract the id
                    videoName = Util.getYouTubeId(link);
                } else {
                    //already an id
                    videoName = link;
                }

                // A cached "<id>.mp4" shows the saved icon whatever allowDl says. Otherwise
                // allowDl false shows the TV-off icon, while true or null shows the video icon.
                if (isFileCached("/" + videoName + ".mp4")) {
                    holder.downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_save_flopy));
                } else {
                    if (material.getAllowDl() != null) {
                        if (material.getAllowDl()) {
                            holder.downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_white));
                        } else {
                            holder.downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_tv_off));
                        }
                    } else {
                        holder.downloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_white));
                    }
                }

            }

            if (showCheckBoxes) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The listener is replaced before setChecked runs. If it were not, setChecked would
            // fire the previous row's listener and write this row's state into that row's
            // Material.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    material.setSelect(isChecked);
                }
            });
            holder.checkBox.setChecked(material.isSelect());

            // Locked cards drop their card and bookmark click handlers and hide the download
            // button, but they still tag the Material on the card and bookmark views.
            if (material.getLocked()) {
                //locked
                holder.lockMessage.setVisibility(View.VISIBLE);
                if (holder.downloadButton.getVisibility() == View.VISIBLE) {
                    holder.downloadButton.setVisibility(View.GONE);
                }
                holder.viewsRemaining.setVisibility(View.GONE);
                holder.lockLabel.setVisibility(View.VISIBLE);
                holder.cardView.setOnClickListener(null);
                holder.cardView.setTag(R.id.root, material);

                holder.bookmarkButton.setOnClickListener(null);
                holder.bookmarkButton.setTag(R.id.ibBookMark, material);

                holder.lockLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the lock label returns result code 150 and finishes the
                            // adapter's activity, then passes Env.currentActivity to Util.endAct.
                            activity.setResult(150);
                            activity.finish();
                            Util.endAct(Env.currentActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                //unlocked
                holder.cardView.setOnClickListener(clickListener);
                holder.downloadButton.setOnClickListener(clickListener);
                holder.downloadButton.setTag(material);
                holder.cardView.setTag(R.id.root, material);

                // Zero attempts means no limit. A value of 3, for example, shows "Views Remaining:
                // 3".
                if (material.getAttempts() == 0) {
                    holder.viewsRemaining.setText("Views Remaining: Unlimited");
                } else {
                    holder.viewsRemaining.setText("Views Remaining: " + material.getAttempts());
                }

                holder.bookmarkButton.setOnClickListener(clickListener);
                holder.bookmarkButton.setTag(R.id.ibBookMark, material);

                holder.lockMessage.setVisibility(View.GONE);
                holder.viewsRemaining.setVisibility(View.VISIBLE);
                holder.lockLabel.setVisibility(View.GONE);
            }

            // Util.changeDateFormatLocal rewrites createdAt from the first pattern into a 12-hour
            // day/month/year form.
            String timeStamp = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", material.getCreatedAt());
            holder.createdAtText.setText(timeStamp);

            // The bookmark icon shows whether the material is saved: filled when saved, outline
            // otherwise.
            if (material.getSaved()) {
                holder.bookmarkButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_round_bookmark));
            } else {
                holder.bookmarkButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_round_unbookmark));
            }

            // The teacher line is cleared, then set only when both the teacher and their name are
            // present.
            holder.teacherName.setText("");
            if (material.getTeacherId() != null) {
                if (material.getTeacherId().getName() != null) {
                    // The localised "by" string is prefixed to the name, giving the form "<by>
                    // <name>".
                    holder.teacherName.setText(String.format("%s %s", activity.getResources().getString(R.string.by), material.getTeacherId().getName()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing the parent
        // still lets the layout's parameters be resolved.
        View view = LayoutInflater.from(activity).inflate(R.layout.study_material_card_student, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Looks up each child view once, when the holder is created, so binding a recycled card does
     * no view searches.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private BlurView blurView;
        private TextView lockLabel;
        private ImageView photo;
        private TextView fileHeading;
        private ImageView indicator;
        private FrameLayout contentFrame;
        private TextView createdAtText;
        private MaterialCheckBox checkBox;
        private AppCompatImageButton bookmarkButton;
        private AppCompatImageButton downloadButton;
        private TextView dateMonth;
        private TextView teacherName;

        private TextView lockMessage;
        private TextView viewsRemaining;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // R.id.root also serves as the tag key under which binding stores the Material on this
            // card.
            cardView = itemView.findViewById(R.id.root);
            blurView = itemView.findViewById(R.id.blurView);
            lockLabel = itemView.findViewById(R.id.tvLock);
            createdAtText = itemView.findViewById(R.id.tvDate);
            photo = itemView.findViewById(R.id.iv_photo);
            checkBox = itemView.findViewById(R.id.mbCheckBox);
            indicator = itemView.findViewById(R.id.iv_indicator);
            dateMonth = itemView.findViewById(R.id.txtDateMonth);
            bookmarkButton = itemView.findViewById(R.id.ibBookMark);
            teacherName = itemView.findViewById(R.id.tvTeacherName);
            fileHeading = itemView.findViewById(R.id.tvFileHeading);
            contentFrame = itemView.findViewById(R.id.frameLayout);
            downloadButton = itemView.findViewById(R.id.ibdownload);
            lockMessage = itemView.findViewById(R.id.txtLock);
            viewsRemaining = itemView.findViewById(R.id.tvView);
        }
    }
}
