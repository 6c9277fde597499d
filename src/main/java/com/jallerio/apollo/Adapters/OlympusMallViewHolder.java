/*
 * Handles taps on a place row in the mall list. It resets the place state held by ApolloApp,
 * stores the tapped place there, opens OlympusActivity and records an OlympusOpened event. The
 * place and the app object come from OlympusMallRecyclerViewAdapter's binding.
 */
package com.jallerio.apollo.Adapters;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.ArrayList;

public class OlympusMallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    ApolloApp apolloApp;

    TextView titleView;
    ImageView artworkImageView;
    TextView distanceView;
    TextView categoryLabel;

    Olympus olympusObj;
    OlympusType type;

    OlympusMallViewHolder(@NonNull View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.titleView);
        artworkImageView = itemView.findViewById(R.id.artworkImageView);
        distanceView = itemView.findViewById(R.id.distanceView);
        categoryLabel = itemView.findViewById(R.id.categoryLabel);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Perform haptic feedback
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        apolloApp.olympus = null;
        // A fresh list of menu IDs, so the previously opened place's IDs are not carried into the
        // new one.
        apolloApp.menusIDs = new ArrayList<String>();
        // The mall's data is loaded, so the flag is cleared for the info tab to fetch this place and build its tabs.
        apolloApp.olympusDataRequested = false;
        apolloApp.olympus = olympusObj;

        Intent intent = new Intent(v.getContext(), OlympusActivity.class);
        // The Intent carries no extras, so the place is handed over only through the app fields
        // set above.
        v.getContext().startActivity(intent);

        // Register Event:
        apolloApp.registerOlympusEvent("OlympusOpened");
    }
}
