/*
 * Routes each fragment's view creation through one hook: the framework calls onCreateView, which
 * hands its three arguments unchanged to the abstract onCreateViewPost, and the host activity is
 * reachable through getLifecycleActivity.
 */
package com.lorlavio.example.views.BaseView;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of every fragment: its view comes from onCreateViewPost unless onCreateView is overridden.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public abstract View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateViewPost(inflater, container, savedInstanceState);
    }

    /**
     * Returns getActivity(), which is null while the fragment is detached.
     */
    public Activity getLifecycleActivity() {
        return getActivity();
    }
}
