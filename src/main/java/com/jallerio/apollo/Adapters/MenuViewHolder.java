/*
 * Holds the views of one menu row. When an item row is tapped, it hands the item to the shared
 * ApolloApp, opens ItemDetailActivity and records a MenuItemOpened event with the item's category.
 * The adapter sets apolloApp, categoryName and the item while binding, so a tap relies on that
 * binding having happened.
 */
package com.jallerio.apollo.Adapters;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerio.apollo.Models.OlympusMenuCategoryItem;
import com.jallerio.apollo.Olympus.ui.Menu.ItemDetailActivity;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ApolloApp apolloApp;
    String categoryName;

    ImageView itemImageView;
    TextView categoryTextView;
    TextView titleTextView;
    TextView descTextView;
    TextView priceTextView;

    OlympusMenuCategoryItem olympusMenuCategoryItem;

    MenuViewHolder(@NonNull View itemView) {
        super(itemView);

        // The same lookups serve all three row layouts, and an id missing from the inflated layout
        // yields null.
        categoryTextView = itemView.findViewById(R.id.categoryTextView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        itemImageView = itemView.findViewById(R.id.itemImageView);
        priceTextView = itemView.findViewById(R.id.priceTextView);
        descTextView = itemView.findViewById(R.id.descTextView);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Title rows never receive an item during binding, so tapping a title does nothing.
        if(olympusMenuCategoryItem == null)
            return;

        // Perform haptic feedback
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // The item is passed through the app object rather than the Intent, and it is set before
        // the activity starts.
        apolloApp.olympusMenuCategoryItem = olympusMenuCategoryItem;
        Intent intent = new Intent(v.getContext(), ItemDetailActivity.class);
        v.getContext().startActivity(intent);

        apolloApp.registerMenuItemEvent("MenuItemOpened", olympusMenuCategoryItem, categoryName);
    }
}
