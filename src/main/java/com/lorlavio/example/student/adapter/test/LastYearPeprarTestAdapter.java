/*
 * Binds each practice test to a row showing its name, its tag names joined by commas, and two
 * buttons. The first button appears only for attempted tests and always reads View Results; the
 * second button's label depends on the student's state. Both buttons share the one listener passed
 * in, so the listener learns which test and label were tapped only from the tags that bindButton
 * stores on the button.
 */
package com.lorlavio.example.student.adapter.test;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lorlavio.example.R;
import com.lorlavio.example.student.dao.test.TestAllStudentData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per practice test with its tags and two buttons. Each button carries its test and its label
 * as tags under the keys TestPeparFragment reads: mbButton1 under txt_subject / txt_teacher_name,
 * mbButton2 under txt_subject_parent / tvTeacherName.
 */
public class LastYearPeprarTestAdapter extends RecyclerView.Adapter<LastYearPeprarTestAdapter.TestViewHolder> {
    private Activity activity;
    private View.OnClickListener clickListener;
    private List<TestAllStudentData.TestsBean> tests;

    public LastYearPeprarTestAdapter(Activity activity, View.OnClickListener clickListener, List<TestAllStudentData.TestsBean> tests) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.tests = tests;
    }

    @NonNull
    @Override
    public TestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_test_paper, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TestViewHolder holder, int position) {
        TestAllStudentData.TestsBean test = tests.get(position);
        holder.name.setText(test.getName());
        List<String> tagNames = new ArrayList<>();
        // getTags() must not be null here; an empty list leaves the tags line blank.
        for (TestAllStudentData.TestsBean.TagsBean tag : test.getTags()) {
            tagNames.add(tag.getName());
        }
        // For example, tags Algebra and Geometry show as "Algebra, Geometry".
        holder.tags.setText(String.join(", ", tagNames));

        // Results can be viewed once the test has been attempted.
        holder.button1.setVisibility(test.isAttempted() ? View.VISIBLE : View.GONE);
        bindButton(holder.button1, test, "View Results", R.id.txt_subject, R.id.txt_teacher_name);

        // The order of the checks matters: a student outside the batch sees the join prompt even
        // with attempts left, a member with 2 remaining attempts sees Attempt, and a member with 0
        // sees View Results.
        String label;
        if (!test.isJoined()) {
            label = "Join the batch to unlock";
        } else if (test.getRemaining_attempts() > 0) {
            label = "Attempt";
        } else {
            label = "View Results";
        }
        bindButton(holder.button2, test, label, R.id.txt_subject_parent, R.id.tvTeacherName);
    }

    private void bindButton(MaterialButton button, TestAllStudentData.TestsBean test, String label, int testKey, int labelKey) {
        button.setText(label);
        // View.setTag(int, Object) requires a resource id as its key, which is why layout ids such
        // as R.id.txt_subject serve as keys.
        button.setTag(testKey, test);
        button.setTag(labelKey, label);
        // The tags and the listener are set on every bind because a recycled holder still carries
        // the previous row's test.
        button.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    public class TestViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView tags;
        private MaterialButton button1;
        private MaterialButton button2;

        public TestViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_subject);
            tags = itemView.findViewById(R.id.txt_teacher_name);
            button1 = itemView.findViewById(R.id.mbButton1);
            button2 = itemView.findViewById(R.id.mbButton2);
        }
    }
}
