/*
 * Shows a list of ambients and keeps one of them active. Binding dims every row whose index
 * differs from activeAmbient and records the matching row as the selected ambient. Tapping a row
 * makes its index the active one, loads its artwork into the ImageView passed in, and rebinds all
 * rows. The selection lives in the adapter and is read back through getSelectedAmbient, while the
 * artwork target is a view owned outside the list.
 */
package com.jallerio.apollo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallerio.apollo.Models.OlympusAmbient;
import com.jallerio.apollo.R;

import io.realm.RealmList;

public class AmbientsRecyclerViewAdapter extends RecyclerView.Adapter<AmbientsRecyclerViewAdapter.AmbientView> {

    RealmList<OlympusAmbient> ambients;
    OlympusAmbient selectedAmbient;
    /**
     * Compared with each ambient's getIndex(), not with the adapter position; starting at 0 makes
     * the ambient with index 0 active before any tap.
     */
    int activeAmbient = 0;
    ImageView parentImageView;

    public AmbientsRecyclerViewAdapter(RealmList<OlympusAmbient> ambients, ImageView parentImageView) {
        this.ambients = ambients;
        this.parentImageView = parentImageView;
    }

    @NonNull
    @Override
    public AmbientView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ambient, parent, false);
        return new AmbientView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AmbientView holder, int position) {
        holder.ambient = ambients.get(position);
        holder.titleTextView.setText(ambients.get(position).getName());

        if(holder.ambient.getIndex() != activeAmbient){
            holder.itemView.setAlpha(0.5f);
        }
        else {
            // selectedAmbient is assigned only here, so getSelectedAmbient returns null until the
            // matching row has been bound, and it keeps its previous value when no ambient has the
            // active index.
            selectedAmbient = ambients.get(position);
            holder.itemView.setAlpha(1.0f);
        }
    }

    @Override
    public int getItemCount() {
        return ambients.size();
    }

    public OlympusAmbient getSelectedAmbient() {
        return selectedAmbient;
    }

    public class AmbientView extends RecyclerView.ViewHolder implements View.OnClickListener{

        OlympusAmbient ambient;
        TextView titleTextView;

        public AmbientView(@NonNull View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.serviceTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            activeAmbient = ambient.getIndex();

            // With an empty URL no request is made and the parent image keeps whatever it showed
            // before.
            if(!ambient.getArtworkURL().isEmpty()){
                Glide.with(itemView.getContext())
                        .load(ambient.getArtworkURL())
                        .centerCrop()
                        .into(parentImageView);
            }

            // Rebinds every row, so the previously active row is dimmed to 0.5, the tapped one
            // goes to full alpha, and selectedAmbient is updated on that pass.
            notifyDataSetChanged();
        }
    }
}
