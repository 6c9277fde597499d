// Stand-in for Firebase Auth (not served here): "sends" a random 6-digit code by keeping it in the
// auth and logging it (tag PhoneAuthProvider), then tells the callbacks on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.UUID;

public class PhoneAuthProvider {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * This stub never calls onVerificationCompleted, unlike Firebase, which may verify instantly
     * or read the SMS; a bad number gives a plain FirebaseException, not
     * FirebaseAuthInvalidCredentialsException.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        if (!options.phoneNumber.matches("\\+[1-9]\\d{1,14}")) {
            FirebaseException e = new FirebaseException("The format of the phone number provided is incorrect: " + options.phoneNumber);
            main.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        options.auth.sentCodes.put(verificationId, code);
        Log.i("PhoneAuthProvider", "code " + code + " sent to " + options.phoneNumber + " for " + verificationId);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        private ForceResendingToken() {
        }
    }
}
