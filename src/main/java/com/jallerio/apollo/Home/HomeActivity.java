/*
 * Home screen that finds the user's location, stores it with the place details in ApolloApp,
 * subscribes to base messaging topics and then builds the category tabs. Once both location
 * permissions are granted, getLocation() from LocationBaseActivity delivers onLocationChanged or
 * onLocationFailed. A null location or a failure falls back to an HTTP lookup by IP, which runs on
 * OkHttp's thread and posts its result to the main thread. The null-until-set flags uiInitialized
 * and tabsInitialized make the location handling and the tab setup run at most once per activity
 * instance, whichever path gets there first. The scanner button starts a QR scan, and
 * onActivityResult routes the scanned link.
 */
package com.jallerio.apollo.Home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.FIRMessagingService;
import com.jallerio.apollo.Ops.FIR.Olympus.FIROpsOlympus;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Profile.UserProfileActivity;
import com.jallerio.apollo.Utils.EndlessRecyclerViewScrollListener;
import com.jallerio.apollo.VO.OlympusLocation;
import com.yayandroid.locationmanager.base.LocationBaseActivity;
import com.yayandroid.locationmanager.configuration.Configurations;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation processor generates HomeActivityPermissionsDispatcher from
 * the annotated methods below. The calls to it route a request to the granted, rationale, denied
 * or never-ask method.
 */
@RuntimePermissions
public class HomeActivity extends LocationBaseActivity implements OnSuccessListener<Location>, OnFailureListener, View.OnClickListener {

    private List<OlympusLocation> olympusLocationsFounded = new ArrayList<>();
    private List<OlympusLocation> olympusLocations = new ArrayList<>();
    private List<String> olympusIDS = new ArrayList<>();
    private FusedLocationProviderClient fusedLocationClient;
    private static final String TAG = "HomeActivity";
    private EndlessRecyclerViewScrollListener scrollListener;
    ApolloApp apolloApp;
    FIROpsOlympus firOpsOlympus;
    /**
     * Tab labels read this list by page position, while the adapter gets its own getAll result
     * from createCardAdapter. Labels match pages as long as both queries list the types in the
     * same order.
     */
    RealmResults<OlympusType> types;

    LinearLayout locationAccessBox;
    Button locationAuthInvalidButton;
    TextView locationAuthInvalidText;
    ImageButton scannerButton;
    ImageButton userButton;
    TextView notFoundTextView;
    Activity thisActivity;
    TabLayout tabLayout;
    ViewPager2 viewCategoriesPager;
    private ProgressDialog progressDialog;
    TextView titleView;
    FloatingActionButton searchButton;

    /**
     * Both flags are null until first set to true and are never reset here, so a null check means
     * "not done yet".
     */
    Boolean uiInitialized;
    Boolean tabsInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        apolloApp = (ApolloApp) getApplication();
        apolloApp.initDynamicLinks(getIntent(),this);

        firOpsOlympus = new FIROpsOlympus();
        thisActivity = this;

        types = new OlympusType().getAll(apolloApp.getRealm());

        tabLayout = findViewById(R.id.categories_tabs);
        viewCategoriesPager = findViewById(R.id.view_categories_pager);

