package com.lorlavio.example.teacher.views.activity.batch;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * Vimeo player (extras videoUrl, id, attempts).
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class VimeoVideosActivity extends BaseActivity {
}
