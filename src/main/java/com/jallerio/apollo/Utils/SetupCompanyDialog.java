/*
 * Builds and shows a bottom sheet telling the user they are linked to a company, taken from a
 * Firestore document. The logo comes from the document's `logoURL` and the texts come from Remote
 * Config. The continue button subscribes to the company's announcement topic and closes the sheet
 * once the subscription task finishes. The back button only closes it. `init` fills static fields
 * that `show` later reads, so `init` must run first, and each call to `init` replaces the views
 * and dialog left by the one before.
 */
package com.jallerio.apollo.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

public class SetupCompanyDialog {

    /**
     * The singleton carries no fields of its own; all state lives in the static fields below,
     * shared by every caller.
     */
    private static SetupCompanyDialog instance;
    private static BottomSheetDialog dialog;

    private static View view;
    private static TextView titleTextView;
    private static TextView textTextView;
    private static Button submitForm;
    private static ImageButton backButton;
    private static ImageView ivDialog;

    private static SetupCompanyDialog getInstance() {
        if (instance == null) {
            instance = new SetupCompanyDialog();
        }
        return instance;
    }

    public static SetupCompanyDialog init(Context context, final DocumentSnapshot document, ApolloApp apolloApp) {

        // The `Context` is cast to `Activity` for its layout inflater, so `init` accepts only an
        // Activity context. The view is inflated with no parent because it is attached later by
        // `show`.
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.setup_company_dialog, null);
        ivDialog = view.findViewById(R.id.ivDialog);
        titleTextView = view.findViewById(R.id.titleTextView);
        textTextView = view.findViewById(R.id.textTextView);
        submitForm = view.findViewById(R.id.submitForm);
        backButton = view.findViewById(R.id.backButton);
        // Without a `logoURL` field the image view keeps its layout default; with one, the
        // placeholder shows while Glide loads the image.
        if (document.contains("logoURL")) {
            Glide.with(view).load(document.getString("logoURL"))
                    .centerCrop()
                    .placeholder(R.drawable.corporate)
                    .into(ivDialog);
        }
        // Title is the "linked_to" text plus a space and the document's `name` field.
        titleTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("linked_to") + " " + document.getString("name"));
        textTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("linked_company_setup_text"));
        // A new dialog is created on each `init` and stored statically, so the click listeners
        // below dismiss whichever dialog was created most recently.
        dialog = new BottomSheetDialog(context);
        submitForm.setText(apolloApp.getFirebaseRemoteConfig().getString("login_continueButton"));

        submitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic is the company base name, "_" and the document id, for example
                // "companyallAnnouncements_abc" for document "abc".
                FirebaseMessaging.getInstance().subscribeToTopic(Constants.NotificationsTopicsCompanyAllAnnouncements + "_" + document.getId())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.d("SetupCompany", "onComplete: " + task.isSuccessful());
                                Log.d("SetupCompany", "onComplete: " + Constants.NotificationsTopicsCompanyAllAnnouncements + "_" + document.getId());
                                // The sheet closes whether or not the subscription succeeded; the
                                // result only appears in the debug log.
                                dialog.dismiss();
                            }
                        });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Returns the shared instance so callers can chain `show()`.
        return getInstance();
    }

    /**
     * Attaches the view inflated by the last `init` and shows the dialog; it does nothing if
     * `init` has never run.
     */
    public void show() {
        if (dialog != null) {
            dialog.setContentView(view);
            dialog.show();

        }
    }
}
