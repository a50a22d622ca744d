package com.lorlavio.example.views.activities;

import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * Tells a boarding student that this device is new.
 * The edge of this project: a plain screen that opens with the extras its callers give it.
 */
public class NewDeviceAlert extends BaseActivity {
}
