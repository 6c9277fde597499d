/*
 * Receives Firebase Cloud Messaging callbacks and routes them into ApolloApp. A new token goes to
 * the "UserPreferences" store, and also to the user's record when someone is signed in. Incoming
 * payloads are handed over by setting shared fields on the app (olympusID, notificationData) and
 * then calling its navigation or presentation methods, so the fields are set before each call.
 * Topic subscription builds country, region, city and zip topic names from the app's location
 * fields, subscribes to them one after another, and then saves them through FIROpsMessaging.
 * Unsubscription reads the location codes from preferences, drops those topics and then subscribes
 * again with the app's current location.
 */
package com.jallerio.apollo.Ops.FIR;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jallerio.apollo.Adapters.BottomSheetDialogs.ReservationInfoSheet;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.User.FIROpsUser;

import java.util.HashMap;
import java.util.Map;

public class FIRMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "FIRMessagingService";

    @Override
    public void onNewToken(String token)
    {
        ApolloApp apolloApp = (ApolloApp) getApplication();
        Context appContext = getApplicationContext();

        // The token is stored locally before the sign-in check, so it is kept even when no user
        // exists yet; commit() writes synchronously.
        SharedPreferences userPreferences = appContext.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString("fcmToken", token);
        editor.commit();

        // With no signed-in user there is no record to update, so the token stays only in
        // preferences.
        if(apolloApp.getFirebaseAuth().getCurrentUser() == null) return;

        Map<String, Object> tokenData = new HashMap<>();
        tokenData.put("fcmToken", token);

        FIROpsUser firUsers = new FIROpsUser();
        firUsers.updateAttribute(apolloApp, tokenData);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        // Only the data map is read, so a message whose data map is empty is ignored here.
        if(remoteMessage.getData().size() > 0)
        {
            String type = remoteMessage.getData().get("type");
            final ApolloApp apolloApp = (ApolloApp) getApplication();

            // Types other than the cases below are ignored, and so is a message without a type.
            if(type == null) return;
            switch (type)
            {
                case "GENERAL_TOPIC":
                    apolloApp.notificationData = remoteMessage.getData();
                    apolloApp.presentGeneralTopicNotification();
                    break;
                case "VENUE_INFO":
                    // If the payload has no venueID, get returns null and olympusID becomes null.
                    apolloApp.olympusID = remoteMessage.getData().get("venueID");
                    apolloApp.notificationData = remoteMessage.getData();
                    apolloApp.goToOlympus(apolloApp.getCurrentActivity(), false);
                    break;
            }
        }
    }

    /**
     * Bundle counterpart of onMessageReceived: VENUE_INFO opens the venue, the four reservation
     * types show a sheet, and any other type or a missing "type" key does nothing.
     */
    public void handleIncomingFCM(final Bundle bundle, final ApolloApp apolloApp)
    {
        if(!bundle.containsKey("type")) return;
        String type = bundle.getString("type");

        switch (type)
        {
            case "VENUE_INFO":
                apolloApp.olympusID = bundle.getString("venueID");

                // Copies a fixed set of keys into a String map; any key absent from the bundle
                // becomes a null entry rather than being left out.
                Map<String, String> extraOptions = new HashMap<>();

                extraOptions.put("campaignID", bundle.getString("campaignID"));
                extraOptions.put("body", bundle.getString("body"));
                extraOptions.put("from", bundle.getString("from"));
                extraOptions.put("type", bundle.getString("type"));
                extraOptions.put("artworkURL", bundle.getString("artworkURL"));
                extraOptions.put("title", bundle.getString("title"));
                extraOptions.put("topic", bundle.getString("topic"));
                extraOptions.put("actionURL", bundle.getString("actionURL"));
                extraOptions.put("venueID", bundle.getString("venueID"));

                apolloApp.notificationData = extraOptions;
                apolloApp.goToOlympus(apolloApp.getCurrentActivity(), false);
                break;
            case "RESERVATION_CREATED":
            case "RESERVATION_UPDATED":
            case "RESERVATION_DELETED":
            case "RESERVATION_RESCHEDULED":
                // The sheet is built and shown on the main thread three seconds after this call,
                // whatever thread calls it. The bundle and app captured here are the ones used
                // when it runs.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ReservationInfoSheet.init(bundle, apolloApp).show();
                    }
                }, 3000);
                break;
        }
    }

    /**
     * Each subscription starts inside the previous one's onComplete, which fires on failure as
     * well as success. So all four are attempted in order, and the topics are saved after the
     * fourth even if some failed.
     */
    public void suscribeToBaseTopics(final ApolloApp apolloApp)
    {
        final String countryCode = (apolloApp.countryCode != null) ? apolloApp.countryCode: "";
        // Region and city are lowercased with spaces replaced by underscores, while country and
        // zip are used as given. For example, region "New York" in country "US" gives topic
        // "regionAnnouncements_US_new_york". A missing value becomes an empty string, so the name
        // still has its underscores.
        final String regionCode = (apolloApp.regionCode != null) ? apolloApp.regionCode.replace(" ", "_").toLowerCase(): "";
        final String cityName = (apolloApp.cityName != null) ? apolloApp.cityName.replace(" ", "_").toLowerCase(): "";
        final String zipcode = (apolloApp.zipcode != null) ? apolloApp.zipcode: "";

        FirebaseMessaging.getInstance().subscribeToTopic("countryAnnouncements_" + countryCode).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task1)
            {
                FirebaseMessaging.getInstance().subscribeToTopic("regionAnnouncements_" + countryCode + "_" + regionCode).addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task2)
                    {
                        FirebaseMessaging.getInstance().subscribeToTopic("cityAnnouncements_" + countryCode + "_" + regionCode + "_" + cityName).addOnCompleteListener(new OnCompleteListener<Void>()
                        {
                            @Override
                            public void onComplete(@NonNull Task<Void> task3)
                            {
                                FirebaseMessaging.getInstance().subscribeToTopic("zipCodeAnnouncements_" + countryCode + "_" + zipcode).addOnCompleteListener(new OnCompleteListener<Void>()
                                {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task4)
                                    {
                                        FIROpsMessaging opsMessaging = new FIROpsMessaging();
                                        opsMessaging.saveBaseTopics(apolloApp);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The codes come from preferences rather than from the app fields, and they are used without
     * lowercasing or replacing spaces. They only match the subscribed topic names if they were
     * stored in that same form.
     */
    public void unsuscribeToBaseTopics(final ApolloApp apolloApp)
    {
        SharedPreferences userPreferences = apolloApp.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

        final String countryCode = userPreferences.getString("countryCode", "");
        final String regionCode = userPreferences.getString("regionCode", "");
        final String cityName = userPreferences.getString("cityName", "");
        final String zipcode = userPreferences.getString("zipcode", "");

        // The four unsubscribe calls are started without waiting for their results, from the
        // narrowest topic to the broadest.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("zipCodeAnnouncements_" + countryCode + "_" + zipcode);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("cityAnnouncements_" + countryCode + "_" + regionCode + "_" + cityName);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("regionAnnouncements_" + countryCode + "_" + regionCode);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("countryAnnouncements_" + countryCode);

        // Subscribes again using the app's current location, so the unsubscribe step only moves
        // the device to new topics when the stored codes differ from the current fields.
        suscribeToBaseTopics(apolloApp);
    }
}
