/*
 * Sets up Firebase, Realm, Firestore and Remote Config when the process starts, and tracks which
 * activity is resumed. It makes sure a Firebase user exists, signing in anonymously when none is
 * stored, and then loads that user and the venue types into Realm. Screens read and write the
 * public fields directly as shared state; goToOlympus resets the per-venue fields before opening
 * the venue screen. initDynamicLinks and checkAgent chain Firestore lookups whose success
 * callbacks open screens or show dialogs, and the analytics helpers build parameter bundles that
 * all go through one logEvent.
 */
package com.jallerio.apollo.Ops;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jallerio.apollo.Adapters.BottomSheetDialogs.NotificationVenueInfo;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusMenuCategoryItem;
import com.jallerio.apollo.Models.OlympusReservation;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Models.User;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.Ops.FIR.Auth.FirOpsAuth;
import com.jallerio.apollo.Ops.FIR.FIRMessagingService;
import com.jallerio.apollo.Ops.FIR.Olympus.FIROpsOlympus;
import com.jallerio.apollo.Ops.FIR.User.FIROpsUser;
import com.jallerio.apollo.R;
import com.jallerio.apollo.Utils.Constants;
import com.jallerio.apollo.Utils.SetupCompanyDialog;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the app-wide state the screens share (the signed-in user, the venue being shown, the
 * location and the home lists per venue type) and the Firebase, Realm and analytics entry points.
 */
public final class ApolloApp extends Application {

    public FirebaseFirestore db;
    public User user;
    public Olympus olympus, olympusParent;
    public String olympusID;
    public List<String> menusIDs = new ArrayList<>();
    /**
     * False means the current venue's document has not been fetched yet; goToOlympus resets it on
     * every venue change.
     */
    public Boolean olympusDataRequested = false;
    public OlympusMenuCategoryItem olympusMenuCategoryItem;
    public OlympusReservation olympusReservation;
    /**
     * Pending notification payload, shown once by presentGeneralTopicNotification and then set
     * back to null.
     */
    public Map<String, String> notificationData;
    /**
     * True only on the first launch after install or after the app data is cleared, because
     * onCreate reads the flag and then stores false.
     */
    public Boolean firstOpen;
    public Location latestLocation;
    public String countryCode, countryName, regionCode, cityName, zipcode;
    /**
     * Home list state kept per venue type key: the loaded venues, the query in use, the current
     * page and the last page; here they only start out empty.
     */
    public Map<String, List<Olympus>> olympusByType = new HashMap<>();
    public Map<String, String> queryIDByTpe = new HashMap<>();
    public Map<String, Integer> currentPageByTpe = new HashMap<>();
    public Map<String, Integer> maxPageByTpe = new HashMap<>();

    /**
     * Opened once in onCreate on the main thread; the Firestore success listeners below run on the
     * main thread, which lets them write through this thread-bound instance.
     */
    private Realm realm;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Kept up to date by the lifecycle callbacks registered in onCreate.
     */
    private Activity currentActivity;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so Firebase is ready for them.
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Checked by identity, so a late pause from an activity that is no longer in front
                // does not erase the newer current one.
                if (currentActivity == activity) currentActivity = null;
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        // Realm.init has to run before getDefaultInstance, or opening the default Realm fails.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        db = FirebaseFirestore.getInstance();
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // These XML values are returned until fetched Remote Config values are activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        SharedPreferences prefs = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        // The stored flag is read before false is written, so only the very first run sees true;
        // apply writes it in the background.
        firstOpen = prefs.getBoolean("firstOpen", true);
        prefs.edit().putBoolean("firstOpen", false).apply();

