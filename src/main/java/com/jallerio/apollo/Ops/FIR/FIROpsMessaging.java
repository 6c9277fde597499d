/*
 * Saves the app's current location topics to Firestore in one write batch. A country document
 * under topicsByCountry holds nested regions and cities documents and a sibling zipCodes
 * collection. Each document stores a topic string built like the names FIRMessagingService
 * subscribes to. Any exception while building the batch is swallowed, and the commit result is
 * only logged.
 */
package com.jallerio.apollo.Ops.FIR;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.WriteBatch;
import com.jallerio.apollo.Ops.ApolloApp;

import java.util.HashMap;
import java.util.Map;

public class FIROpsMessaging
{
    private static final String TAG = "FIROpsMessaging";

    public void saveBaseTopics(final ApolloApp apolloApp)
    {
        try
        {
            WriteBatch batch = apolloApp.db.batch();

            final String countryCode = (apolloApp.countryCode != null) ? apolloApp.countryCode: "";
            // Unlike the subscription code, a missing region or city stays null here, which skips
            // its document; a missing country or zip still becomes an empty string.
            final String regionCode = (apolloApp.regionCode != null) ? apolloApp.regionCode.replace(" ", "_").toLowerCase(): null;
            String cityName = (apolloApp.cityName != null) ? apolloApp.cityName.replace(" ", "_").toLowerCase(): null;
            String zipcode = (apolloApp.zipcode != null) ? apolloApp.zipcode: "";

            Log.d(TAG, "saveBaseTopics: " + countryCode + " " + regionCode + " " + cityName + " " + zipcode);

            // With country "US", region "New York" and city "San Juan", the paths are
            // topicsByCountry/US, topicsByCountry/US/regions/new_york and
            // topicsByCountry/US/regions/new_york/cities/san_juan.
            DocumentReference countryReference = apolloApp.db.collection("topicsByCountry").document(countryCode);

            Map<String, Object> countryData = new HashMap<>();
            countryData.put("name", apolloApp.countryName);
            countryData.put("code", countryCode);
            countryData.put("topic", "countryAnnouncements_" + countryCode);

            // set without merge options replaces the whole document each time, so fields written
            // elsewhere on it are dropped.
            batch.set(countryReference, countryData);

            if(regionCode != null)
            {
                DocumentReference regionReference = countryReference.collection("regions").document(regionCode);

                Map<String, Object> regionData = new HashMap<>();
                // The stored name keeps the raw region text, while the document ID and topic use
                // the lowercased, underscored form.
                regionData.put("name", apolloApp.regionCode);
                regionData.put("topic", "regionAnnouncements_" + countryCode + "_" + regionCode);

                batch.set(regionReference, regionData);

                // Cities are nested under their region, so a city is not saved when the region is
                // missing.
                if(cityName != null)
                {
                    DocumentReference cityReference = regionReference.collection("cities").document(cityName);

                    Map<String, Object> cityData = new HashMap<>();
                    cityData.put("name", apolloApp.cityName);
                    cityData.put("topic", "cityAnnouncements_" + countryCode + "_" + regionCode + "_" + cityName);

                    batch.set(cityReference, cityData);
                }
            }

            // Zip needs a non-empty value, while region and city only need to be non-null.
            if(apolloApp.zipcode != null && !apolloApp.zipcode.isEmpty())
            {
                DocumentReference zipReference = countryReference.collection("zipCodes").document(zipcode);

                Map<String, Object> zipData = new HashMap<>();
                zipData.put("code", apolloApp.zipcode); 
                zipData.put("topic", "zipCodeAnnouncements_" + countryCode + "_" + zipcode);

                batch.set(zipReference, zipData);
            }

            // The batch commits all of its documents together or none of them; nothing here acts
            // on the outcome.
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(@NonNull Task<Void> task)
                {
                    Log.d(TAG, "onComplete: saveBaseTopics Success");
                }
            });
        }
        catch (Exception e)
        {
        }
    }
}
