package com.lorlavio.example.student.view.activity;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * The student's dashboard with the batch list.
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class StudentDashboardActivity extends BaseActivity {
}
