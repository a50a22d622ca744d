package com.lorlavio.example.views.BaseView;

import android.app.Activity;

/**
 * The screen in front, set by BaseActivity when it is created and again when it resumes.
 */
public class Env {
    public static Activity currentActivity;
}
