/*
 * Runs the location-dependent setup on HomeActivity only once coarse and fine location are both
 * granted. iniGeoFirestoreListenerWithPermissionCheck either starts the listener at once, hands
 * the activity a rationale request object, or asks the system for the permissions. The system's
 * answer comes back through onRequestPermissionsResult, which the activity must call with its own
 * result for the granted path to run. Both system requests use request code 0, which is how the
 * result is matched back here.
 */
package com.jallerio.apollo.Home;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
    private static final String[] PERMISSION_INIGEOFIRESTORELISTENER = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_INIGEOFIRESTORELISTENER = 0;

    private HomeActivityPermissionsDispatcher() {
    }

    static void iniGeoFirestoreListenerWithPermissionCheck(HomeActivity target) {
        // Both permissions in the array must be held for this branch, so holding only one of them
        // still leads to a prompt.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIGEOFIRESTORELISTENER)) {
            target.iniGeoFirestoreListener();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INIGEOFIRESTORELISTENER)) {
            // The activity decides when to continue: proceed() asks the system, cancel() reports a
            // denial.
            target.showRationaleForLocation(new HomeActivityIniGeoFirestoreListenerPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INIGEOFIRESTORELISTENER, REQUEST_INIGEOFIRESTORELISTENER);
        }
    }

    static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_INIGEOFIRESTORELISTENER) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.iniGeoFirestoreListener();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INIGEOFIRESTORELISTENER)) {
                target.showNeverAskForLocation();
            } else {
                target.showDeniedForLocation();
            }
        }
    }

    private static final class HomeActivityIniGeoFirestoreListenerPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a closed activity alive; if the
         * activity is gone, proceed and cancel do nothing.
         */
        private final WeakReference<HomeActivity> weakTarget;

        private HomeActivityIniGeoFirestoreListenerPermissionRequest(HomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HomeActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, HomeActivityPermissionsDispatcher.PERMISSION_INIGEOFIRESTORELISTENER, HomeActivityPermissionsDispatcher.REQUEST_INIGEOFIRESTORELISTENER);
            }
        }

        @Override
        public void cancel() {
            HomeActivity target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedForLocation();
            }
        }
    }
}
