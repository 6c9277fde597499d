/*
 * Binds places into tall cards that show artwork, name, a type label and the distance from the
 * device's latest location. The label's text and colour come from Firebase Remote Config, keyed by
 * the type name. The distance unit depends on whether ApolloApp.countryCode is in a short list of
 * imperial countries. Each Olympus_View_Holder also receives its position and the adapter's
 * queryID, which it forwards to Algolia on tap, so queryID must be set before rows bind for taps
 * to report it.
 */
package com.jallerio.apollo.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.ArrayList;
import java.util.List;

public class OlympusRecyclerViewAdapter extends RecyclerView.Adapter<Olympus_View_Holder> {

    private static final String TAG = OlympusRecyclerViewAdapter.class.getSimpleName();

    private Context mContext ;

    private List<Olympus> olympusList;

    ApolloApp apolloApp;

    /**
     * Public so the owner can set it; it is copied into each holder at bind time, so rows bound
     * before a change keep the old value until they are rebound.
     */
    public String queryID;

    /**
     * Country codes shown in miles and feet instead of kilometres and metres, checked against
     * apolloApp.countryCode on every bind.
     */
    ArrayList<String> imperialCountries;

    public OlympusRecyclerViewAdapter(Context mContext, List<Olympus> olympusList, ApolloApp apolloApp) {
        this.mContext = mContext;
        this.olympusList = olympusList;
        this.apolloApp = apolloApp;

        // Initialize Imperial System Countries
        imperialCountries = new ArrayList<>();
        imperialCountries.add("US");
        imperialCountries.add("LR"); // liberia
        imperialCountries.add("GB"); // United Kingdom
        imperialCountries.add("MM"); // Myanmar
    }

    @NonNull
    @Override
    public Olympus_View_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View olympus_view;
        // Card height is the parent's measured width divided by 1.15, e.g. 1080 px gives (int)
        // 939.13 = 939 px.
        olympus_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_olympus, parent, false);

        // Set item layout height using the acquired view:
        olympus_view.getLayoutParams().height = (int) (parent.getMeasuredWidth() / 1.15);

        return new Olympus_View_Holder(olympus_view);
    }

    @Override
    public void onBindViewHolder(@NonNull Olympus_View_Holder holder, int position) {

        holder.apolloApp = apolloApp;
        holder.data = olympusList.get(position);
        // Position and queryID are kept for the Algolia action sent on tap.
        holder.position = position;
        holder.queryID = queryID;

        if(!holder.data.getArtworkURL().isEmpty()){
            Glide.with(holder.itemView.getContext())
                    .load(holder.data.getArtworkURL())
                    .centerCrop()
                    .into(holder.artworkImageView);
        } else {
            // A recycled row would otherwise keep the artwork of the place it showed before.
            Glide.with(holder.itemView.getContext()).clear(holder.artworkImageView);
        }

        // type is null for places without a type, and that case clears the label text below.
        holder.type = holder.data.getType();

        holder.titleView.setText(holder.data.getName());

        // Load Olympus Type Label if exists:
        if(holder.type != null) {
            // Set Label:
            holder.categoryLabel.setText(apolloApp.getFirebaseRemoteConfig().getString(holder.type.getName()));

            // Set Label color if exists:
            if(!holder.type.getName().isEmpty()){
                // Remote Config returns an empty string for a missing key, so a colour is applied
                // only when a "<type>_color" value exists. The value is stored without '#', which
                // is prepended here, and parseColor throws on a string it cannot read.
                if(!apolloApp.getFirebaseRemoteConfig().getString(holder.type.getName() + "_color").isEmpty()){
                    holder.categoryLabel.setTextColor(Color.parseColor("#" + apolloApp.getFirebaseRemoteConfig().getString(holder.type.getName() + "_color")));
                }
            }
        } else {
            holder.categoryLabel.setText("");
        }

        // Location of the Olympus, to measure the distance from the latest known location
        Location location2 = new Location("");

        location2.setLatitude(holder.data.getLatitude());
        location2.setLongitude(holder.data.getLongitude());

        // Without a known location the distance text is left empty.
        if (holder.apolloApp.latestLocation == null) {
            holder.distanceView.setText("");
            return;
        }

        // distanceTo gives the metres between latestLocation and the place; location2 was built
        // with an empty provider name because only its coordinates are used.
        float distanceInMeters = holder.apolloApp.latestLocation.distanceTo(location2);

        if(imperialCountries.contains(apolloApp.countryCode)) {
            // Uses 1609.344 m per mile and rounds to a whole number before formatting, so 2500 m
            // gives 1.55, then 2, and shows "2.0 mi".
            double miles = Math.round(distanceInMeters / 1609.344);

            if(miles == 0) {
                // Under half a mile rounds to 0 miles and switches to feet at 3.281 ft per metre,
                // e.g. 400 m gives 1312 and shows "1312 ft".
                double feet = Math.round(distanceInMeters * 3.281);
                holder.distanceView.setText(String.format("%.0f %s", feet, "ft"));
            }
            else {
                // String.format uses the default locale, so the decimal separator may be a comma.
                holder.distanceView.setText(String.format("%.1f %s", miles, "mi"));
            }
        }
        else {
            // Float division rounded to whole kilometres: 499 m rounds to 0 and shows "499.0 mts",
            // 500 m rounds to 1 and shows "1.0 kms", and 1600 m shows "2.0 kms".
            double kms = Math.round(distanceInMeters / 1000);
            if(kms == 0){
                holder.distanceView.setText(String.format("%.1f %s", distanceInMeters, "mts"));
            }
            else {
                holder.distanceView.setText(String.format("%.1f %s", kms, "kms"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return olympusList.size();
    }
}
