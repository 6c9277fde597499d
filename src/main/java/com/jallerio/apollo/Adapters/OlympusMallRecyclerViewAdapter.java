/*
 * Binds a list of Olympus places into rows that show artwork and name. Each OlympusMallViewHolder
 * gets the place and the app object it needs when tapped. Row height follows the parent's width.
 * Artwork loading clears recycled images, so a row without a URL shows no image.
 */
package com.jallerio.apollo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.List;

public class OlympusMallRecyclerViewAdapter extends RecyclerView.Adapter<OlympusMallViewHolder>{

    private static final String TAG = OlympusRecyclerViewAdapter.class.getSimpleName();

    private Context mContext ;
    private List<Olympus> olympusList;
    ApolloApp apolloApp;

    public OlympusMallRecyclerViewAdapter(Context mContext, List<Olympus> olympusList, ApolloApp apolloApp) {
        this.mContext = mContext;
        this.olympusList = olympusList;
        this.apolloApp = apolloApp;
    }

    @NonNull
    @Override
    public OlympusMallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View olympus_view;
        // The row is inflated against its parent so it has layout params, which the next step
        // resizes to the parent's measured width divided by 2.4, e.g. 1080 px wide gives 450 px.
        olympus_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_olympus, parent, false);

        // Set item layout height using the acquired view:
        olympus_view.getLayoutParams().height = (int) (parent.getMeasuredWidth() / 2.4);
        return new OlympusMallViewHolder(olympus_view);
    }

    @Override
    public void onBindViewHolder(@NonNull OlympusMallViewHolder holder, int position) {

        holder.apolloApp = apolloApp;
        // The bound place is kept on the holder so its click handler knows which place to open.
        holder.olympusObj = olympusList.get(position);

        // Artwork is only requested when a URL is present; otherwise a recycled row's image is
        // cleared.
        if(!holder.olympusObj.getArtworkURL().isEmpty()){
            Glide.with(holder.itemView.getContext())
                    .load(holder.olympusObj.getArtworkURL())
                    .centerCrop()
                    .into(holder.artworkImageView);
        }
        else Glide.with(holder.itemView.getContext()).clear(holder.artworkImageView);

        holder.titleView.setText(holder.olympusObj.getName());
    }

    @Override
    public int getItemCount() {
        return olympusList.size();
    }


}
