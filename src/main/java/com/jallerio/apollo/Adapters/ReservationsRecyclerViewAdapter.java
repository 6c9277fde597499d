/*
 * Lists stored reservations from a Realm query result, showing each one's date and time, guest
 * count and ambient. Tapping a row places that reservation in ApolloApp and then opens
 * ReservationDetailActivity. The guest text is a format pattern taken from Firebase Remote Config,
 * so its wording comes from remote configuration.
 */
package com.jallerio.apollo.Adapters;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerio.apollo.Models.OlympusReservation;
import com.jallerio.apollo.Olympus.ui.Reservations.ReservationDetailActivity;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import io.realm.RealmResults;

import java.text.DateFormat;

public class ReservationsRecyclerViewAdapter extends RecyclerView.Adapter<ReservationsRecyclerViewAdapter.ReservationView> {

    RealmResults<OlympusReservation> reservations;
    ApolloApp apolloApp;

    public ReservationsRecyclerViewAdapter(RealmResults<OlympusReservation> reservations, ApolloApp apolloApp) {
        this.reservations = reservations;
        this.apolloApp = apolloApp;
    }

    @NonNull
    @Override
    public ReservationView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reservation, parent, false);
        return new ReservationView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReservationView holder, int position) {
        holder.olympusReservation = reservations.get(position);

        // Long date style in the device's default locale, followed by a space and the stored time
        // string unchanged.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);

        holder.dateTimeTextView.setText(df.format(holder.olympusReservation.getDate()) + " " +
                holder.olympusReservation.getTime());

        String text_file_key = "reservation_for_people_android";
        // The value is used as a format pattern whose only argument is the guest count, e.g. "For
        // %s people" with 4 guests gives "For 4 people"; an empty value gives empty text.
        String guestsStr = apolloApp.getFirebaseRemoteConfig().getString(text_file_key);

        holder.guestsTextView.setText(String.format(guestsStr, holder.olympusReservation.getGuests()));
        holder.ambientTextView.setText(holder.olympusReservation.getAmbient().getName());
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    public class ReservationView extends RecyclerView.ViewHolder implements View.OnClickListener{

        OlympusReservation olympusReservation;
        TextView dateTimeTextView;
        TextView guestsTextView;
        TextView ambientTextView;

        public ReservationView(@NonNull View itemView) {
            super(itemView);

            dateTimeTextView = itemView.findViewById(R.id.dateTimeTextView);
            guestsTextView = itemView.findViewById(R.id.guestsTextView);
            ambientTextView = itemView.findViewById(R.id.serviceTextView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Perform haptic feedback
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // The reservation is handed over through the app object before the activity starts,
            // since the Intent carries no extras.
            apolloApp.olympusReservation = olympusReservation;

            Intent intent = new Intent(v.getContext(), ReservationDetailActivity.class);
            v.getContext().startActivity(intent);
        }
    }
}
