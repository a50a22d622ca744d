package com.lorlavio.example.teacher.views.activity.batch;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * PDF viewer (extras url, id, attempt).
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class ViewPdfTeacherActivity extends BaseActivity {
}
