package com.jallerio.apollo.Olympus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.jallerio.apollo.Adapters.BottomSheetDialogs.NotificationVenueInfo;
import com.jallerio.apollo.Home.HomeActivity;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

/**
 * Venue screen. The bottom navigation is configured only through initUI, which the info fragment
 * calls once the venue document has been fetched, or onCreate when it was fetched already.
 */
public class OlympusActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "OlympusActivity";
    ApolloApp apolloApp;
    Button clickToAction;
    public Boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olympus);
        apolloApp = (ApolloApp) getApplication();
        apolloApp.olympusID = null;
        // With no venue or no venue id loaded there is nothing to show, so the screen closes.
        if (apolloApp.olympus == null || apolloApp.olympus.getId() == null) finish();
        // A screen recreated over the fetched venue builds its tabs at once: the info fragment
        // fetches nothing then, and may not even be shown.
        else if (apolloApp.olympusDataRequested) initUI();
    }

    public void initUI() {
        // initUI can be reached more than once, since each fetch in the info fragment calls it.
        // The flag makes later calls no-ops, so listeners and menu changes are applied once.
        if (initialized) return;
        initialized = true;
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        navView.setSelectedItemId(R.id.navigation_info);
        clickToAction = findViewById(R.id.clickToAction);
        clickToAction.setOnClickListener(this);
        // getClickToAction never returns null, so an unset link hides the button.
        clickToAction.setVisibility(getClickToAction().isEmpty() ? View.GONE : View.VISIBLE);
        // Tabs follow the venue's module names. A mall hides the menu tab and shows the mall tab
        // instead.
        if (!apolloApp.olympus.getModules().contains("Reservation")) navView.getMenu().findItem(R.id.navigation_reservation).setVisible(false);
        if (!apolloApp.olympus.getModules().contains("Menu") || apolloApp.olympus.getType().getName().equals("olympus_type_mall")) navView.getMenu().findItem(R.id.navigation_menu).setVisible(false);
        if (apolloApp.olympus.getType().getName().equals("olympus_type_mall")) navView.getMenu().findItem(R.id.navigation_mall).setVisible(true);
        if (apolloApp.olympus.getModules().contains("Menu") && !apolloApp.olympus.getType().getName().equals("olympus_type_restaurant")) navView.getMenu().findItem(R.id.navigation_menu).setIcon(ContextCompat.getDrawable(this, R.drawable.list_icon));
        if (apolloApp.olympus.getModules().contains("Music")) navView.getMenu().findItem(R.id.navigation_music).setVisible(true);
        NavigationUI.setupWithNavController(navView, Navigation.findNavController(this, R.id.nav_host_fragment));

        // A pending notification is shown once and then cleared, so it does not reappear on the
        // next venue.
        if (apolloApp.notificationData != null) {
            NotificationVenueInfo.init(apolloApp.notificationData, apolloApp, this).show();
            apolloApp.notificationData = null;
        }
    }

    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (view.getId() == R.id.clickToAction) {
            Uri uri = Uri.parse(getClickToAction());
            if (!getClickToAction().startsWith("http://") && !getClickToAction().startsWith("https://")) uri = Uri.parse("https://"+getClickToAction());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The resolve check avoids ActivityNotFoundException when no app handles the link. The
            // event is registered either way.
            if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
            apolloApp.registerOlympusEvent("OlympusClickToActionTriggered");
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, back opens HomeActivity instead of leaving
        // the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change recreates this screen for the same venue, which is kept.
        if (isChangingConfigurations()) return;
        // Leaving a venue inside a mall returns to the mall itself
        if (apolloApp.olympus != null && apolloApp.olympus.getMallChild()) apolloApp.olympus = apolloApp.olympusParent;
        else apolloApp.olympus = null;
        // Clearing the flag makes the info fragment fetch the venue document again on the next
        // visit, also of the mall, whose olympusParent holds only its search record.
        apolloApp.olympusDataRequested = false;
    }

    /**
     * Returns "" for both null and empty values, so callers only need isEmpty.
     */
    public String getClickToAction() { return apolloApp.olympus.getClickToAction() == null ? "" : apolloApp.olympus.getClickToAction().isEmpty() ? "" : apolloApp.olympus.getClickToAction(); }
}
