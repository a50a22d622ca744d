/*
 * Hosts the ManageChildren fragment and forwards taps on the add-child button to its showpopup().
 */
package com.lorlavio.example.parent.view.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlavio.example.R;
import com.lorlavio.example.parent.view.fragment.ManageChildren;
import com.lorlavio.example.views.BaseView.BaseActivity;

/**
 * The parent's home: shows ManageChildren and opens its add-child popup.
 */
public class ParentHomeActivity extends BaseActivity {
    private ManageChildren manageChildren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_home);
        // On first creation the fragment is created and added. After a restore, the fragment
        // manager has already re-added it, so it is looked up instead, and manageChildren keeps
        // pointing at the fragment on screen.
        if (savedInstanceState == null) {
            manageChildren = new ManageChildren();
            getSupportFragmentManager().beginTransaction().replace(R.id.parent_fragment_container, manageChildren).commit();
        } else {
            manageChildren = (ManageChildren) getSupportFragmentManager().findFragmentById(R.id.parent_fragment_container);
        }
        // Passing this requires the activity to be a View.OnClickListener; taps arrive in onClick
        // below.
        findViewById(R.id.add_child_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_child_button) {
            manageChildren.showpopup();
        }
    }
}
