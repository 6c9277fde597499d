/*
 * Builds the table-booking form for the current venue, apolloApp.olympus. It has an ambient
 * picker, a guest counter, a date picked in DatePickerFragment, a spinner of half-hour time slots,
 * and the list of reservations stored in Realm. Many fields are static so that the static
 * DatePickerFragment and validateForm can reach the live views; onCreateView must run before
 * either uses them. Picking a date rebuilds the slot list, and each change calls validateForm to
 * enable or disable booking. submitForm writes to Firestore first and stores the reservation
 * locally only after the remote write succeeds. Text comes from Firebase Remote Config keys.
 */
package com.jallerio.apollo.Olympus.ui.Reservations;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.jallerio.apollo.Adapters.AmbientsRecyclerViewAdapter;
import com.jallerio.apollo.Adapters.ReservationsRecyclerViewAdapter;
import com.jallerio.apollo.Models.OlympusReservation;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.Olympus.Reservations.FIROpsOlympusReservation;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Form.UserFormActivity;
import com.jallerio.apollo.User.Profile.UserProfileActivity;

import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OlympusReservationFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreateView; the static validateForm reads remote config through it.
     */
    public static ApolloApp apolloApp;

    private static final String TAG = "OlympusReservationFragment";

    ImageView ambientArtwork;
    ImageView olympusLogo;
    TextView miniTitle;
    TextView olympusName;
    /**
     * Static, like dateEditText and dateFormat, so the nested DatePickerFragment and validateForm
     * reach the views of the most recently created fragment.
     */
    public static Button bookButton;
    TextView guestsLabel;
    public static EditText dateEditText;
    TextView dateTimeLabel;
    Spinner timeSpinner;
    public static DateFormat dateFormat;
    Button addGuestButton;
    Button subtractGuestButton;
    TextView guestCountLabel;
    TextView reservationsTitle;
    LottieAnimationView loading_view;

    /**
     * Backs timesAdapter. It holds only the "pick_a_time" placeholder until a date is chosen;
     * after that it holds the formatted slots for that date, which may be an empty list.
     */
    public static ArrayList<String> avalTimes = new ArrayList<>();
    /**
     * null, or equal to the placeholder, keeps the book button disabled.
     */
    public static String selectedTime;
    public static ArrayAdapter timesAdapter;
    /**
     * Created once for the class. onDateSet overwrites only year, month and day, so its time of
     * day stays as it was when the class was loaded.
     */
    public static Calendar selectedDate = Calendar.getInstance();
    /**
     * Kept between 1 and the remote "max_guests" value by the add and subtract buttons.
     */
    int guestCount = 1;
    RecyclerView ambientsRecyclerView;
    AmbientsRecyclerViewAdapter ambientsRecyclerViewAdapter;
    RecyclerView reservationsRecyclerView;
    ReservationsRecyclerViewAdapter reservationsRecyclerViewAdapter;
    LinearLayoutManager HorizontalLayout;
    RecyclerView.LayoutManager RecyclerViewLayoutManager;

    RealmResults<OlympusReservation> olympusReservations;
    ImageButton userButton;
    ImageButton backButton;



    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_olympus_reservation, container, false);

        apolloApp = (ApolloApp) getActivity().getApplication();

        ambientArtwork = root.findViewById(R.id.ambientArtwork);
        olympusLogo = root.findViewById(R.id.olympusLogo);
        miniTitle = root.findViewById(R.id.miniTitle);
        olympusName = root.findViewById(R.id.olympusName);
        bookButton = root.findViewById(R.id.bookButton);
        guestsLabel = root.findViewById(R.id.guestsLabel);
        dateEditText = root.findViewById(R.id.dateEditText);
        dateTimeLabel = root.findViewById(R.id.dateTimeLabel);
        timeSpinner = root.findViewById(R.id.timeSpinner);
        addGuestButton = root.findViewById(R.id.addGuestButton);
        subtractGuestButton = root.findViewById(R.id.subtractGuestButton);
        guestCountLabel = root.findViewById(R.id.guestCountLabel);
        loading_view = root.findViewById(R.id.loading_view);
        reservationsTitle = root.findViewById(R.id.reservationsTitle);

        userButton = root.findViewById(R.id.userButton);
        userButton.setOnClickListener(this);
        backButton = root.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // The static list outlives fragment instances. Clearing it before adding the placeholder
        // keeps it from repeating each time the view is recreated.
        avalTimes.clear();
        avalTimes.add(apolloApp.getFirebaseRemoteConfig().getString("pick_a_time"));

        // Without a venue or its ambients, the form is left unwired: no listeners, adapters or
        // labels are set.
        if(apolloApp.olympus == null || apolloApp.olympus.getAmbients() == null){
            return root;
        }

        // The first ambient's artwork is shown to start with, and an empty URL leaves the view as
        // inflated.
        if(!apolloApp.olympus.getAmbients().first().getArtworkURL().isEmpty()){
            Glide.with(getActivity())
                    .load(apolloApp.olympus.getAmbients().first().getArtworkURL())
                    .centerCrop()
                    .into(ambientArtwork);
        }
        if(!apolloApp.olympus.getLogo().isEmpty()){
            Glide.with(getActivity())
                    .load(apolloApp.olympus.getLogo())
                    .centerCrop()
                    .into(olympusLogo);
        }

        miniTitle.setText(apolloApp.getFirebaseRemoteConfig().getString("book_a_table"));
        olympusName.setText(apolloApp.olympus.getName());
        bookButton.setText(apolloApp.getFirebaseRemoteConfig().getString("book"));
        guestsLabel.setText(apolloApp.getFirebaseRemoteConfig().getString("how_many_guests"));
        dateEditText.setHint(apolloApp.getFirebaseRemoteConfig().getString("pick_a_date"));
        dateTimeLabel.setHint(apolloApp.getFirebaseRemoteConfig().getString("select_date_time"));
        reservationsTitle.setText(apolloApp.getFirebaseRemoteConfig().getString("upcoming_reservations"));

        ambientsRecyclerView = root.findViewById(R.id.ambientsRecyclerView);
        RecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        ambientsRecyclerView.setLayoutManager(RecyclerViewLayoutManager);
        // The adapter keeps the ambient the user selects; submitForm reads it through
        // getSelectedAmbient.
        ambientsRecyclerViewAdapter = new AmbientsRecyclerViewAdapter(apolloApp.olympus.getAmbients(), ambientArtwork);
        HorizontalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        ambientsRecyclerView.setLayoutManager(HorizontalLayout);
        ambientsRecyclerView.setAdapter(ambientsRecyclerViewAdapter);

        // Reservations stored in Realm for this venue id, shared with the list adapter. onStart
        // and the booking callback refresh the list and read its size to show or hide the title.
        olympusReservations = new OlympusReservation().getWith(apolloApp.olympus.getId(), apolloApp.getRealm());

        reservationsRecyclerView = root.findViewById(R.id.reservationsRecyclerView);
        RecyclerView.LayoutManager LLM = new LinearLayoutManager(getActivity());
        reservationsRecyclerViewAdapter = new ReservationsRecyclerViewAdapter(olympusReservations, apolloApp);
        reservationsRecyclerView.setLayoutManager(LLM);
        reservationsRecyclerView.setAdapter(reservationsRecyclerViewAdapter);

        dateEditText.setOnClickListener(this);
        // Removing the key listener stops typing, so a date can only arrive through the picker
        // opened on click.
        dateEditText.setKeyListener(null);
        // The device locale's short date format, used by onDateSet to show the chosen date.
        dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());

        timesAdapter = new ArrayAdapter(getActivity(), R.layout.times_spinner_item, avalTimes);
        timesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setOnItemSelectedListener(this);
        timeSpinner.setAdapter(timesAdapter);

        addGuestButton.setOnClickListener(this);
        subtractGuestButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);

        // Sets the initial button state from whatever the static selectedTime and selectedDate
        // hold at this point.
        validateForm();

        return root;
    }

    /**
     * Resource ids are not compile-time constants in library modules, which this lint suppression
     * covers for the switch.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (view.getId()) {
            case R.id.bookButton:
                submitForm();
                break;
            case R.id.dateEditText:
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                break;
            case R.id.addGuestButton:
                // The remote value is cast to int and the counter stops on equality. For example,
                // with max_guests 8, a tap at 8 leaves the count at 8.
                long maxGuests = apolloApp.getFirebaseRemoteConfig().getLong("max_guests");
                if (guestCount == (int) maxGuests)
                    break;
                guestCount++;
                guestCountLabel.setText(String.valueOf(guestCount));
                break;
            case R.id.subtractGuestButton:
                // The count never goes below one guest.
                if (guestCount == 1)
                    break;
                guestCount--;
                guestCountLabel.setText(String.valueOf(guestCount));
                break;
            case R.id.userButton:
                startActivity(new Intent(getActivity(), UserProfileActivity.class));
                break;
            case R.id.backButton:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * A static nested class that reaches the form only through the outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            ApolloApp apolloApp = (ApolloApp) getActivity().getApplication();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            // Today is still allowed when the current hour plus the notice does not pass the
            // ending hour. Example: now 21h, notice 2, ending 22: 23 > 22, so the earliest date
            // becomes tomorrow.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            Calendar minDate = Calendar.getInstance();
            //Min date
            if (hour + apolloApp.olympus.getReservationTimeOfNotice() > apolloApp.olympus.getReservationEndingHour()) {
                // Calendar is lenient by default, so day + 1 rolls over, e.g. the 31st of January
                // becomes the 1st of February.
                minDate.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
            }

            //Max date
            Calendar maxDate = Calendar.getInstance();
            // The latest pickable date is 15 days ahead, rolling into the next month the same way.
            maxDate.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 15);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The display string uses the locale format set in onCreateView.
            String formattedDate = dateFormat.format(selectedDate.getTime());

            ApolloApp apolloApp = (ApolloApp) getActivity().getApplication();
            // Comparing year-month-day strings tests for the same calendar day regardless of the
            // time of day.
            SimpleDateFormat apolloDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar today = Calendar.getInstance();
            Calendar startTime = Calendar.getInstance();
            if (apolloDateFormat.format(today.getTime()).equals(apolloDateFormat.format(selectedDate.getTime()))) {
                // On today: before opening, slots start at the starting hour. From it on, they start
                // at the current hour plus the notice. Example: start 12, notice 2, now 15:40 →
                // first slot 17:00.
                if (today.get(Calendar.HOUR_OF_DAY) < apolloApp.olympus.getReservationStartingHour()) {
                    startTime.set(Calendar.HOUR_OF_DAY, apolloApp.olympus.getReservationStartingHour());
                } else {
                    startTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + apolloApp.olympus.getReservationTimeOfNotice());
                }
            } else {
                // Any day other than today starts at the venue's starting hour.
                startTime.set(Calendar.HOUR_OF_DAY, apolloApp.olympus.getReservationStartingHour());
            }
            // Zeroing the minute puts every slot on the hour or half hour.
            startTime.set(Calendar.MINUTE, 0);
            // startTime and endTime both carry today's date, so the loop compares hours only. The
            // ending hour is exclusive: endTime copies today, taken before startTime, so a clock
            // tick between the two readings cannot add a slot at the ending hour.
            Calendar endTime = (Calendar) today.clone();
            endTime.set(Calendar.HOUR_OF_DAY, apolloApp.olympus.getReservationEndingHour());
            endTime.set(Calendar.MINUTE, 0);
            avalTimes.clear();

            // Steps in 30-minute increments and formats each slot as "h:mm a" in the default
            // locale. Example: start 12, end 15 gives 12:00 PM through 2:30 PM, six slots.
            while (startTime.before(endTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                avalTimes.add(sdf.format(startTime.getTime()));
                startTime.add(Calendar.MINUTE, 30);
            }

            // The spinner goes back to the first slot of the new list, which becomes the selected
            // time (none when the list is empty): onItemSelected does not fire for an unchanged
            // position.
            timesAdapter.notifyDataSetChanged();
            ((Spinner) dateEditText.getRootView().findViewById(R.id.timeSpinner)).setSelection(0);
            selectedTime = avalTimes.isEmpty() ? null : avalTimes.get(0);
            // The text and the button state are updated only after selectedTime is set from the
            // new list.
            dateEditText.setText(formattedDate);
            validateForm();
        }
    }

    /**
     * Enables booking only with a real time slot and a date, showing black text on white.
     * Otherwise the button is disabled with faded text on a clear background.
     */
    public static void validateForm() {
        if (selectedTime == null || selectedTime.equals(apolloApp.getFirebaseRemoteConfig().getString("pick_a_time")) || selectedDate == null) {
            bookButton.setBackgroundColor(Color.parseColor("#00ffffff"));
            bookButton.setTextColor(Color.parseColor("#4Dffffff"));
            bookButton.setEnabled(false);
        } else {
            bookButton.setBackgroundColor(Color.parseColor("#ffffff"));
            bookButton.setTextColor(Color.parseColor("#000000"));
            bookButton.setEnabled(true);
        }
    }

    /**
     * A user without a name is sent to the profile form, flagged as coming from a reservation, and
     * nothing is booked. Otherwise the loader replaces the button while the write runs.
     */
    public void submitForm() {

        if (apolloApp.user.getName().isEmpty()) {
            Intent intent = new Intent(getActivity(), UserFormActivity.class);
            intent.putExtra("comingFromReservation", true);
            startActivity(intent);
        } else {
            loading_view.setVisibility(View.VISIBLE);
            bookButton.setVisibility(View.GONE);
            OlympusReservation reservation = new OlympusReservation();
            // The date keeps selectedDate's time of day; the chosen slot is stored separately as
            // its display string.
            reservation.setDate(selectedDate.getTime());
            reservation.setTime(selectedTime);
            reservation.setAmbient(ambientsRecyclerViewAdapter.getSelectedAmbient());
            reservation.setGuests(guestCount);
            reservation.setOlympusID(apolloApp.olympus.getId());

            FIROpsOlympusReservation firOpsOlympusReservation = new FIROpsOlympusReservation();
            firOpsOlympusReservation.store(apolloApp, reservation)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            // The Firestore document id becomes the local id before the Realm copy
                            // is stored, so both records share it.
                            reservation.setId(documentReference.getId());
                            reservation.store(reservation, apolloApp.getRealm());
                            apolloApp.registerOlympusReservation("ReservationCreated", reservation);
                            loading_view.setVisibility(View.GONE);
                            bookButton.setVisibility(View.VISIBLE);
                            reservationsRecyclerViewAdapter.notifyDataSetChanged();
                            // Alpha 0 hides the title but keeps its space in the layout.
                            if(olympusReservations.size() == 0){
                                reservationsTitle.setAlpha(0);
                            }else {
                                reservationsTitle.setAlpha(1);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            loading_view.setVisibility(View.GONE);
                            bookButton.setVisibility(View.VISIBLE);
                            // On failure nothing is stored locally, and the button returns so the
                            // user can try again.
                            Toast.makeText(apolloApp, "Error writing document.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        timeSpinner.setSelection(position);
        // The position indexes avalTimes directly; before a date is picked, position 0 is the
        // placeholder.
        selectedTime = avalTimes.get(position);
        validateForm();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Runs each time the fragment becomes visible again, so changes made while another screen was
     * in front show in the list. The adapter is null when onCreateView returned early.
     */
    @Override
    public void onStart() {
        if (reservationsRecyclerViewAdapter != null && olympusReservations != null) {
            reservationsRecyclerViewAdapter.notifyDataSetChanged();
            if(olympusReservations.size() == 0){
                reservationsTitle.setAlpha(0);
            }else {
                reservationsTitle.setAlpha(1);
            }
        }
        super.onStart();
    }
}
