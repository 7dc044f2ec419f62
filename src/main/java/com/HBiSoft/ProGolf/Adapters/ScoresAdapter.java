/*
 * Shows a score table with a player name, position, total score and played value per row, and
 * shades every second row. The list is held by reference and can be swapped with filterList, which
 * redraws every row. Both fonts are loaded from assets in onCreateViewHolder and used when
 * binding, so they are set before any row is bound.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.R;

import java.util.ArrayList;

public class ScoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<ScoresData> data;
    private Context context;
    private LayoutInflater inflater;
    private Typeface custom_font_desc;
    private Typeface custom_font_bold;
    public ScoresAdapter(final Context context, ArrayList<ScoresData> data)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data=data;
    }
    @SuppressLint("NotifyDataSetChanged")
    public void filterList(ArrayList<ScoresData> data){
        // The new list replaces the old one without copying, and getItemCount reads it directly,
        // so later changes to the caller's list show after the next refresh.
        this.data=data;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        final MyHolder scoreHolder = (MyHolder) holder;
        final ScoresData current = this.data.get(position);
        scoreHolder.playerNameView.setText(current.textPlayerName);
        scoreHolder.posView.setText(current.textPos);
        scoreHolder.totalScoreView.setText(current.textTotalScore);
        scoreHolder.totalScoreView.setTextColor(Color.parseColor("#000000"));

        scoreHolder.playedView.setText(current.textPlayed);

        scoreHolder.playerNameView.setTypeface(custom_font_bold);
        scoreHolder.posView.setTypeface(custom_font_desc);
        scoreHolder.totalScoreView.setTypeface(custom_font_bold);
        scoreHolder.playedView.setTypeface(custom_font_desc);

        // Odd positions (1, 3, 5…) get the tinted background and even ones white; both branches
        // set the colour because recycled holders keep the colour of their previous row.
        if ((position % 2)==1)
        {
            holder.itemView.setBackgroundColor(Color.parseColor("#10019ac6"));
            scoreHolder.playerNameView.setTextColor(Color.parseColor("#000000"));
        }
        else
        {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            scoreHolder.playerNameView.setTextColor(Color.parseColor("#000000"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.viewholder_scores, parent, false);
        // A new Typeface is loaded for each holder the RecyclerView creates, overwriting the
        // shared fields.
        custom_font_desc = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansLight.otf");
        custom_font_bold = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
        return new MyHolder(view);
    }

    class MyHolder extends RecyclerView.ViewHolder
    {
        TextView playerNameView, posView, totalScoreView, playedView;

        MyHolder(View itemView) {
            super(itemView);
            playerNameView = itemView.findViewById(R.id.textPlayerName);
            posView = itemView.findViewById(R.id.textPos);
            totalScoreView = itemView.findViewById(R.id.textTotalScore);
            playedView = itemView.findViewById(R.id.played);
        }
    }
}
