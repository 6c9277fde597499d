/*
 * Builds and shows a bottom sheet from a notification's data map, with an optional title, body,
 * artwork image and action button. init inflates a fresh layout, binds its views into static
 * fields, creates a new dialog and wires up the buttons. show then sets that view as the dialog's
 * content and displays it, so init must run before show. The one shared instance and the static
 * fields hold only what the latest init made.
 */
package com.jallerio.apollo.Adapters.BottomSheetDialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.Map;

public class NotificationVenueInfo {
    static private BottomSheetDialog dialog;
    static private NotificationVenueInfo instance;
    static private ImageView artworkImageView;
    static private TextView titleTextView;
    static private TextView textTextView;
    static private ImageButton backButton;
    static private Button notificationAction;
    private View view;

    private static NotificationVenueInfo getInstance() {
        if (instance == null) {
            instance = new NotificationVenueInfo();
        }
        return instance;
    }

    public static NotificationVenueInfo init(final Map<String, String> data, ApolloApp apolloApp, final Activity activity ){
        NotificationVenueInfo mInstance = getInstance();

        // Inflated with a null parent, so the view is attached only when show() sets it as the
        // dialog's content.
        mInstance.view = activity.getLayoutInflater().inflate(R.layout.notification_venue_info_sheet, null);

        artworkImageView = mInstance.view.findViewById(R.id.notification_artwork);
        titleTextView = mInstance.view.findViewById(R.id.titleTextView);
        textTextView = mInstance.view.findViewById(R.id.textTextView);
        notificationAction = mInstance.view.findViewById(R.id.notification_action);
        backButton = mInstance.view.findViewById(R.id.backButton);
        // A new dialog is made on every init, so show() acts on the sheet from the latest init
        // only; each sheet's back button dismisses its own sheet.
        mInstance.dialog = new BottomSheetDialog(activity);
        final BottomSheetDialog sheet = dialog;

        // The view is freshly inflated on each init, so a missing title or body leaves the text
        // the layout itself defines.
        if(data.containsKey("title"))
            titleTextView.setText(data.get("title"));
        if(data.containsKey("body"))
            textTextView.setText(data.get("body"));
        // With an artworkURL, Glide shows the logo placeholder until the image loads. Without one,
        // the image is hidden and takes no space.
        if(data.containsKey("artworkURL")) {
            artworkImageView.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load(data.get("artworkURL"))
                    .placeholder(R.drawable.logo_white)
                    .into(artworkImageView);
        } else {
            artworkImageView.setVisibility(View.GONE);
        }
        if(data.containsKey("actionURL")){
            notificationAction.setVisibility(View.VISIBLE);
            notificationAction.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String URL = data.get("actionURL");
                    Uri uri = Uri.parse(URL);
                    if(!URL.startsWith("http://") && !URL.startsWith("https://")) {
                        uri = Uri.parse("https://"+URL);
                    }
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app can handle the view intent, the tap does nothing.
                    if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(webIntent);
                    }
                }
            });
        } else {
            notificationAction.setVisibility(View.GONE);
        }
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog this init created, even after a later init made another.
                sheet.dismiss();
            }
        });
        // Every call returns the same shared instance, so callers chain show() on it.
        return getInstance();
    }

    public void show() {
        if(dialog != null) {
            dialog.setContentView(view);
            dialog.show();
        }
    }

}
