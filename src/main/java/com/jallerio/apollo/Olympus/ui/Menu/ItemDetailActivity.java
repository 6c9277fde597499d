/*
 * Shows the menu item stored in apolloApp.olympusMenuCategoryItem: its artwork through Glide, its
 * name, its price and its description. The back button closes the screen. The item comes from the
 * application object, not from the intent, so it must be set before this activity starts; without
 * it, the activity finishes at once.
 */
package com.jallerio.apollo.Olympus.ui.Menu;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

public class ItemDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "OlympusActivity";
    ApolloApp apolloApp;

    ImageView itemArtwork;
    TextView itemTitleTextView, priceTextView, itemDescriptionTextView;
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        apolloApp = (ApolloApp) getApplication();

        itemArtwork = findViewById(R.id.itemArtwork);
        itemTitleTextView = findViewById(R.id.itemTitleTextView);
        priceTextView = findViewById(R.id.priceTextView);
        itemDescriptionTextView = findViewById(R.id.itemDescriptionTextView);
        backButton = findViewById(R.id.backButton);
        // The listener is attached before the check below, which may end the activity before any
        // content is set.
        backButton.setOnClickListener(this);
        if (apolloApp == null || apolloApp.olympusMenuCategoryItem == null) {
            // Returning after finish keeps the lines below from reading the null item.
            finish();
            return;
        }

        // The menu icon shows until the image loads; the image is cropped to fill the view.
        Glide.with(this).load(apolloApp.olympusMenuCategoryItem.getArtworkURL()).centerCrop().placeholder(R.drawable.menu_icon).into(itemArtwork);
        itemTitleTextView.setText(apolloApp.olympusMenuCategoryItem.getName());
        // A price such as "4.50" becomes "$4.50", and an empty price stays empty instead of
        // showing a bare "$".
        priceTextView.setText(apolloApp.olympusMenuCategoryItem.getPrice().isEmpty() ? "" : "$" + apolloApp.olympusMenuCategoryItem.getPrice());
        itemDescriptionTextView.setText(apolloApp.olympusMenuCategoryItem.getInfo());
    }

    @Override
    public void onClick(View v) {
        // Haptic feedback is given for every click, before the view id is checked.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            default:
                break;
        }

    }
}
