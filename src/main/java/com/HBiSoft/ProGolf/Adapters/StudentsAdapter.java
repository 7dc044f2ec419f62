/*
 * Lists students as rows with name, handicap and profile picture, and opens a student's profile
 * page when a row is tapped. The list can be replaced wholesale through filterList, which rebinds
 * every row. Pictures fall back to the default profile drawable when no path is stored or the file
 * no longer exists.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.StudentProfilePage;
import com.HBiSoft.ProGolf.Utils.CircularImageView;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<StudentData> data;

    public StudentsAdapter(Context context, ArrayList<StudentData> data) {
        this.context = context;
        this.data = data;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filterList(ArrayList<StudentData> filteredList) {
        data = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StudentData studentData = data.get(position);
        holder.nameText.setText(studentData.studentName);
        holder.handicapText.setText(studentData.studentHandicap);

        // A stored path counts only if the file still exists; null and missing files both load
        // R.drawable.profile.
        if (studentData.studentProfileImage != null) {
            File file = new File(studentData.studentProfileImage);
            if (file.exists())
                Picasso.get().load(file).fit().centerCrop().placeholder(R.drawable.profile).noFade().into(holder.profileImage);
            else
                Picasso.get().load(R.drawable.profile).fit().centerCrop().placeholder(R.drawable.profile).noFade().into(holder.profileImage);
        } else
            Picasso.get().load(R.drawable.profile).fit().centerCrop().placeholder(R.drawable.profile).noFade().into(holder.profileImage);


        // This listener replaces the one set in the ViewHolder constructor. The name and handicap
        // extras come from the row's text views at tap time, and the id and image path come from
        // the bound StudentData.
        holder.itemView.setOnClickListener(v -> {
            Intent profilePage = new Intent(context, StudentProfilePage.class);
            profilePage.putExtra("title", holder.nameText.getText().toString());
            profilePage.putExtra("desc", holder.handicapText.getText().toString());
            profilePage.putExtra("iddd", studentData.studentID);
            profilePage.putExtra("imagePath", studentData.studentProfileImage);
            context.startActivity(profilePage);
        });

    }

    @NonNull
    @Override
    public StudentsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_main_students, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binds the text and image views of viewholder_main_students; rowIdText and
     * currentHandicapText are found but not filled by onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LightFont nameText, handicapText, rowIdText, currentHandicapText;
        CircularImageView profileImage;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (LightFont) itemView.findViewById(R.id.txtName);
            handicapText = (LightFont) itemView.findViewById(R.id.studentage);
            rowIdText = (LightFont) itemView.findViewById(R.id.rowid);
            profileImage = (CircularImageView) itemView.findViewById(R.id.imgFood);
            currentHandicapText = (LightFont) itemView.findViewById(R.id.currenthandicap);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
        }
    }

}
