package com.lorlavio.example.teacher.views.activity.batch;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * Player of a saved video (extras mId, videoId: the cached file's path).
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class WatchOfflineVideoActivity extends BaseActivity {
}
