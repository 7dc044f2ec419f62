/*
 * Lists tournaments by name and date, and opens a scores screen for the tapped one. The tour
 * string given to the constructor picks the screen: "PGA Tour" opens PGAScores, and any other
 * value opens EUROPEANScores. Names longer than 25 characters are shortened for display only; the
 * full name is passed on.
 */
package com.HBiSoft.ProGolf.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.EUROPEANScores;
import com.HBiSoft.ProGolf.PGAScores;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.LightFont;

import java.util.ArrayList;

public class TournamentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TournamentData> data;
    private Context context;
    private LayoutInflater inflater;
    private String tour;

    public TournamentAdapter(Context context, ArrayList<TournamentData> data, String tour) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.tour = tour;
    }

    /**
     * Keeps the first 25 characters and adds "...", so a 30-character name shows as 28 characters;
     * 25 characters or fewer stay unchanged.
     */
    private String truncate(String text) {
        if (text.length() > 25)
            return text.substring(0, 25) + "...";
        return text;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        TournamentData data = this.data.get(position);
        // The shortened name is only for display; onClick reads the full name from the list again.
        myHolder.nameText.setText(truncate(data.tournamentName));
        myHolder.dateText.setText(data.tournamentDate);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_tournament, parent, false);
        return new MyHolder(view);
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BoldFont nameText;
        LightFont dateText;

        MyHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tournamentName);
            dateText = itemView.findViewById(R.id.tournamentDate);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The click listener is attached only to itemView, so this check passes for row taps.
            if (v.getId() == this.itemView.getId()) {
                // The comparison is exact and case-sensitive; any other tour value, including a
                // differently written PGA name, goes to EUROPEANScores.
                if (tour.equals("PGA Tour")) {
                    String tournamentName = data.get(getBindingAdapterPosition()).tournamentName;
                    Intent intent = new Intent(context, PGAScores.class);
                    intent.putExtra("tournamentName", tournamentName);
                    context.startActivity(intent);

                } else {
                    String tournamentName = data.get(getBindingAdapterPosition()).tournamentName;
                    Intent intent = new Intent(context, EUROPEANScores.class);
                    intent.putExtra("tournamentName", tournamentName);
                    context.startActivity(intent);
                }
            }
        }
    }
}
