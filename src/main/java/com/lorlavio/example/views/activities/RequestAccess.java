package com.lorlavio.example.views.activities;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * A boarding student's access request.
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class RequestAccess extends BaseActivity {
}
