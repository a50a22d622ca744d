/*
 * Lists the tests whose type is 2, lets the user filter them by tag with chips, and opens the
 * screens to attempt a test or see its results. When the view is built, showTests takes the list
 * given to the constructor, keeps the type-2 tests in practiceTests, copies them into visibleTests
 * for displayTests, and builds one chip per distinct tag name plus "All". A pull to refresh, or a
 * child screen that finishes with result code 105, calls loadTests. Its observed result goes
 * through onTestsLoaded, which applies the selected tag again. displayTests builds a fresh adapter
 * each time and then restores the scroll position saved in onSaveInstanceState.
 */
package com.lorlavio.example.student.view.fragment.test;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.lorlavio.example.R;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.student.adapter.test.LastYearPeprarTestAdapter;
import com.lorlavio.example.student.dao.test.TestAllStudentData;
import com.lorlavio.example.student.model.TestViewModel;
import com.lorlavio.example.student.view.activity.test.TestInstructionsActivity;
import com.lorlavio.example.student.view.activity.test.TestReportStudentActivity;
import com.lorlavio.example.student.view.activity.test.TestV2StudentActivity;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.BaseFragment;
import com.lorlavio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TestPeparFragment extends BaseFragment {

    /**
     * Every type-2 test from the latest show or load. Both the chip filter and onTestsLoaded start
     * from this list, so it is also the full set that "All" brings back.
     */
    private List<TestAllStudentData.TestsBean> practiceTests = new ArrayList<>();
    /**
     * What the adapter shows. It is cleared and refilled in place, and displayTests hands this
     * same list object to each new adapter.
     */
    private List<TestAllStudentData.TestsBean> visibleTests = new ArrayList<>();
    /**
     * Tests handed in by the constructor and shown once by initViews. With the no-argument
     * constructor it stays an empty list, so the no-tests text shows until a refresh.
     */
    private List<TestAllStudentData.TestsBean> initialTests = new ArrayList<>();

    private RecyclerView recyclerView;
    private LastYearPeprarTestAdapter adapter;
    private View.OnClickListener clickListener;
    private TextView noTestText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SkeletonScreen skeletonScreen;
    private TextView filterText;
    private ChipGroup chipGroup;
    /**
     * Scroll position captured in onSaveInstanceState. It stays null until the first save, and
     * while it is null nothing is restored.
     */
    private Parcelable listState = null;
    private LinearLayoutManager layoutManager;
    /**
     * Tag name of the checked chip, compared ignoring case. It stays empty until a chip is
     * checked, and onTestsLoaded treats that the same as "All".
     */
    private String selectedTag = "";
    /**
     * Distinct tag names for the chips, so a tag shared by several tests gets one chip. Chips
     * follow the set's iteration order, not the order in which names were added.
     */
    private HashSet<String> tagNames = new HashSet<>();

    /**
     * Keeps the given list reference. showTests later serializes and filters it.
     */
    public TestPeparFragment(List<TestAllStudentData.TestsBean> tests){
        initialTests = tests;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. With this
     * one, initialTests stays empty.
     */
    public TestPeparFragment() {}

    /**
     * Binds views and listeners, then shows the constructor's tests with tag chips. Any exception
     * is printed and the rest of the setup is skipped.
     */
    private void initViews(View view) {
        try {
            // The fragment itself handles item button clicks in onClick, and every adapter built
            // in displayTests receives this listener.
            clickListener = this;
            recyclerView = view.findViewById(R.id.recycler_view);
            noTestText = view.findViewById(R.id.txtNoLiveClass);
            filterText = view.findViewById(R.id.txtFilter);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            chipGroup = view.findViewById(R.id.chipGroup);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    // checkedId is the chip just checked. addTagChips set its tag to the same
                    // string as its text, so selectedTag matches that chip's text.
                    Chip chip = group.findViewById(checkedId);
                    selectedTag = (String) chip.getTag();
                    // Restyles every chip. The match is checked and disabled, so tapping it again
                    // cannot uncheck it; the others go back to white and become tappable.
                    for(int i=0; i<chipGroup.getChildCount(); i++){
                        Chip c = (Chip) chipGroup.getChildAt(i);
                        if(!c.getText().toString().equalsIgnoreCase(selectedTag)){
                            c.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            c.setTextColor(getResources().getColor(R.color.md_grey800));
                            c.setChecked(false);
                            c.setEnabled(true);
                        }else{
                            c.setChecked(true);
                            c.setEnabled(false);
                            c.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            c.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    // Rebuilds visibleTests from practiceTests, adding a test once if any of its
                    // tags matches. Example: a test tagged [Algebra, Math] with Math selected is
                    // added once, and the break skips its remaining tags.
                    visibleTests.clear();
                    for(TestAllStudentData.TestsBean test : practiceTests){
                        List<TestAllStudentData.TestsBean.TagsBean> tagList = test.getTags();
                        for(TestAllStudentData.TestsBean.TagsBean bean : tagList){
                            if(bean.getName().equalsIgnoreCase(selectedTag)){
                                visibleTests.add(test);
                                break;
                            }
                        }
                    }
                    // The "All" chip shows every practice test once, even where a tag is named
                    // like it.
                    if(selectedTag.equalsIgnoreCase("All")){
                        visibleTests.clear();
                        visibleTests.addAll(practiceTests);
                    }
                    displayTests(visibleTests);
                }
            });
            // A pull to refresh reloads from the API without rebuilding the chips.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadTests(false);
                }
            });
            // Runs last, so recyclerView, chipGroup and the text views are bound before showTests
            // uses them.
            showTests(initialTests, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observer callback for loadTests. It hides the skeleton that loadTests bound, so it only
     * works after that bind. A null result or an empty test list shows the no-tests text.
     */
    private void onTestsLoaded(boolean setTags, TestAllStudentData data){
        skeletonScreen.hide();
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        if(data != null){
            practiceTests.clear();
            if(data.getTests().size() > 0){
                for(TestAllStudentData.TestsBean bean : data.getTests()){
                    if(bean.getType() == 2){
                        practiceTests.add(bean);
                    }
                }
                visibleTests.clear();
                visibleTests.addAll(practiceTests);
                // The chips stay as they are, so a selected tag keeps filtering the reloaded list.
                if(!selectedTag.isEmpty() && !selectedTag.equalsIgnoreCase("All")){
                    // Drops each test with no tag matching selectedTag. Example: with "Physics"
                    // selected, a test tagged only "Chemistry" is removed.
                    visibleTests.removeIf(test -> test.getTags().stream().noneMatch(tag -> tag.getName().equalsIgnoreCase(selectedTag)));
                }
                // If tests arrived but none has type 2, the empty list makes displayTests show the
                // no-tests text.
                displayTests(visibleTests);
                // Both loadTests callers pass false, so a reload keeps the chips built on the
                // first show.
                if(setTags){
                    if(practiceTests != null && practiceTests.size() > 0){
                        tagNames.clear();
                        tagNames.add("All");
                        for(TestAllStudentData.TestsBean test : practiceTests){
                            List<TestAllStudentData.TestsBean.TagsBean> tagList = test.getTags();
                            for(TestAllStudentData.TestsBean.TagsBean tag : tagList){
                                tagNames.add(tag.getName());
                            }
                        }
                        addTagChips(tagNames);
                    }
                }
            }else{
                // show no test layout
                displayTests(null);
            }
        }else{
            displayTests(null);
        }
    }

    /**
     * Shows a given list without a network call. The whole list, including tests of other types,
     * is stored as JSON through Config.setTestsStudent before type-2 tests are picked out. No tag
     * filter is applied here, so every type-2 test shows.
     */
    private void showTests(List<TestAllStudentData.TestsBean> data, boolean setTags) {
        try {
            if (data != null && data.size() > 0) {
                practiceTests.clear();
               if(data.size() > 0){
                   Config.setTestsStudent(new Gson().toJson(data));
                   for(TestAllStudentData.TestsBean bean : data){
                       if(bean.getType() == 2){
                           practiceTests.add(bean);
                       }
                   }
                   visibleTests.clear();
                   visibleTests.addAll(practiceTests);
                   displayTests(visibleTests);
                   // Its only caller, initViews, passes true, so the chips are built here on the
                   // first show.
                   if(setTags){
                       if(practiceTests != null && practiceTests.size() > 0){
                           tagNames.clear();
                           tagNames.add("All");
                           for(TestAllStudentData.TestsBean test : practiceTests){
                               List<TestAllStudentData.TestsBean.TagsBean> tagList = test.getTags();
                               for(TestAllStudentData.TestsBean.TagsBean tag : tagList){
                                   tagNames.add(tag.getName());
                               }
                           }
                           addTagChips(tagNames);
                       }
                   }
               }else{
                   // show no test layout
                   displayTests(null);
               }
            } else {
                // show no test layout
                displayTests(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one chip per name to chipGroup; existing chips are not removed. The name becomes
     * both the chip's text and its tag, which the checked-change listener reads back.
     */
    private void addTagChips(HashSet<String> tagNames) {
        try{
            if(tagNames.size() > 0){
                filterText.setVisibility(View.VISIBLE);
            }
            for (String name : tagNames) {
                // Inflated from Env.currentActivity with no parent. chip_layout must have a Chip
                // as its root, or the cast throws and the remaining chips are skipped.
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip.setText(name);
                chip.setTag(name);
                chipGroup.addView(chip);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void restoreListState() {
        try {
            if (listState != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list hides the list and shows the no-tests text. Otherwise a new adapter
     * replaces the old one, which resets scrolling, so the saved position is applied right after.
     */
    private void displayTests(List<TestAllStudentData.TestsBean> data) {
        try {
            if (data != null && data.size() > 0) {
                noTestText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new LastYearPeprarTestAdapter(Env.currentActivity, clickListener, data);
                recyclerView.setAdapter(adapter);
                restoreListState();
            }else{
                // no test layout
                recyclerView.setVisibility(View.GONE);
                noTestText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, it only stops the refresh spinner and shows a toast. Online, the skeleton covers
     * the list until onTestsLoaded hides it.
     */
    private void loadTests(boolean setTags){
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton wraps whichever adapter displayTests set last, or null if nothing
                // has been displayed yet.
                skeletonScreen = Skeleton.bind(recyclerView)
                        .adapter(adapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // ViewModelProviders.of(this) returns the same TestViewModel for this fragment on
                // each call. It is initialised with the selected batch id, and its API LiveData is
                // observed for this fragment's lifecycle, with each value going to onTestsLoaded.
                TestViewModel viewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                viewModel.init(Config.getSelectedBatchId());
                viewModel.getTestFromAPI().observe(this, data -> {
                    onTestsLoaded(setTags, data);
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 105 triggers a reload, whatever the request code. onClick uses 104 and
        // 105 as request codes.
        if(resultCode == 105){
            loadTests(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The adapter stores the test and the button label as view tags keyed by view ids. The
        // label decides which screen opens, and any other label does nothing.
        switch (view.getId()) {
            case R.id.mbButton1:
                TestAllStudentData.TestsBean button1Test = (TestAllStudentData.TestsBean) view.getTag(R.id.txt_subject);
                String button1Label = (String) view.getTag(R.id.txt_teacher_name);
                // Opens the report with the test's id, name and allowed attempts, using request
                // code 104.
                if (button1Label.equalsIgnoreCase("View Results")) {
                    Intent intent = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent.putExtra("test_id", button1Test.get_id());
                    intent.putExtra("test_name", button1Test.getName());
                    intent.putExtra("attempts", button1Test.getPublish_settings().getAttempts());
                    startActivityForResult(intent, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
            case R.id.mbButton2:
                TestAllStudentData.TestsBean button2Test = (TestAllStudentData.TestsBean) view.getTag(R.id.txt_subject_parent);
                String button2Label = (String) view.getTag(R.id.tvTeacherName);
                // Opens the instructions screen with request code 105. A result code of 105 from
                // there reloads the list.
                if (button2Label.equalsIgnoreCase("Attempt")) {
                    Intent intent = new Intent(Env.currentActivity, TestInstructionsActivity.class);
                    intent.putExtra("test_id", button2Test.get_id());
                    startActivityForResult(intent,105);
                    Util.startAct(Env.currentActivity);
                }else if(button2Label.equalsIgnoreCase("View Results")){
                    Intent intent = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent.putExtra("test_id", button2Test.get_id());
                    intent.putExtra("test_name", button2Test.getName());
                    intent.putExtra("attempts", button2Test.getPublish_settings().getAttempts());
                    startActivityForResult(intent, 104);
                    Util.startAct(Env.currentActivity);
                }else if(button2Label.equalsIgnoreCase("Join the batch to unlock")){
                    // Opens the batch list only when the current activity is a
                    // TestV2StudentActivity; otherwise the tap does nothing.
                    if(Env.currentActivity instanceof TestV2StudentActivity){
                        ((TestV2StudentActivity) Env.currentActivity).openBatchList();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When called on the main thread, runOnUiThread runs initViews at once, so the views are
        // bound before the view is returned.
        View view = inflater.inflate(R.layout.fragment_quize_test, container, false);
        getLifecycleActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews(view);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the saved scroll position again when the fragment comes back.
        restoreListState();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state goes into a field, not into outState, so it lasts only as long as this
        // fragment instance.
        listState = layoutManager.onSaveInstanceState();
    }
}
