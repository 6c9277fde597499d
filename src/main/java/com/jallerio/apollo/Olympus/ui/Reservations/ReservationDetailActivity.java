/*
 * Shows the venue's reservation notes and a cancel button for the reservation held in
 * apolloApp.olympusReservation. delete(View) cancels it: it deletes the remote record through
 * FIROpsOlympusReservation, then updates the app and Realm. A loader replaces the button while the
 * request runs. The screen closes only on success, and on failure it shows an error and the button
 * again.
 */
package com.jallerio.apollo.Olympus.ui.Reservations;

import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.Olympus.Reservations.FIROpsOlympusReservation;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Form.UserFormActivity;

public class ReservationDetailActivity extends AppCompatActivity {

    private static final String TAG = UserFormActivity.class.getSimpleName();

    ApolloApp apolloApp;
    TextView reservationNotes;
    Button cancelButton;
    LottieAnimationView loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_detail);

        apolloApp= (ApolloApp) getApplication();

        cancelButton = findViewById(R.id.cancelButton);
        // The button's label comes from the "cancel_reservation" remote config key.
        cancelButton.setText(apolloApp.getFirebaseRemoteConfig().getString("cancel_reservation"));

        reservationNotes = findViewById(R.id.reservationNotes);
        // The notes shown are the venue's, read from apolloApp.olympus.
        reservationNotes.setText(apolloApp.olympus.getReservationNotes());

        loading_view = findViewById(R.id.loading_view);

    }

    /**
     * Deletes remotely first. The event is registered and the Realm copy removed only once the
     * remote delete succeeds; a failed delete says so and shows the cancel button again.
     */
    public void delete(View v){
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Hiding the button while the request is in flight prevents a second cancel tap.
        loading_view.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        FIROpsOlympusReservation firOpsOlympusReservation = new FIROpsOlympusReservation();
        firOpsOlympusReservation.delete(apolloApp)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The reservation is passed to the event first, before the Realm delete
                        // that follows; a deleted Realm object can no longer be read.
                        apolloApp.registerOlympusReservation("ReservationDeleted", apolloApp.olympusReservation);
                        apolloApp.olympusReservation.delete(apolloApp.olympusReservation, apolloApp.getRealm());
                        // Closing the activity returns to the screen that opened it.
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        // The cancel button comes back so the user can try again.
                        loading_view.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        Toast.makeText(ReservationDetailActivity.this, "Error writing document.", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
