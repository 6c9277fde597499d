/*
 * Shows the current venue's details and lets the user follow or unfollow it. onCreateView binds
 * the views first. If apolloApp.olympusDataRequested is already set, it fills them from the cached
 * apolloApp.olympus. Otherwise it fetches the venue document, replaces apolloApp.olympus with the
 * full record and sets that flag. It then fills the views and asks OlympusActivity to build its
 * tabs through initUI. The follow button reads and writes the FavoriteOlympus record in Realm and
 * mirrors each change through FIROpsOlympus follow or unfollow.
 */
package com.jallerio.apollo.Olympus.ui.Info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.jallerio.apollo.Models.FavoriteOlympus;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Olympus.OlympusActivity;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.Olympus.FIROpsOlympus;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Profile.UserProfileActivity;

import io.realm.Realm;

public class OlympusInfoFragment extends Fragment implements View.OnClickListener {

    private OlympusInfoViewModel olympusInfoViewModel;
    private AdView mAdView;
    ApolloApp apolloApp;
    /**
     * The Realm favourite record for the current venue, or null when none exists. onClick reads it
     * to decide the toggle direction and reloads it after every tap.
     */
    FavoriteOlympus favoriteOlympus;
    View root;
    ImageView olympusArt;
    Button followButton;
    ImageButton userButton, backButton;
    TextView olympusName, addressTitle, addressTextView, hoursTitle, hoursTextView, categoryTextView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        olympusInfoViewModel =
                new ViewModelProvider(this).get(OlympusInfoViewModel.class);
        root = inflater.inflate(R.layout.fragment_olympus_info, container, false);
        apolloApp = (ApolloApp) getActivity().getApplication();
        olympusArt = root.findViewById(R.id.olympusArtwork);
        hoursTitle = root.findViewById(R.id.hoursTitle);
        hoursTextView = root.findViewById(R.id.hoursText);
        addressTitle = root.findViewById(R.id.addressTitle);
        addressTextView = root.findViewById(R.id.addressText);
        olympusName = root.findViewById(R.id.olympusName);
        categoryTextView = root.findViewById(R.id.categoryText);
        userButton = root.findViewById(R.id.userButton);
        userButton.setOnClickListener(this);
        backButton = root.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        followButton = root.findViewById(R.id.follow_button);
        // The label starts as "follow", and setData switches it to "following" only when the
        // stored record says so.
        followButton.setText(apolloApp.getFirebaseRemoteConfig().getString("follow"));
        followButton.setOnClickListener(this);
        // With no current venue, the layout is returned as inflated, with no fetch and no data.
        if (apolloApp.olympus == null) return root;

