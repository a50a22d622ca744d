/*
 * Reads the selected batch id from Config and asks TestViewModel for that batch's tests. On each
 * result it replaces the container's fragment with a new TestPeparFragment holding them.
 * openBatchList leads to StudentDashboardActivity.
 */
package com.lorlavio.example.student.view.activity.test;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.lorlavio.example.R;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.student.dao.test.TestAllStudentData;
import com.lorlavio.example.student.model.TestViewModel;
import com.lorlavio.example.student.view.activity.StudentDashboardActivity;
import com.lorlavio.example.student.view.fragment.test.TestPeparFragment;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the selected batch's tests and shows them in TestPeparFragment.
 */
public class TestV2StudentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_v2_student);
        // The ViewModel survives rotation, but getTestFromAPI runs again on each onCreate, so a
        // rotation fetches the tests again.
        TestViewModel viewModel = ViewModelProviders.of(this).get(TestViewModel.class);
        viewModel.init(Config.getSelectedBatchId());
        viewModel.getTestFromAPI().observe(this, data -> {
            // A failed call or a missing tests field shows an empty list rather than passing null
            // to the fragment.
            List<TestAllStudentData.TestsBean> tests = data != null && data.getTests() != null ? data.getTests() : new ArrayList<>();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.test_fragment_container, new TestPeparFragment(tests))
                    .commit();
        });
    }

    /**
     * Takes the student to the batch list to join the batch.
     */
    public void openBatchList() {
        startActivity(new Intent(this, StudentDashboardActivity.class));
        // Must follow startActivity so that the slide animation applies to this switch.
        Util.startAct(this);
    }
}
