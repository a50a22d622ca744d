package com.lorlavio.example.student.view.activity.test;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * A test's results (extras test_id, test_name, attempts).
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class TestReportStudentActivity extends BaseActivity {
}
