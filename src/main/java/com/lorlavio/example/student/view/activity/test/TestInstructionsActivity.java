package com.lorlavio.example.student.view.activity.test;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * A test's instructions before an attempt (extra test_id).
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class TestInstructionsActivity extends BaseActivity {
}
