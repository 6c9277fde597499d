/*
 * Exercises the user profile, user form and phone validation screens under Robolectric, against
 * Firestore, the app object and its Realm user. Each test seeds the signed-in user's document
 * through startWithUser, which restarts the app so the Realm user matches. It then builds a screen
 * and drives its views with the text, type and click helpers. It checks the next started screen
 * with started, the stored document with userDoc, and toast or log output. The phone tests chain
 * sendCode and enterSentCode, which reads the verification code back from the log.
 */
package com.jallerio.apollo.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.jallerio.apollo.AppTestCase;
import com.jallerio.apollo.Models.User;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Form.PhoneValidationActivity;
import com.jallerio.apollo.User.Form.UserFormActivity;
import com.jallerio.apollo.User.Profile.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserScreensTest extends AppTestCase {

    /**
     * Seeds and reads documents through the default Firestore instance that getInstance returns.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Reads the signed-in user's ID from the app's auth object; with nobody signed in,
     * getCurrentUser returns null and this call throws.
     */
    private String uid() {
        return app.getFirebaseAuth().getCurrentUser().getUid();
    }

    /** Seeds users/{uid} and runs the app's start again, which loads it into the Realm user. */
    private void startWithUser(Object... fields) {
        Map<String, Object> doc = new HashMap<>();
        // Fields come as name, value pairs, so ("fcmToken", "t1") becomes {fcmToken=t1}; an odd
        // count fails on the last name because fields[i + 1] is out of range, and no fields give
        // an empty document.
        for (int i = 0; i < fields.length; i += 2) doc.put((String) fields[i], fields[i + 1]);
        db.collection("users").document(uid()).set(doc);
        app.onCreate();
        // Lets the app's start work settle before any screen is built on the reloaded user.
        idle();
    }

    private Map<String, Object> userDoc() {
        // Takes the read task's result straight away, so the read must already be complete;
        // getData gives null for a missing document.
        return db.collection("users").document(uid()).get().getResult().getData();
    }

    /**
     * The view must be a TextView or a subclass such as EditText, or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the view's text watchers as typing would, which is what lets the screens turn
     * their submit buttons on or off in these tests.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static Class<?> started(Activity a) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call sees the next started screen and never the same one twice.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, which lets a test assert that a screen closed without
        // opening another.
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void profileShowsNameAndUserQrCodeEditsAndRefreshes() throws Exception {
        startWithUser("name", "Ana");
        ActivityController<UserProfileActivity> c = Robolectric.buildActivity(UserProfileActivity.class).setup();
        UserProfileActivity profile = c.get();
        assertEquals("Ana", text(profile, R.id.userNameTextView));
        // The profile's QR bitmap must match, pixel for pixel and in size and config, a 600 by 600
        // QR code that ZXing builds from the user link and the signed-in user's ID.
        Bitmap qr = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.qrCodeImageView)).getDrawable()).getBitmap();
        Bitmap expected = new BarcodeEncoder().encodeBitmap("https://venues.apollo.example/user/" + uid(), BarcodeFormat.QR_CODE, 600, 600);
        assertTrue(expected.sameAs(qr));

        // Editing opens the form but leaves the profile open, so it can show the change when the
        // user comes back.
        profile.findViewById(R.id.editButton).performClick();
        assertEquals(UserFormActivity.class, started(profile));
        assertFalse(profile.isFinishing());
        // Changes the Realm user's name outside the profile; the pause and resume cycle then has
        // the profile show the new name, as the next assertion checks.
        new User().updateWith(Map.of("name", "Bea"), app.user, app.getRealm());
        c.pause().resume();
        assertEquals("Bea", text(profile, R.id.userNameTextView));
    }

    @Test
    public void profileWithoutNameOpensFormAndWithoutUserCloses() {
        // With no fields the seeded user has no name, so the profile sends them to the form and
        // closes itself.
        startWithUser();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals(UserFormActivity.class, started(profile));
        assertTrue(profile.isFinishing());

        // With no app user the profile closes during create and starts nothing; only create is run
        // here.
        app.user = null;
        profile = Robolectric.buildActivity(UserProfileActivity.class).create().get();
        assertNull(started(profile));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void formFirstSaveMergesIntoUserAndOpensProfile() {
        // The seeded token must survive the save, which shows the form merges into the document
        // rather than replacing it.
        startWithUser("fcmToken", "t1");
        UserFormActivity form = Robolectric.buildActivity(UserFormActivity.class).setup().get();
        idle();
        type(form, R.id.editTextSearch, "Ana Ruiz");
        type(form, R.id.editTextEmailAddress, "ana@example.com");
        // Name and email alone leave submit disabled; it turns on only once a phone number is
        // typed too.
        assertFalse(form.findViewById(R.id.submitForm).isEnabled());
        type(form, R.id.phoneEditText, "5512345678");
        assertTrue(form.findViewById(R.id.submitForm).isEnabled());

        form.findViewById(R.id.submitForm).performClick();
        idle();
        Map<String, Object> doc = userDoc();
        assertEquals("t1", doc.get("fcmToken"));
        assertEquals("Ana Ruiz", doc.get("name"));
        assertEquals("ana@example.com", doc.get("email"));
        assertEquals("5512345678", doc.get("phoneNumber"));
        // Age range and submission are only checked for presence; the five COVID answers come back
        // as Longs because Firestore returns whole numbers as Long.
        assertTrue(doc.containsKey("ageRange"));
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L, 0L), doc.get("covidAnswers"));
        assertTrue(doc.containsKey("profileSubmission"));
        // The save also updates the Realm user, then opens the profile and closes the form.
        assertEquals("Ana Ruiz", app.user.getName());
        assertEquals("5512345678", app.user.getPhoneNumber());
        assertEquals(UserProfileActivity.class, started(form));
        assertTrue(form.isFinishing());
    }

    /** Merge writes refused, as Firestore refuses a write its rules do not allow. */
    @Implements(DocumentReference.class)
    public static class RefusedMerge {
        /**
         * Replaces only the two-argument set, so plain set calls such as the seeding in
         * startWithUser still write, while every merge returns a task that has already failed with
         * a Firestore exception.
         */
        @Implementation
        protected Task<Void> set(Object data, SetOptions options) {
            return Tasks.forException(new FirebaseFirestoreException());
        }
    }

    /**
     * Robolectric shadows only instrumented classes, so the config also instruments the Firestore
     * package for RefusedMerge to reach DocumentReference.
     */
    @Test
    @Config(shadows = RefusedMerge.class, instrumentedPackages = "com.google.firebase.firestore")
    public void formWriteThatFailsBringsSubmitBack() {
        // Every form field is prefilled, so submit is enabled without typing.
        startWithUser("email", "ana@example.com", "name", "Ana", "phoneNumber", "555");
        UserFormActivity form = Robolectric.buildActivity(UserFormActivity.class).setup().get();
        idle();
        form.findViewById(R.id.submitForm).performClick();
        idle();
        // After the refused write, the form restores submit, hides the loading view, shows an
        // error toast and stays open for another try.
        assertEquals(View.VISIBLE, form.findViewById(R.id.submitForm).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.loading_view).getVisibility());
        assertEquals("Error writing document.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void formPrefillsAndItsLinksOpenPolicyAndPhoneValidation() {
        startWithUser("email", "ana@example.com", "name", "Ana", "phoneNumber", "555");
        // Opened with from set to venue, the form prefills name, email and phone from the seeded
        // document.
        UserFormActivity form = Robolectric.buildActivity(UserFormActivity.class,
                new Intent(app, UserFormActivity.class).putExtra("from", "venue")).setup().get();
        idle();
        assertEquals("ana@example.com", text(form, R.id.editTextEmailAddress));
        assertEquals("Ana", text(form, R.id.editTextSearch));
        assertEquals("555", text(form, R.id.phoneEditText));
        assertTrue(form.findViewById(R.id.submitForm).isEnabled());

        form.findViewById(R.id.privacyLink).performClick();
        // Taken directly rather than through started, because this view intent carries only an
        // action and a link, with no component class.
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://venues.apollo.example/privacy", view.getDataString());
        form.findViewById(R.id.validatePhoneButton).performClick();
        assertEquals(PhoneValidationActivity.class, started(form));

        // The earlier clicks' intents were already taken off the queue, so the null below means
        // the save itself started nothing while the form closed.
        form.findViewById(R.id.submitForm).performClick();
        idle();
        assertNull(started(form));
        assertTrue(form.isFinishing());
    }

    /**
     * Setting the country code to MX makes the screen show the +52 prefix; the local number is
     * then sent, and idle lets code sending finish before the caller reads the code.
     */
    private PhoneValidationActivity sendCode(String number) {
        app.countryCode = "MX";
        PhoneValidationActivity screen = Robolectric.buildActivity(PhoneValidationActivity.class).setup().get();
        assertEquals("+52", text(screen, R.id.phonePrefixEditText));
        type(screen, R.id.phoneNumberEditText, number);
        screen.findViewById(R.id.submitForm).performClick();
        idle();
        return screen;
    }

    private void enterSentCode(PhoneValidationActivity screen, boolean right) {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The code is the second space-separated word of the last PhoneAuthProvider log line, so
        // this must run after the latest send.
        String code = sent.get(sent.size() - 1).msg.split(" ")[1];
        // A wrong code must differ from the real one: any code maps to 000000, except 000000
        // itself, which maps to 111111.
        type(screen, R.id.codeValidationEditText, right ? code : code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.submitForm).performClick();
        idle();
    }

    @Test
    public void phoneValidationLinksNumberAndSetsUpAgentCompany() {
        startWithUser("name", "Ana");
        // Seeds an agent waiting for this number, which is +52 followed by the digits typed below:
        // a waiting-link record naming company c1, the company itself, and a team member with the
        // same number.
        String number = "+525512345678";
        db.collection("agentsWaitingLink").document(number).set(Map.of("companyId", "c1", "phoneNumber", number));
        db.collection("companies").document("c1").set(Map.of("name", "Acme"));
        db.collection("companies").document("c1").collection("team").document("m1").set(Map.of("phoneNumber", number));

        PhoneValidationActivity screen = sendCode("5512345678");
        // After sending, the number field hides, the code field shows, and submit stays off until
        // a code is typed.
        assertFalse(screen.findViewById(R.id.phoneNumberEditText).isShown());
        assertTrue(screen.findViewById(R.id.codeValidationEditText).isShown());
        assertFalse(screen.findViewById(R.id.submitForm).isEnabled());
        enterSentCode(screen, true);

        // A right code stores the full number in the user document and the Realm user, saves the
        // company ID in UserPreferences, and opens a sheet titled with the company's name.
        assertEquals(number, userDoc().get("validatedPhoneNumber"));
        assertEquals(app.user, app.getRealm().where(User.class).equalTo("validatedPhoneNumber", number).findFirst());
        assertEquals("c1", app.getSharedPreferences("UserPreferences", 0).getString("companyID", null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Linked to Acme", ((TextView) sheet.findViewById(R.id.titleTextView)).getText().toString());
        // Clearing the log first makes the subscription from the sheet's button the first
        // FirebaseMessaging entry.
        ShadowLog.clear();
        sheet.findViewById(R.id.submitForm).performClick();
        idle();
        assertEquals("subscribe companyallAnnouncements_c1", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void phoneValidationChecksNumberAndClosesWhenNotAnAgentOrOnFailure() {
        startWithUser("name", "Ana");
        PhoneValidationActivity screen = Robolectric.buildActivity(PhoneValidationActivity.class).setup().get();
        // With the +52 prefix, seven local digits leave submit off, eight turn it on, and letters
        // or dashes turn it off again.
        type(screen, R.id.phonePrefixEditText, "+52");
        type(screen, R.id.phoneNumberEditText, "5512345");
        assertFalse(screen.findViewById(R.id.submitForm).isEnabled());
        type(screen, R.id.phoneNumberEditText, "55123456");
        assertTrue(screen.findViewById(R.id.submitForm).isEnabled());
        type(screen, R.id.phoneNumberEditText, "55-1234-abcd");
        assertFalse(screen.findViewById(R.id.submitForm).isEnabled());

        // No agent waits for this number, so a right code validates it and the screen closes.
        screen = sendCode("5512345678");
        enterSentCode(screen, true);
        assertEquals("+525512345678", userDoc().get("validatedPhoneNumber"));
        assertTrue(screen.isFinishing());

        screen = sendCode("5512340000");
        // A wrong code shows the failure toast, closes the screen and leaves the earlier validated
        // number in place.
        enterSentCode(screen, false);
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("+525512345678", userDoc().get("validatedPhoneNumber"));

        // A number written with spaces is refused when sent, with a toast about an incorrect
        // number, and the screen closes.
        screen = sendCode("55 1234 0000");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("incorrect"));
        assertTrue(screen.isFinishing());
    }
}
