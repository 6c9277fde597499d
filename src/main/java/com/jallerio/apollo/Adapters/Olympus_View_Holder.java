/*
 * Handles taps on a place card. It stores the tapped place in ApolloApp and, when the place's type
 * is the mall type, also builds olympusParent from the place's JSON. It then opens
 * OlympusActivity, records an OlympusOpened event and reports the click to Algolia with the query
 * ID and row position. OlympusRecyclerViewAdapter fills every field it uses during binding.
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
import com.jallerio.apollo.Ops.AlgoliaOps;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.ArrayList;

public class Olympus_View_Holder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    ApolloApp apolloApp;

    TextView titleView;
    ImageView artworkImageView;
    TextView distanceView;
    TextView categoryLabel;

    Olympus data;
    OlympusType type;

    Integer position;
    String queryID;

    Olympus_View_Holder(@NonNull View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.titleView);
        artworkImageView = itemView.findViewById(R.id.artworkImageView);
        distanceView = itemView.findViewById(R.id.distanceView);
        categoryLabel = itemView.findViewById(R.id.categoryLabel);

        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        // Perform haptic feedback
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        apolloApp.olympus = null;
        apolloApp.menusIDs = new ArrayList<String>();
        apolloApp.olympus = data;

        // Only the mall type sets olympusParent, using a new Olympus built from the same JSON;
        // other types leave that field as it was.
        if(apolloApp.olympus.getType().getName().equals("olympus_type_mall")){
            apolloApp.olympusParent = new Olympus().createFromAlgoliaObject(data.getJsonObject(), apolloApp);
        }

        Intent intent = new Intent(v.getContext(), OlympusActivity.class);
        v.getContext().startActivity(intent);

        // Register Event:
        apolloApp.registerOlympusEvent("OlympusOpened");

        // Sent after the activity starts; position is the adapter position captured at bind time,
        // not read again at click.
        new AlgoliaOps().sendAction(v.getContext(), apolloApp, queryID, data.getId(), position);
    }
}