        // loadUser reads the UID of the current user, so with no signed-in user it runs only after
        // anonymous sign-in succeeds; if sign-in fails, user stays null.
        if (getFirebaseAuth().getCurrentUser() == null) {
            new FirOpsAuth().anonymously(this).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    loadUser();
                }
            });
        } else {
            loadUser();
        }
        // Does not depend on the user, so it starts without waiting for sign-in.
        loadTypes();
    }

    private void loadUser() {
        new FIROpsUser().getWith(this).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot document) {
                // A user with the auth UID and an empty name is stored even when no Firestore
                // document exists, so user is never left null once this listener runs.
                final User loaded = new User();
                loaded.setId(getFirebaseAuth().getCurrentUser().getUid());
                loaded.setName("");
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        // copyToRealmOrUpdate returns the managed copy, and later updates go
                        // through that copy rather than through loaded.
                        user = realm.copyToRealmOrUpdate(loaded);
                    }
                });
                // Only when the document exists are its fields copied onto the stored user.
                if (document.exists()) {
                    user.updateWith(document.getData(), user, realm);
                    user.updateValidatedPhonenumber(document.getData(), user, realm);
                }
            }
        });
    }

    private void loadTypes() {
        new FIROpsOlympus().getTypes(this).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(final QuerySnapshot types) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        // Each returned type is inserted or updated; types stored earlier but
                        // missing from this result are left in Realm.
                        for (QueryDocumentSnapshot document : types) {
                            OlympusType type = new OlympusType();
                            type.setId(document.getId());
                            type.setName(document.getString("name"));
                            realm.copyToRealmOrUpdate(type);
                        }
                    }
                });
            }
        });
    }

    public Realm getRealm() {
        return realm;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    public FirebaseAuth getFirebaseAuth() {
        // Looked up on each call rather than kept in a field; FirebaseAuth.getInstance returns the
        // shared instance.
        return FirebaseAuth.getInstance();
    }

    /**
     * The resumed activity, or null while none is in front.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Opens the venue in olympusID. Its document is fetched by the info tab, since
     * olympusDataRequested is false. It is also kept as olympusParent, so leaving a venue of
     * that mall returns to it. A scanned venue also records the customer and the visit.
     */
    public void goToOlympus(Activity activity, boolean scanned) {
        olympus = new Olympus();
        olympus.setId(olympusID);
        // olympusParent points to the same object as olympus, not to a copy.
        olympusParent = olympus;
        olympusDataRequested = false;
        // A fresh list, so menu IDs from the previous venue are dropped.
        menusIDs = new ArrayList<>();
        Context from = activity != null ? activity : this;
        Intent intent = new Intent(from, OlympusActivity.class);
        // Starting an activity from the Application context needs FLAG_ACTIVITY_NEW_TASK, for
        // example when this is called with a null activity.
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
        if (scanned) {
            // At this point olympus holds only its ID, so the name and type parameters of this
            // event come from a newly created Olympus.
            registerOlympusEvent(Constants.AnalyticsEvents_Olympus_Scanned);
            new FIROpsOlympus().registerAsCostumer(this);
        }
    }

    /**
     * A VIEW intent with a venue link opens that venue as a scanned code does; the extras of a
     * tapped notification go to the messaging handler.
     */
    public void initDynamicLinks(Intent intent, final Activity activity) {
        Uri link = intent.getData();
        // The link has to contain one of the two domain strings and have a last path segment,
        // which is the key used to look up the venue.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && link != null
                && (link.toString().contains(getString(R.string.apolloVenuesDomain)) || link.toString().contains(getString(R.string.apolloComerciosDomain)))
                && link.getLastPathSegment() != null) {
            new FIROpsOlympus().getByDynamicLink(this, link.getLastPathSegment()).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot document) {
                    // A link that matches no document does nothing.
                    if (!document.exists()) return;
                    olympusID = document.getString("olympusID");
                    // goToOlympus is called with scanned true, so one link logs the Scanned event
                    // and then DynamicLinked, and also registers the customer.
                    goToOlympus(activity, true);
                    registerOlympusEvent(Constants.AnalyticsEvents_Olympus_DynamicLinked);
                }
            });
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            new FIRMessagingService().handleIncomingFCM(intent.getExtras(), this);
        }
    }

    /**
     * Shows the company setup when the stored agent phone number is on that company's team.
     */
    public void checkAgent(final Activity activity) {
        final SharedPreferences prefs = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        new FIROpsUser().getAgentWithSharedPreferences(this, prefs).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot team) {
                // An empty query result means the stored agent is not on the team, so no company
                // is fetched and no dialog is shown.
                if (team.isEmpty()) return;
                // The company ID is read from the same preferences used for the agent lookup.
                new FIROpsOlympus().getCompanyWith(ApolloApp.this, prefs.getString("companyID", "")).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot company) {
                        SetupCompanyDialog.init(activity, company, ApolloApp.this).show();
                    }
                });
            }
        });
    }

    public void presentGeneralTopicNotification() {
        // Posted to the main looper, so the dialog is built on the UI thread even when the caller
        // runs on another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no activity in front, the data is kept, so a later call can still show it.
                if (notificationData == null || currentActivity == null) return;
                NotificationVenueInfo.init(notificationData, ApolloApp.this, currentActivity).show();
                // Cleared after showing, so the same payload is never shown twice.
                notificationData = null;
            }
        });
    }

    public void registerOlympusEvent(String eventName) {
        Bundle params = new Bundle();
        // Works before any venue has been opened; the event is then logged without venue
        // parameters.
        if (olympus != null) {
            params.putString(Constants.AnalyticsParameters_Olympus_ID, olympus.getId());
            params.putString(Constants.AnalyticsParameters_Olympus_Name, olympus.getName());
            // The type name is added only when a type is set on the venue.
            if (olympus.getType() != null) params.putString(Constants.AnalyticsParameters_Olympus_Type, olympus.getType().getName());
        }
        logEvent(eventName, params);
    }

    public void registerMenuItemEvent(String eventName, OlympusMenuCategoryItem item, String category) {
        Bundle params = new Bundle();
        if (olympus != null) params.putString(Constants.AnalyticsParameters_Olympus_ID, olympus.getId());
        params.putString(Constants.AnalyticsParameters_Item_Name, item.getName());
        params.putString(Constants.AnalyticsParameters_Item_Price, item.getPrice());
        params.putString(Constants.AnalyticsParameters_Item_Category, category);
        logEvent(eventName, params);
    }

    public void registerOlympusReservation(String eventName, OlympusReservation reservation) {
        Bundle params = new Bundle();
        params.putString(Constants.AnalyticsParameters_Olympus_ID, reservation.getOlympusID());
        // Locale.US keeps the year-month-day digits the same whatever the device locale is.
        params.putString(Constants.AnalyticsParameters_Reservation_Date, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(reservation.getDate()));
        params.putString(Constants.AnalyticsParameters_Reservation_Time, reservation.getTime());
        // Guests are stored as an int parameter; all other parameters here are strings.
        params.putInt(Constants.AnalyticsParameters_Reservation_Guests, reservation.getGuests());
        if (reservation.getAmbient() != null) params.putString(Constants.AnalyticsParameters_Reservation_Ambient, reservation.getAmbient().getName());
        logEvent(eventName, params);
    }

    public void registerInstallationByReferral(String olympusID) {
        Bundle params = new Bundle();
        params.putString(Constants.AnalyticsParameters_Olympus_ID, olympusID);
        if (user != null) params.putString(Constants.AnalyticsParameters_User_ID, user.getId());
        // Date.toString formats the moment of the call in the device's default time zone.
        params.putString(Constants.AnalyticsParameters_creationDate, new Date().toString());
        logEvent(Constants.AnalyticsEvents_User_InstallationByReferral, params);
    }

    private void logEvent(String eventName, Bundle params) {
        // Each analytics helper in this class logs through this single method.
        FirebaseAnalytics.getInstance(this).logEvent(eventName, params);
    }
}
