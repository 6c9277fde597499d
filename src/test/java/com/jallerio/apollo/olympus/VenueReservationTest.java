/*
 * Robolectric tests of venue reservations. The main test picks an ambient, a date, a time slot and
 * a guest count, then books; the first try sends the user to the user form for a name. It then
 * checks the reservation in Firestore and Realm, the analytics line and the upcoming list, and
 * cancels it from the detail screen. A second test makes every delete fail and checks that the
 * detail screen stays open. The third checks that a short notice keeps today bookable.
 */
package com.jallerio.apollo.olympus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusReservation;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.Olympus.ui.Reservations.ReservationDetailActivity;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Form.UserFormActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VenueReservationTest extends VenueTestCase {

    @Test
    public void bookAndCancelATable() {
        // Robolectric's Spinner otherwise calls the listener inside setSelection, which the app calls from it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        seedTypes();
        // Reservations run from hour 12 to 14 with a 24-hour notice; the notes reappear on the
        // detail screen.
        db.collection("olympus").document("v1").set(venue("Luna", "startingWorkHour", 9, "reservationStartingHour", 12,
                "reservationEndingHour", 14, "reservationTimeOfNotice", 24, "reservationNotes", "Be on time"));
        OlympusActivity activity = open("v1").get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_reservation);
        idle();

        RecyclerView ambients = activity.findViewById(R.id.ambientsRecyclerView);
        // Child 1 is Bar, the second ambient venue() seeds; the chosen one stays opaque and the
        // other is dimmed to half alpha.
        ambients.getChildAt(1).performClick();
        idle();
        assertEquals(0.5f, ambients.getChildAt(0).getAlpha(), 0);
        assertEquals(1f, ambients.getChildAt(1).getAlpha(), 0);

        View book = activity.findViewById(R.id.bookButton);
        // Booking stays disabled until a date is picked.
        assertFalse(book.isEnabled());
        activity.findViewById(R.id.dateEditText).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        day.add(Calendar.DAY_OF_MONTH, 1);
        // With the 24-hour notice the earliest day is tomorrow, and the last is 14 days after it.
        assertEquals(ymd.format(day.getTime()), ymd.format(picker.getDatePicker().getMinDate()));
        day.add(Calendar.DAY_OF_MONTH, 14);
        assertEquals(ymd.format(day.getTime()), ymd.format(picker.getDatePicker().getMaxDate()));
        // Twelve days back from the last day, so the booked date is today plus 3, which the
        // analytics line repeats.
        day.add(Calendar.DAY_OF_MONTH, -12);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Spinner times = activity.findViewById(R.id.timeSpinner);
        // 12 to 14 in half-hour steps gives 12:00, 12:30, 1:00 and 1:30, with no slot at the
        // ending hour itself.
        assertEquals(4, times.getCount());
        assertEquals("12:00 PM", times.getItemAtPosition(0));
        assertEquals("1:30 PM", times.getItemAtPosition(3));
        // The first slot shown is the selected time.
        assertTrue(book.isEnabled());
        // Position 2 is 1:00 PM, the time the stored reservation must carry.
        times.setSelection(2);
        idle();
        assertTrue(book.isEnabled());

        TextView guests = activity.findViewById(R.id.guestCountLabel);
        activity.findViewById(R.id.subtractGuestButton).performClick();
        assertEquals("1", guests.getText().toString());
        // After one subtract the count reads 1; twelve adds from there end at 10, so the count
        // stops at 10.
        for (int i = 0; i < 12; i++) activity.findViewById(R.id.addGuestButton).performClick();
        assertEquals("10", guests.getText().toString());

        book.performClick();
        // With no user name yet, booking opens the user form instead of writing.
        assertEquals(UserFormActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Realm changes a managed object only inside a transaction.
        app.getRealm().executeTransaction(r -> app.user.setName("Ana"));
        book.performClick();
        idle();
        assertEquals(1, db.collection("olympus/v1/reservations").get().getResult().size());
        // The reservation is also kept in Realm under the venue's ID.
        OlympusReservation stored = new OlympusReservation().getWith("v1", app.getRealm()).first();
        assertEquals("1:00 PM", stored.getTime());
        assertEquals("Bar", stored.getAmbient().getName());
        assertTrue(logged("FirebaseAnalytics").contains("ReservationCreated OlympusID=v1,ReservationAmbient=Bar,ReservationDate="
                + ymd.format(day.getTime()) + ",ReservationGuests=10,ReservationTime=1:00 PM"));
        RecyclerView upcoming = activity.findViewById(R.id.reservationsRecyclerView);
        assertEquals(1, upcoming.getChildCount());

        upcoming.getChildAt(0).performClick();
        // The detail screen shows the notes from the venue's reservationNotes.
        ReservationDetailActivity detail = Robolectric.buildActivity(ReservationDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Be on time", ((TextView) detail.findViewById(R.id.reservationNotes)).getText().toString());
        // Cancelling removes the Firestore document and the Realm copy, logs the deletion as the
        // last analytics line and closes the screen.
        detail.findViewById(R.id.cancelButton).performClick();
        idle();
        assertTrue(db.collection("olympus/v1/reservations").get().getResult().isEmpty());
        assertTrue(logged("FirebaseAnalytics").get(logged("FirebaseAnalytics").size() - 1).startsWith("ReservationDeleted OlympusID=v1"));
        assertTrue(new OlympusReservation().getWith("v1", app.getRealm()).isEmpty());
        assertTrue(detail.isFinishing());
    }

    /** Deletes refused, as Firestore refuses a write its rules do not allow. */
    @Implements(DocumentReference.class)
    public static class RefusedDelete {
        /**
         * Every delete on any DocumentReference fails at once with a Firestore error, so the
         * failure path runs.
         */
        @Implementation
        protected Task<Void> delete() {
            return Tasks.forException(new FirebaseFirestoreException());
        }
    }

    @Test
    @Config(shadows = RefusedDelete.class, instrumentedPackages = "com.google.firebase.firestore")
    public void cancelThatFailsBringsTheButtonBack() {
        // The detail screen reads the venue and the reservation from the app object, so only their
        // IDs are set here and no venue is opened.
        app.olympus = new Olympus();
        app.olympus.setId("v1");
        app.olympusReservation = new OlympusReservation();
        app.olympusReservation.setId("r1");
        ReservationDetailActivity detail = Robolectric.buildActivity(ReservationDetailActivity.class).setup().get();
        detail.findViewById(R.id.cancelButton).performClick();
        idle();
        // After the refused delete the cancel button is shown again, a toast reports the error and
        // the screen stays open.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancelButton).getVisibility());
        assertEquals("Error writing document.", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void todaySlotsStartAtNowPlusNotice() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        seedTypes();
        // Hours 0 to 48 and a one-hour notice keep today bookable, so the earliest date asserted
        // is today.
        db.collection("olympus").document("v1").set(venue("Luna", "startingWorkHour", 0, "reservationStartingHour", 0,
                "reservationEndingHour", 48, "reservationTimeOfNotice", 1));
        OlympusActivity activity = open("v1").get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_reservation);
        idle();
        activity.findViewById(R.id.dateEditText).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(ymd.format(now.getTime()), ymd.format(picker.getDatePicker().getMinDate()));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // From the starting hour (0) on, the first slot is the current hour plus the notice.
        now.add(Calendar.HOUR_OF_DAY, 1);
        // The slot starts on the hour: at 10:47 with a one-hour notice, the expected first slot is
        // 11:00 AM.
        now.set(Calendar.MINUTE, 0);
        assertEquals(new SimpleDateFormat("h:mm a").format(now.getTime()), ((Spinner) activity.findViewById(R.id.timeSpinner)).getItemAtPosition(0));
    }
}
