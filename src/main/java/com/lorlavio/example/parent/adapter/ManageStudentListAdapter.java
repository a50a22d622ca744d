/*
 * Shows the parent's children in a RecyclerView, one row per User with name, number and a radio
 * button. The selected id lives in the adapter and is compared with each row's _id while binding.
 * A tap records the new id both in the adapter and in Config, then redraws every row so that only
 * the tapped child stays checked.
 */
package com.lorlavio.example.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.example.R;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.dao.ManageChildren.User;

import java.util.List;

/**
 * Lists the parent's children with the selected one marked; tapping a child selects it and stores
 * it as the current student.
 */
public class ManageStudentListAdapter extends RecyclerView.Adapter<ManageStudentListAdapter.StudentViewHolder> {
    private List<User> users;
    private String selectedStudentID;

    public ManageStudentListAdapter(List<User> users, String selectedStudentID) {
        this.users = users;
        // A null id is kept as an empty string, so getSelectedStudentID starts out non-null.
        this.selectedStudentID = selectedStudentID == null ? "" : selectedStudentID;
    }

    public String getSelectedStudentID() {
        return selectedStudentID;
    }

    public void setSelectedStudentID(String selectedStudentID) {
        this.selectedStudentID = selectedStudentID;
    }

    public void storeStudentIdToSharedPre(String studentId) {
        Config.setCurrentStudentId(studentId);
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_student, parent, false);
        return new StudentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        final User user = users.get(position);
        holder.name.setText(user.getName());
        holder.number.setText(user.getNumber());
        // Each User needs a non-null _id because it is the receiver of equals; a null selection
        // only makes the check false.
        holder.selected.setChecked(user.get_id().equals(selectedStudentID));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedStudentID(user.get_id());
                storeStudentIdToSharedPre(user.get_id());
                // The whole list is redrawn because the previously checked row, wherever it is,
                // must be unchecked. For example, with row 0 checked, tapping row 2 rebinds row 0
                // unchecked and row 2 checked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView number;
        private RadioButton selected;

        public StudentViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.student_name);
            number = itemView.findViewById(R.id.student_number);
            selected = itemView.findViewById(R.id.student_selected);
        }
    }
}
