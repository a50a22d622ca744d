package com.lorlavio.example.teacher.views.activity;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * The teacher's dashboard.
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class TeacherDashboardActivity extends BaseActivity {
}
