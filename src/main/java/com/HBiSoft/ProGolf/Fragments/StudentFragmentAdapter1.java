/*
 * Shows one student's saved swing videos in a reversed scrolling list. onCreateView reads the
 * student's id, title and description from StudentProfilePage, deletes database rows whose
 * thumbnail file is gone from disk, then binds the remaining thumbnail and video paths to a
 * StudentProfileVideoAdapter. onResume reloads both lists and binds a new adapter. onPause,
 * onResume and the adapter's recyclerviewEmpty callback toggle a hint text, whose wording depends
 * on the "isViewing" flag in the "ViewStudent" preferences. Scrolling hides the activity's
 * floating action button until the list is idle again.
 */
package com.HBiSoft.ProGolf.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.StudentProfileVideoAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.StudentProfilePage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements EmptyInterface so the adapter can call back into this fragment, which passes itself
 * as the listener, when its item count changes.
 */
public class StudentFragmentAdapter1 extends Fragment implements StudentProfileVideoAdapter.EmptyInterface{

    private RecyclerView recyclerView;
    private StudentProfileVideoAdapter studentProfileVideoAdapter;
    private SQLiteHelper sqLiteHelper;
    /**
     * The thumbnail and video lists are used as parallel lists: the entry at one index in each is
     * treated as the same recording.
     */
    private ArrayList<PathModel> thumbPathList = new ArrayList<>();
    private ArrayList<PathModel> videoPathList = new ArrayList<>();
    private long _id;
    private StudentProfileVideoAdapter.EmptyInterface listner;
    public TextView txtnoswings;
    private FloatingActionButton fab;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.fragment_student_adapter1, null);

        listner = this;

        TextView stitle = (TextView) v.findViewById(R.id.stitle);
        TextView sage = (TextView) v.findViewById(R.id.sage);
        TextView myidd = (TextView) v.findViewById(R.id.myidd);

        recyclerView = (RecyclerView) v.findViewById(R.id.rycledrills);
        if (getActivity() != null) {
            // The button belongs to the hosting activity's layout, not this fragment's view, and
            // stays null if no activity is attached.
            fab = getActivity().findViewById(R.id.fab);
        }

        if (recyclerView.getItemAnimator() != null) {
            // A zero change duration stops RecyclerView from cross-fading an item when that item
            // is updated.
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        txtnoswings = v.findViewById(R.id.txtnoswings);
        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KelsonSansLight.otf");
            txtnoswings.setTypeface(typeface);
        }
        sqLiteHelper = new SQLiteHelper(getActivity());
        DBManager dbManager = new DBManager(getActivity()).open();
        String id= StudentProfilePage.mID();
        String title= StudentProfilePage.mTitl();
        String desc= StudentProfilePage.mDesc();
        // Long.parseLong throws NumberFormatException if the id from StudentProfilePage is not a
        // whole number, for example "12a".
        _id = Long.parseLong(id);

        stitle.setText(title);
        sage.setText(desc);
        myidd.setText(id);

            // This first read is used only to find rows whose thumbnail file no longer exists.
            thumbPathList  = sqLiteHelper.getAllThumbPath(String.valueOf(_id));
            videoPathList = sqLiteHelper.getAllVideoPath(String.valueOf(_id));
            // Drop database entries whose thumbnail file no longer exists
            for(int i =0; i<thumbPathList.size();i++){
                final File file = new File(thumbPathList.get(i).getPath());
                if (file.exists()) {
                    Log.i("mLog -","file exist");
                } else {
                    SQLiteHelper sqLiteHelper=new SQLiteHelper (getActivity());
                    sqLiteHelper.deleteStudentVideoThumbPath(thumbPathList.get(i).getPath());
                    // The video row at the same index is deleted together with the thumbnail row,
                    // so both queries must return rows in matching order.
                    sqLiteHelper .deleteStudentVideoVideoPath(videoPathList.get(i).getPath());
                    sqLiteHelper.close();
                }
            }
            // The lists are queried again after the deletions, so the adapter receives only rows
            // whose thumbnail files exist.
            thumbPathList  = sqLiteHelper.getAllThumbPath(String.valueOf(_id));
            videoPathList = sqLiteHelper.getAllVideoPath(String.valueOf(_id));
            studentProfileVideoAdapter = new StudentProfileVideoAdapter(getActivity(), getContext(), thumbPathList, videoPathList, listner);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // With reverse layout and stack-from-end both set, the last element of each list is
            // drawn at the top and the view starts anchored there. For three rows A, B and C, C
            // appears first.
            linearLayoutManager.setStackFromEnd(true);
            linearLayoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(studentProfileVideoAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.e("onScrollStateChanged", newState + "");
                // The button is shown only in the idle state, and either dragging or settling
                // hides it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                } else {
                    fab.hide();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }


        });
        // The add-video hint is the default, and it is replaced below only when the preference
        // flag asks for another wording.
        if (txtnoswings!=null){
            txtnoswings.setText(getString(R.string.click_on_blue_plus_sign_to_add_new_student_video));
        }
        String profiletype = "";
        if (getContext()!=null){
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", Context.MODE_PRIVATE);
            // A missing key yields "", which keeps the default add-video hint.
            profiletype = sharedPreferences.getString("isViewing", "");

        }
            if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);
                // Only the exact value "yes" switches the hint to the no-videos attachment
                // message.
                if (profiletype.equals("yes")){
                    txtnoswings.setText(getString(R.string.add_attachment_no_videos));
                }
            }
        }

        studentProfileVideoAdapter.notifyDataSetChanged();
        // Both database handles are closed once the lists have been loaded into memory.
        dbManager.close();
        sqLiteHelper.close();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing and refilling keeps the same list objects in the fields, and a new adapter is
        // then built over them.
        thumbPathList.clear();
        videoPathList.clear();
        thumbPathList.addAll(sqLiteHelper.getAllThumbPath(String.valueOf(_id)));
        videoPathList.addAll(sqLiteHelper.getAllVideoPath(String.valueOf(_id)));
        studentProfileVideoAdapter = new StudentProfileVideoAdapter(getActivity(), getContext(), thumbPathList, videoPathList, listner);
        // The notify runs before the adapter is attached, and setAdapter then makes the list draw
        // from the reloaded data.
        studentProfileVideoAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(studentProfileVideoAdapter);
        sqLiteHelper.close();
        if (txtnoswings!=null){
            txtnoswings.setText(getString(R.string.click_on_blue_plus_sign_to_add_new_student_video));
        }
        String profiletype = "";
        if (getContext()!=null){
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", Context.MODE_PRIVATE);
            profiletype = sharedPreferences.getString("isViewing", "");

        }
        // The visibility check repeats the one in onCreateView, so returning to this screen after
        // videos are added or removed shows the correct state.
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter().getItemCount() > 0) {
                txtnoswings.setVisibility(View.GONE);
            } else {
                txtnoswings.setVisibility(View.VISIBLE);
                if (profiletype.equals("yes")){
                    txtnoswings.setText(getString(R.string.add_attachment_no_videos));
                }

            }
        }

    }

    @Override
    public void recyclerviewEmpty(int size) {
        // Only a size below one has an effect. A positive size leaves the hint as it is, and
        // hiding it is left to onPause and onResume.
        if (size<1){
            if (txtnoswings!=null){
                txtnoswings.setText(getString(R.string.click_on_blue_plus_sign_to_add_new_student_video));
            }
            String profiletype = "";
            if (getContext()!=null){
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("ViewStudent", Context.MODE_PRIVATE);
                profiletype = sharedPreferences.getString("isViewing", "");

            }
            if(profiletype.equals("yes")){
                txtnoswings.setText(getString(R.string.add_attachment_no_videos));
            }

            // The hint is made visible after its text is chosen, so an empty list always shows a
            // message.
            txtnoswings.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public String toString() {
        // Returns a fixed label in place of the default object description.
        return "Videos";
    }
}
