/*
 * Shows the children linked to a parent and lets the parent add one by number. initViews reads the
 * token, the selected child id and the stored children JSON from Config, then fills the list
 * through loadChildren or shows the empty view. showpopup collects a number and calls
 * addChildByParent, whose successful response is appended to the list by loadChildren and written
 * back by saveChildrenData. The users list and the childrenData string are the shared state: the
 * first holds what is displayed, the second tells saveChildrenData whether anything was stored
 * before.
 */
package com.lorlavio.example.parent.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavio.example.EnumLabel;
import com.lorlavio.example.R;
import com.lorlavio.example.api_package.APIClient;
import com.lorlavio.example.api_package.APIInterface;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.dao.ManageChildren.AddChildrenByParent;
import com.lorlavio.example.dao.ManageChildren.ResponseOfAddingStudingByParent;
import com.lorlavio.example.dao.ManageChildren.User;
import com.lorlavio.example.dao.ManageChildren.UserArrayClass;
import com.lorlavio.example.parent.adapter.ManageStudentListAdapter;
import com.lorlavio.example.utils.Util;
import com.lorlavio.example.views.BaseView.BaseFragment;
import com.lorlavio.example.views.BaseView.Env;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageChildren extends BaseFragment {

    private String jwtToken;
    /**
     * Grows only by appending in loadChildren; nothing here removes entries, so each parsed or
     * added user stays for the fragment's lifetime.
     */
    private ArrayList<User> users = new ArrayList<>();
    private APIInterface apiInterface;
    private RecyclerView childrenRecyclerView;
    private LinearLayout noDataLayout;
    /**
     * Empty means no children JSON was stored when the view was set up; saveChildrenData updates
     * it after the first save.
     */
    private String childrenData;
    private EditText childNumberEdit;
    private ManageStudentListAdapter studentListAdapter;
    private CoordinatorLayout coordinatorLayout;
    private OnFragmentInteractionListener listener = null;


    /**
     * Callback through which onStudyMaterialSelected passes the "studyMaterial" tag and the chosen
     * label to the host.
     */
    public interface OnFragmentInteractionListener {
        void onChildrenSelected(String tag, EnumLabel label);
    }

    /**
     * Does nothing until a listener is set through setOnFragmentInteractionListener.
     */
    public void onStudyMaterialSelected(EnumLabel button) {
        if (listener != null) {
            listener.onChildrenSelected("studyMaterial", button);
        }
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Returns no view; the layout is inflated by onCreateView instead.
     */
    @Override
    public View onCreateViewPost(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_children, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views that initViews looks up exist; any exception there
        // is printed and leaves the screen partly set up.
        initViews(view);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener event) {
        this.listener = event;
    }

    private void initViews(View view) {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            jwtToken = Config.getJwtToken();
            String currentSelectedChildId = Config.getCurrentStudentId();
            noDataLayout = view.findViewById(R.id.noDataAvailable);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            childrenRecyclerView = view.findViewById(R.id.recyclerView_manage_parent);
            childrenData = Config.getCurrentParentChildrenData();
            // The adapter is built over the users list and the stored selected child id;
            // loadChildren later appends to that list and calls notifyDataSetChanged.
            studentListAdapter = new ManageStudentListAdapter(users, currentSelectedChildId);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
            childrenRecyclerView.setLayoutManager(layoutManager);
            childrenRecyclerView.setAdapter(studentListAdapter);
            // With nothing stored, the empty view replaces the list; the swap only happens when
            // the empty view is currently GONE.
            if (childrenData.equals("")) {
                if (noDataLayout.getVisibility() == View.GONE) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    childrenRecyclerView.setVisibility(View.GONE);
                }

            } else {
                loadChildren(childrenData);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void showpopup() {
        try {


            // Requires the fragment to be attached, and the host activity must contain a view with
            // id home_activity, since the popup is centred on it.
            LayoutInflater inflater = (LayoutInflater) getLifecycleActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_add_children, null,
                    false);
            // Fixed 1000-pixel width with wrap-content height; the final true makes the popup
            // focusable so the EditText can take input.
            final PopupWindow popupWindow = new PopupWindow(view, 1000, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.showAtLocation((View) getLifecycleActivity().findViewById(R.id.home_activity), Gravity.CENTER, 0, 0);
            popupWindow.setOutsideTouchable(false);
            childNumberEdit = view.findViewById(R.id.child_number_edit_text);
            Button cancel = view.findViewById(R.id.cancel);
            Button ok = view.findViewById(R.id.ok);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String childNumber = childNumberEdit.getText().toString().trim();
                    // A blank stored token and a blank entered number both show the same
                    // authentication error snackbar and send no request.
                    if (jwtToken.equals("") || childNumber.equals("")) {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.Authentication_Error_Please_Login_Again), Env.currentActivity);
                    } else {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            addChildByParent(jwtToken, childNumber);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs on every path, so the popup closes whether the request was sent,
                    // refused or skipped for lack of internet.
                    popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addChildByParent(String token, String childNumber) {
        try {
            AddChildrenByParent addChildrenByParent = new AddChildrenByParent(childNumber);
            // The JWT is passed as the first argument and the number wrapped in an
            // AddChildrenByParent body; the call runs asynchronously and Retrofit delivers its
            // callbacks on the main thread.
            Call<ResponseOfAddingStudingByParent> addStudentbyParentCall = apiInterface.newStudentAddedByParentTOManageIt(token, addChildrenByParent);
            addStudentbyParentCall.enqueue(new Callback<ResponseOfAddingStudingByParent>() {
                @Override
                public void onResponse(Call<ResponseOfAddingStudingByParent> call, Response<ResponseOfAddingStudingByParent> response) {

                    try {
                        Util.dismissProDialog();
                        // On a non-2xx HTTP response body() is null, so getCode throws into the
                        // catch below and no message appears; codes other than 499, 281 and 200
                        // also show nothing.
                        ResponseOfAddingStudingByParent responseOfAddingStudingByParent = response.body();
                        if (responseOfAddingStudingByParent.getCode() == 499) {
                            Util.showErrorSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.You_are_not_autorized_to_do_that), Env.currentActivity);
                        } else if (responseOfAddingStudingByParent.getCode() == 281) {
                            Util.showErrorSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.No_user_found_with_such_number), Env.currentActivity);
                        } else if (responseOfAddingStudingByParent.getCode() == 200) {
                            // The single returned user is wrapped in a UserArrayClass so it has
                            // the same JSON shape as the stored children data. loadChildren must
                            // run before saveChildrenData, because when data was stored before,
                            // saveChildrenData serializes the users list, which has to include the
                            // new child.
                            Gson gson = new Gson();
                            UserArrayClass currentGetUser = new UserArrayClass();
                            currentGetUser.getUsers().add(responseOfAddingStudingByParent.getUser());
                            String userResponse = gson.toJson(currentGetUser);
                            loadChildren(userResponse);
                            saveChildrenData(userResponse);
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Nen_user_added_to_the_children_list), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseOfAddingStudingByParent> call, Throwable t) {
                    // A network failure only closes the progress dialog; no message is shown.
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChildren(String data) {
        try {
            Gson gson = new Gson();
            UserArrayClass currentGetUser = new UserArrayClass();
            // If parsing throws, the empty instance created above is kept and nothing is appended.
            try {
                currentGetUser = gson.fromJson(data, UserArrayClass.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            users.addAll(currentGetUser.getUsers());


            // A single child with no selection becomes the selected child and is stored, e.g. the
            // first child added to an empty list; with two or more children, or a selection
            // already made, the selection is left as is.
            if (users.size() == 1 && studentListAdapter.getSelectedStudentID().equals("")) {
                studentListAdapter.setSelectedStudentID(users.get(0).get_id());
                studentListAdapter.storeStudentIdToSharedPre(users.get(0).get_id());
            }
            studentListAdapter.notifyDataSetChanged();

            // Shows the list in place of the empty view after any load, even one that appended no
            // users.
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
                childrenRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveChildrenData(String data) {
        try {
            // The first save stores just the JSON passed in, which holds only the newly added
            // child; later saves rebuild the JSON from the whole users list, so the stored data
            // tracks what is displayed.
            if (childrenData.equals("")) {
                Config.setCurrentParentChildrenData(data);
                // later additions must merge with what is now stored
                childrenData = data;
            } else {
                UserArrayClass newChildList = new UserArrayClass();
                newChildList.getUsers().addAll(users);
                Gson gson = new Gson();
                String newChildListString = gson.toJson(newChildList);
                Config.setCurrentParentChildrenData(newChildListString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
