package com.lorlavio.example.teacher.views.activity.batch;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * Audio player (extras audioId, id, name, attempts).
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class PlayAudioActivity extends BaseActivity {
}