        locationAccessBox = findViewById(R.id.locationAccessBox);
        locationAuthInvalidText = findViewById(R.id.locationAuthInvalidText);
        locationAuthInvalidText.setText(apolloApp.getFirebaseRemoteConfig().getString("invalid_location_auth"));
        locationAuthInvalidButton = findViewById(R.id.locationAuthInvalidButton);
        locationAuthInvalidButton.setText(apolloApp.getFirebaseRemoteConfig().getString("allow_location"));
        locationAuthInvalidButton.setOnClickListener(this);


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        userButton=findViewById(R.id.userButton);
        userButton.setOnClickListener(this);
        scannerButton=findViewById(R.id.scannerButton);
        scannerButton.setOnClickListener(this);
        searchButton=findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        // Check for the location access at first to orchestrate the request operation.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With both permissions already held, the dispatcher calls iniGeoFirestoreListener
            // directly.
            HomeActivityPermissionsDispatcher.iniGeoFirestoreListenerWithPermissionCheck(this);
        } else {
            // Nothing is requested yet. The box's button (see onClick) starts the permission
            // request.
            locationAccessBox.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public LocationConfiguration getLocationConfiguration() {
        // The same remote-config text is passed as both messages of the library's default
        // configuration.
        String permissionRationale = ((ApolloApp) getApplication()).getFirebaseRemoteConfig().getString("permission_location_rationale");
        return Configurations.defaultConfiguration(permissionRationale, permissionRationale);
    }

    /**
     * Called only behind the tabsInitialized check, so each activity instance builds at most one
     * adapter.
     */
    private HomeCategoryPagerAdapter createCardAdapter() {
        HomeCategoryPagerAdapter adapter = new HomeCategoryPagerAdapter(this);
        adapter.data = new OlympusType().getAll(apolloApp.getRealm());
        return adapter;
    }


    // Permissions block


    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void iniGeoFirestoreListener() {
        // Both permissions are checked again before getLocation() starts the library's location
        // request, whose answer arrives in onLocationChanged or onLocationFailed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
            locationAccessBox.setVisibility(View.GONE);
        } else {
            locationAccessBox.setVisibility(View.VISIBLE);
        }
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        // The positive button lets the permission request go ahead. The negative button cancels
        // it, which the dispatcher treats as a denial, so showDeniedForLocation shows the box.
        new AlertDialog.Builder(this)
                .setMessage(apolloApp.getFirebaseRemoteConfig().getString("permission_location_rationale"))
                .setPositiveButton(apolloApp.getFirebaseRemoteConfig().getString("allow"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(apolloApp.getFirebaseRemoteConfig().getString("deny"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first so LocationBaseActivity can handle its own requests. Then the generated
        // dispatcher matches its request code and calls the granted, denied or never-ask method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showDeniedForLocation() {
        // The box stays visible so the user can retry through its button.
        locationAccessBox.setVisibility(View.VISIBLE);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showNeverAskForLocation() {
        locationAccessBox.setVisibility(View.VISIBLE);
    }


    // IP Localization block

    public void getLocationByIp() {
        // Fallback when the device gives no location. A GET to the ip-api JSON service is queued
        // through FirebasePerfOkHttpClient, which records the call for Firebase Performance
        // Monitoring and runs it asynchronously on OkHttp's thread.
        final HomeActivity mContext = this;
        Request request = new Request.Builder()
                .url("http://ip-api.com/json")
                .build();
        OkHttpClient client = new OkHttpClient();
        Call mCall = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(mCall, new Callback() {
            // Add mainHandler to access UI thread
            final Handler mainHandler = new Handler(mContext.getApplicationContext().getMainLooper());

            @Override
            public void onResponse(Call call, final Response response) {
                final String responseBody;
                try {
                    // The body is read to a string on OkHttp's thread, before the hand-off, so the
                    // main thread only parses text.
                    responseBody = response.body().string();
                } catch (IOException e) {
                    // A body that cannot be read is a failed lookup; there is nothing to parse.
                    onFailure(call, e);
                    return;
                }
                // On UI thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            Location location = new Location("");
                            // getDouble and getString throw JSONException when a field is missing,
                            // which jumps to the catch below.
                            location.setLatitude(json.getDouble("lat"));
                            location.setLongitude(json.getDouble("lon"));
                            dismissProgress();
                            // The fields are set in order, so an answer missing, for example,
                            // "zip" leaves the country, region and city already updated while
                            // latestLocation stays unset.
                            apolloApp.countryCode = json.getString("countryCode");
                            apolloApp.countryName = json.getString("country");
                            apolloApp.regionCode = json.getString("region");
                            apolloApp.cityName = json.getString("city");
                            apolloApp.zipcode = json.getString("zip");

                            apolloApp.latestLocation = location;
                            // Runs after zipcode is set, because checkBaseTopics compares it with
                            // the stored zipcode.
                            checkBaseTopics();
                            // Same one-time tab setup as in onLocationChanged, except that here
                            // every type's name is used directly as the remote-config key, with no
                            // separate label for olympus_type_mortal.
                            if (tabsInitialized == null) {
                                tabsInitialized = true;
                                viewCategoriesPager.setAdapter(createCardAdapter());
                                // attach() links the tabs to the pager and calls onConfigureTab
                                // once per page position to set each label.
                                new TabLayoutMediator(tabLayout, viewCategoriesPager, new TabLayoutMediator.TabConfigurationStrategy() {
                                    @Override
                                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                                        tab.setText(apolloApp.getFirebaseRemoteConfig().getString(types.get(position).getName()));

                                    }
                                }).attach();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An answer without a location, such as the service's error answer,
                            // leaves the app without one: the box offers to ask again.
                            dismissProgress();
                            locationAccessBox.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                // On UI thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ERROROR", String.valueOf(e));
                        // With no location from the device or the IP, the box offers to ask again.
                        dismissProgress();
                        locationAccessBox.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view ){
        // Every button registered in onCreate gives the same haptic tap before its action.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (view.getId()) {
            case R.id.userButton:
                startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
                break;
            case R.id.scannerButton:
                // The zxing integrator launches the scan screen. The scanned text comes back
                // through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt(apolloApp.getFirebaseRemoteConfig().getString("scan_qr_code"));
                integrator.addExtra(Intents.Scan.SCAN_TYPE, Intents.Scan.MIXED_SCAN);
                integrator.setBeepEnabled(true);             //Sound beep
                integrator.setBarcodeImageEnabled(true);     //Will allow the user to take a picture of the bar code scanned
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
                break;
            case R.id.locationAuthInvalidButton:
                // The dispatcher calls iniGeoFirestoreListener if both permissions are now held.
                // Otherwise it shows the rationale, requests the permissions, or reports
                // never-ask-again.
                HomeActivityPermissionsDispatcher.iniGeoFirestoreListenerWithPermissionCheck(this);
                break;
            case R.id.search_button:
                startActivity(new Intent(getApplicationContext(), HomeSearchActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that are not from the scanner, and those go
        // to super. A cancelled scan has null contents and does nothing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null ) {
                if(result.getContents().contains(getString(R.string.apolloVenuesDomain)) || result.getContents().contains(getString(R.string.apolloComerciosDomain))) {
                    // Only text containing one of the two app domain strings is handled; any other
                    // scan is ignored. Java's split drops trailing empty parts, so text ending in
                    // "/" still has its key last. For example, "a/user/k1" has "user" second to
                    // last and opens as a view intent, while "a/b/k9" looks up the key "k9".
                    String [] urlParts = result.getContents().split("/");
                    // Text with no "/" splits into one part and is ignored.
                    if(urlParts.length<2) return;
                    if(urlParts[urlParts.length-2].equals("user")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getContents())));
                    } else {
                    String olympusKey = urlParts[urlParts.length-1];
                    firOpsOlympus.getByDynamicLink(apolloApp,olympusKey).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed lookup or a missing document does nothing. Otherwise the found
                        // olympusID is stored on ApolloApp before goToOlympus navigates.
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                apolloApp.olympusID = document.getString("olympusID");
                                apolloApp.goToOlympus(thisActivity,true);
                            }
                        }
                    }
                    });
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Geo-Firestore block

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.d("onFailure", String.valueOf(e));
    }

    @Override
    public void onSuccess(Location location) {

    }


    @Override
    public void onLocationChanged(Location location) {
        // Any location callback hides the permission box.
        locationAccessBox.setVisibility(View.GONE);
        // uiInitialized is set even when the location is null, so only the first callback does any
        // work. Later updates are ignored, and the IP fallback starts at most once from here.
        if (uiInitialized != null) return;
        uiInitialized = true;
        if (location != null) {
            dismissProgress();

            final Geocoder geocoder = new Geocoder(this);
            try {
                // Only the first address is used. An IOException or an answer with no address
                // skips the ApolloApp fields and topics, but the location is still stored and the
                // tabs are built.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses != null && !addresses.isEmpty()) {
                    apolloApp.countryCode = addresses.get(0).getCountryCode();
                    apolloApp.countryName = addresses.get(0).getCountryName();
                    apolloApp.regionCode = addresses.get(0).getAdminArea();
                    apolloApp.cityName = addresses.get(0).getLocality();
                    apolloApp.zipcode = addresses.get(0).getPostalCode();
                    checkBaseTopics();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            apolloApp.latestLocation = location;
            if (tabsInitialized == null) {
                tabsInitialized = true;
                viewCategoriesPager.setAdapter(createCardAdapter());
                new TabLayoutMediator(tabLayout, viewCategoriesPager, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // The olympus_type_mortal tab uses the "nearby_you" label. All other tabs
                        // use their type name as the remote-config key.
                        if(types.get(position).getName().equals("olympus_type_mortal")) {
                            tab.setText(apolloApp.getFirebaseRemoteConfig().getString("nearby_you"));
                        } else {
                            tab.setText(apolloApp.getFirebaseRemoteConfig().getString(types.get(position).getName()));
                        }
                    }
                }).attach();
            }
        } else {
            // A null location from the library falls back to the IP lookup.
            getLocationByIp();
        }
    }

    @Override
    public void onLocationFailed(int type) {
        // type is the library's failure code, logged only. uiInitialized is not set here, so a
        // later onLocationChanged can still run, and tabsInitialized keeps the tabs from being
        // built twice.
        Log.d("onLocationFailed", String.valueOf(type));
        getLocationByIp();
    }


    private void displayProgress() {
        // Created once, with the remote-config message, and then reused. show() is called only
        // when the dialog is hidden, so repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setMessage(apolloApp.getFirebaseRemoteConfig().getString("getting_location"));
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        // Does nothing when the dialog was never created or is already hidden, so every location
        // path can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress dialog while the activity is not in front. onResume shows it again if
        // the location request is still pending.
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress dialog is shown only while a location is awaited and the library has none
        // of its own dialogs up, so it never covers them.
        if (getLocationManager().isWaitingForLocation()
                && !getLocationManager().isAnyDialogShowing()) {
            displayProgress();
        }
    }

    public void checkBaseTopics() {
        // Work is done only when the device was never subscribed or the stored zipcode differs
        // from the current one. For example, stored "1000" and current "2000" means the flag is
        // already true, so unsubscribe runs and then the new values are saved. A null current
        // zipcode never equals the stored "", so every call re-enters.
        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        Log.d(TAG, "checkBaseTopics: " + sharedPref.getString("zipcode", "") + " " + apolloApp.countryName);
                if (!sharedPref.getBoolean("suscribedToBaseTopics", false) || !sharedPref.getString("zipcode", "").equals(apolloApp.zipcode)) {
            FIRMessagingService firMessagingService = new FIRMessagingService();

            // An existing subscription is removed first (from the stored values); either way the
            // current values and the flag are stored afterwards.
            if (sharedPref.getBoolean("suscribedToBaseTopics", false)) {
                firMessagingService.unsuscribeToBaseTopics(apolloApp);
            } else {
                firMessagingService.suscribeToBaseTopics(apolloApp);
            }
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("countryCode", apolloApp.countryCode != null ? apolloApp.countryCode : "");
                editor.putString("countryName", apolloApp.countryName != null ? apolloApp.countryName : "");
                // Region and city are stored lowercased with spaces as underscores, so "New South
                // Wales" becomes "new_south_wales". Country and zipcode are stored unchanged, and
                // a null value becomes "".
                editor.putString("regionCode", apolloApp.regionCode != null ? apolloApp.regionCode.replace(" ", "_").toLowerCase() : "");
                editor.putString("cityName", apolloApp.cityName != null ? apolloApp.cityName.replace(" ", "_").toLowerCase() : "");
                editor.putString("zipcode", apolloApp.zipcode != null ? apolloApp.zipcode : "");
                editor.putBoolean("suscribedToBaseTopics", true);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
        }
    }

}
