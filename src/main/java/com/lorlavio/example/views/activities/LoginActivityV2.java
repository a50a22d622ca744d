package com.lorlavio.example.views.activities;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * Sign-in.
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class LoginActivityV2 extends BaseActivity {
}