        // A set flag means apolloApp.olympus already holds the fetched document, so it is reused
        // without a network call.
        if (apolloApp.olympusDataRequested) setData();
        else {
            FIROpsOlympus firOpsOlympus = new FIROpsOlympus();
            // This runs asynchronously. A failed task or a missing document leaves the views empty
            // and the flag false, so the next creation of this fragment fetches again.
            firOpsOlympus.getOlympus(apolloApp, apolloApp.olympus.getId()).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            DocumentReference typeRef = (DocumentReference) document.get("type");
                            OlympusType type = new OlympusType().getWithID(typeRef != null ? typeRef.getId() : "", apolloApp.getRealm());
                            // The search-level record in the shared app state is replaced with the
                            // full document. The flag lets later creations and the activity's
                            // onCreate reuse it.
                            apolloApp.olympus = new Olympus().makeFrom(document.getData(), type, document.getId());
                            apolloApp.olympusDataRequested = true;
                            setData();
                            // initUI returns early after its first run, so this call only builds
                            // the tabs when onCreate did not already do so.
                            if (apolloApp.getCurrentActivity() instanceof OlympusActivity)((OlympusActivity) apolloApp.getCurrentActivity()).initUI();
                        }
                    }
                }
            });
        }
        return root;
    }

    protected void setData() {
        if (apolloApp.olympus == null) return;
        // The fetch callback can arrive after the fragment has left its activity. In that case
        // there is no context for Glide, and every view update is skipped.
        if (getActivity() != null) {
            // An empty artwork URL leaves the layout's own image in place.
            if (!apolloApp.olympus.getArtworkURL().isEmpty()) Glide.with(getActivity()).load(apolloApp.olympus.getArtworkURL()).centerCrop().into(olympusArt);
            addressTitle.setText(apolloApp.getFirebaseRemoteConfig().getString("address")+":");
            addressTextView.setText(apolloApp.olympus.getAddress());
            olympusName.setText(apolloApp.olympus.getName());
            // Both the category label and its colour come from Remote Config, keyed by the type
            // name. For example, type "olympus_type_mall" reads keys "olympus_type_mall" and
            // "olympus_type_mall_color". A stored colour of "FF0000" becomes "#FF0000" before
            // parsing.
            categoryTextView.setText(apolloApp.getFirebaseRemoteConfig().getString(apolloApp.olympus.getType().getName()));
            categoryTextView.setTextColor(Color.parseColor("#" + apolloApp.getFirebaseRemoteConfig().getString(apolloApp.olympus.getType().getName() + "_color")));
            hoursTitle.setText(apolloApp.getFirebaseRemoteConfig().getString("hours")+":");
            // A null closed flag is treated as open, and the start and end times are shown as
            // "start - end".
            if (apolloApp.olympus.getClosed() != null && apolloApp.olympus.getClosed()) hoursTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("closed"));
            else hoursTextView.setText(String.format("%s - %s", apolloApp.olympus.getStartingTime(), apolloApp.olympus.getEndingTime()));
            favoriteOlympus = new FavoriteOlympus().getWith(apolloApp.olympus.getId(), apolloApp.getRealm());
            // Only a stored record with following true changes the button. Otherwise it keeps the
            // "follow" text set in onCreateView.
            if (favoriteOlympus != null && favoriteOlympus.getFollowing()) {
                followButton.setText(apolloApp.getFirebaseRemoteConfig().getString("following"));
                followButton.setBackgroundResource(R.drawable.following_background);
            }
            // An ad is loaded only when the venue has a modules list that lacks "Music". A null
            // modules list loads no ad.
            if (apolloApp.olympus.getModules() != null && !apolloApp.olympus.getModules().contains("Music")) {
                mAdView = root.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (view.getId()) {
            case R.id.userButton:
                startActivity(new Intent(getActivity(), UserProfileActivity.class));
                break;
            case R.id.backButton:
                getActivity().onBackPressed();
                break;
            case R.id.follow_button:
                // The toggle direction comes from the Realm record, not from the button's current
                // text.
                if (favoriteOlympus != null && favoriteOlympus.getFollowing()) {
                    followButton.setText(apolloApp.getFirebaseRemoteConfig().getString("follow"));
                    followButton.setBackgroundResource(R.drawable.small_rounded_white_border);
                    // Every FavoriteOlympus row with this venue's id is marked not following
                    // locally before the server unfollow call.
                    apolloApp.getRealm().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.where(FavoriteOlympus.class).equalTo("id", apolloApp.olympus.getId())
                            .findAll().setBoolean("isFollowing", false);
                        }
                    });
                    new FIROpsOlympus().unfollow(apolloApp);
                } else {
                    followButton.setText(apolloApp.getFirebaseRemoteConfig().getString("following"));
                    followButton.setBackgroundResource(R.drawable.following_background);
                    // The current record is passed as it is, and it may be null when the venue was
                    // never stored.
                    new FIROpsOlympus().follow(apolloApp, favoriteOlympus);
                }
                // The record is re-read so the next tap sees the state after this change.
                favoriteOlympus = new FavoriteOlympus().getWith(apolloApp.olympus.getId(), apolloApp.getRealm());
                break;
        }
    }
}
