/*
 * Shows the signed-in user's profile: their name, a help subtitle and a QR code that encodes the
 * `apolloVenuesURL` string resource followed by "user/" and the user's id. The activity reads the
 * shared `ApolloApp` user and closes at once when there is none. When the user has no name yet, it
 * sends them straight to `UserFormActivity` and closes itself, so the form is the only screen
 * left. Otherwise `onResume` copies the name again after the user returns from the form, which
 * shows any edit.
 */
package com.jallerio.apollo.User.Profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Form.UserFormActivity;

public class UserProfileActivity extends AppCompatActivity {

    ApolloApp apolloApp;

    Button editButton;

    private static final String TAG = "UserProfileActivity";


    TextView userNameTextView;

    TextView subtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        apolloApp = (ApolloApp) getApplication();

        // `finish()` only schedules the close, so the `return` is what stops the rest of
        // `onCreate` from reading a null user.
        if (apolloApp.user == null) {
            finish();
            return;
        }

        editButton = findViewById(R.id.editButton);
        // Button labels and the subtitle come from Remote Config keys ("edit", "profile_help"),
        // not from string resources.
        editButton.setText(apolloApp.getFirebaseRemoteConfig().getString("edit"));


        if (apolloApp.user.getName().isEmpty()) {
            // With an empty name the views below are never looked up, and `goToEdit` then finishes
            // this activity because the name is still empty.
            goToEdit(editButton);
        } else {
            userNameTextView = findViewById(R.id.userNameTextView);
            subtitleView = findViewById(R.id.subtitleView);
            subtitleView.setText(apolloApp.getFirebaseRemoteConfig().getString("profile_help"));



            userNameTextView.setText(apolloApp.user.getName());
            try {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // Renders a 600 by 600 pixel QR bitmap; if encoding throws, the exception is
                // swallowed and the image view keeps its layout default.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(getString(R.string.apolloVenuesURL) + "user/" + apolloApp.user.getId(), BarcodeFormat.QR_CODE, 600, 600);
                ImageView imageViewQrCode = findViewById(R.id.qrCodeImageView);
                imageViewQrCode.setImageBitmap(bitmap);
            } catch (Exception ignored) {
            }
        }
    }

    public void goToEdit(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        Intent intent = new Intent(getApplicationContext(), UserFormActivity.class);
        startActivity(intent);

        // The profile is finished only for a nameless user; a named user stays on the back stack,
        // so backing out of the form lands here and `onResume` refreshes the name.
        if (apolloApp.user.getName().isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the form closes as well as on first start, so a name saved in the form
        // appears without recreating the activity.
        if (!apolloApp.user.getName().isEmpty()){
            userNameTextView.setText(apolloApp.user.getName());

        }
    }
}
