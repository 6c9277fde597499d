/*
 * Runs a two-stage phone check: the user enters a prefix and number, Firebase phone auth sends a
 * code, and the code becomes a credential linked to the already signed-in user. The stage is known
 * only by whether phoneNumberEditText is visible, which onClick, afterTextChanged and onResume all
 * read and onCodeSent changes. After linking, the number is merged into the user document and the
 * local User, then agentsWaitingLink is checked for that number and any companyId and phoneNumber
 * found are saved to SharedPreferences before ApolloApp.checkAgent takes over. Every failure path
 * shows a toast or log and finishes the activity.
 */
package com.jallerio.apollo.User.Form;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.jallerio.apollo.Models.User;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.User.FIROpsUser;
import com.jallerio.apollo.R;
import com.jallerio.apollo.Utils.CountryToPhonePrefix;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhoneValidationActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "PhoneValidationActivity";
    ApolloApp apolloApp;
    TextView titleTextView;
    EditText phonePrefixEditText;
    EditText phoneNumberEditText;
    EditText codeValidationEditText;
    TextView codeValidationText;
    Button submitForm;
    ImageButton backButton;
    /**
     * Prefix plus number as typed, saved on submit; later written to the user document and used as
     * the agentsWaitingLink document ID.
     */
    String validPhoneNumber;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Set in onCodeSent and paired with the typed code on the second submit; the code field stays
     * hidden until then, so it is set before it is read.
     */
    String mVerificationId;
    PhoneAuthProvider.ForceResendingToken mResendToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_validation);

        apolloApp = (ApolloApp) getApplication();


        titleTextView = findViewById(R.id.titleView);
        titleTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("login_codeValidation_action")+" "+apolloApp.getFirebaseRemoteConfig().getString("phone_number"));

        submitForm = findViewById(R.id.submitForm);
        submitForm.setText(apolloApp.getFirebaseRemoteConfig().getString("login_continueButton"));
        submitForm.setOnClickListener(this);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);


        phonePrefixEditText = findViewById(R.id.phonePrefixEditText);
        // The same watcher is registered on all three fields, so afterTextChanged does not tell
        // them apart and instead branches on the current stage.
        phonePrefixEditText.addTextChangedListener(this);

        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        phoneNumberEditText.addTextChangedListener(this);

        CountryToPhonePrefix countryToPhonePrefix= new CountryToPhonePrefix();

        // setText here fires afterTextChanged, which reads submitForm and phoneNumberEditText, so
        // both are looked up before this line.
        phonePrefixEditText.setText(countryToPhonePrefix.prefixFor(apolloApp.countryCode));

        codeValidationText= findViewById(R.id.codeValidationText);
        codeValidationText.setText(apolloApp.getFirebaseRemoteConfig().getString("login_codeValidation_title"));

        codeValidationEditText= findViewById(R.id.codeValidationEditText);
        codeValidationEditText.addTextChangedListener(this);

        // Receives the outcome of startPhoneNumberVerification; automatic completion and the
        // manual code path both end in signinWithCredential.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                Log.d(TAG, "onVerificationCompleted:" + credential);


                signinWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e);

                Toast.makeText(PhoneValidationActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                // Finishing returns to the previous screen with nothing linked.
                finish();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d(TAG, "onCodeSent:" + verificationId);

                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;

                // From here phoneNumberEditText is GONE, which the other methods read as the code
                // stage.
                phonePrefixEditText.setVisibility(View.GONE);
                phoneNumberEditText.setVisibility(View.GONE);
                codeValidationText.setVisibility(View.VISIBLE);
                codeValidationEditText.setVisibility(View.VISIBLE);
                // The button starts disabled because the code field is empty; afterTextChanged
                // enables it once a character is typed.
                submitForm.setAlpha(0.5f);
                submitForm.setEnabled(false);
                codeValidationEditText.requestFocus();

            }
        };
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        switch (v.getId()) {
            case R.id.submitForm:
                // Number stage: the combined number is stored before verifying, so it is already
                // set if verification completes automatically without a second tap.
                if (phoneNumberEditText.getVisibility() == View.VISIBLE) {
                    validPhoneNumber = phonePrefixEditText.getEditableText().toString()+phoneNumberEditText.getEditableText().toString();
                    startPhoneNumberVerification(validPhoneNumber);
                } else {
                    // Code stage: the typed code and the saved verification ID form the
                    // credential.
                    signinWithCredential(PhoneAuthProvider.getCredential(mVerificationId, codeValidationEditText.getEditableText().toString()));
                }
                break;

            case R.id.backButton:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Number stage enables the button only when both parts are non-empty and their join passes
        // isValidPhoneNumber; the code stage enables it for any non-empty code.
        if(phoneNumberEditText.getVisibility()==View.VISIBLE){
            // If either part is empty, the button is disabled.
            if(phonePrefixEditText.getEditableText().toString().isEmpty() || phoneNumberEditText.getEditableText().toString().isEmpty() ){
                submitForm.setAlpha(0.5f);
                submitForm.setEnabled(false);
                return;
            }

            // For example prefix "+12" and number "34567890" join to "+1234567890", 11 characters,
            // which passes the length check.
            String fullPhoneNumber= phonePrefixEditText.getEditableText().toString()+phoneNumberEditText.getEditableText().toString();

            if(isValidPhoneNumber(fullPhoneNumber)){
                submitForm.setAlpha(1);
                submitForm.setEnabled(true);
            } else {

                submitForm.setAlpha(0.5f);
                submitForm.setEnabled(false);
            }
        } else {
            if(codeValidationEditText.getEditableText().toString().isEmpty()){
                submitForm.setAlpha(0.5f);
                submitForm.setEnabled(false);
            } else {
                submitForm.setAlpha(1);
                submitForm.setEnabled(true);
            }
        }
    }

    private boolean isValidPhoneNumber(String target) {
            // Needs more than 10 characters and a match of the Android phone pattern; a
            // 10-character string such as "+123456789" is rejected whatever its digits.
            return !target.trim().equals("") && target.length() > 10 && Patterns.PHONE.matcher(target).matches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the field of the current stage so the keyboard opens on it, also when coming
        // back to the screen after the code was sent.
        if(phoneNumberEditText.getVisibility()==View.VISIBLE){
            phoneNumberEditText.requestFocus();
        } else {
            codeValidationEditText.requestFocus();
        }
        showKeyboard();
    }




    private void showKeyboard(){
        // showSoftInput needs a focused view; with none, no keyboard is requested.
        View view=this.getCurrentFocus();
        if(view!=null){
            InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view,0);
        }
    }

    private void startPhoneNumberVerification(String phoneNumber) {
        // The SMS is requested in the device's language.
        apolloApp.getFirebaseAuth().setLanguageCode(Locale.getDefault().getLanguage());
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(apolloApp.getFirebaseAuth())
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

    }

    private void signinWithCredential(PhoneAuthCredential credential) {
        // Links the phone credential to the current user instead of signing in a new one, so the
        // existing account, whose UID keys the user document, stays the same.
        apolloApp.getFirebaseAuth().getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "linkWithCredential:success");
                            Map<String, Object> dataObj= new HashMap<>();
                            // The stored value is the number typed here, not one read back from
                            // the credential.
                            dataObj.put("validatedPhoneNumber", validPhoneNumber);

                            new FIROpsUser().updateAttribute(apolloApp, dataObj)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The local User record is updated only after the server write
                                    // succeeds, and the agent lookup follows it.
                                    new User().updateValidatedPhonenumber(dataObj,apolloApp.user,apolloApp.getRealm());
                                    checkAgentExists();
                                }
                            })
                                    .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.w(TAG, "Error writing document", e);
                                    Toast.makeText(PhoneValidationActivity.this,"Error writing document.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });


                        } else {
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                            Toast.makeText(PhoneValidationActivity.this, "Authentication failed.",Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    }

                });
    }

    private void checkAgentExists() {
        // validPhoneNumber, e.g. "+1234567890", is used directly as the document ID.
        new FIROpsUser().getAgentWaitingLink(apolloApp, validPhoneNumber).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                Log.d(TAG, "onComplete: "+validPhoneNumber);
                if(task.isSuccessful()){
                    DocumentSnapshot document = task.getResult();
                    if(document.exists()){

                        // These keys match what FIROpsUser.getAgentWithSharedPreferences reads; a
                        // field absent from the document leaves any earlier stored value in place.
                        SharedPreferences prefs= getApplicationContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        if(document.contains("companyId")){
                            editor.putString("companyID", document.getString("companyId"));
                        }
                        Log.d(TAG, "onComplete: companyId"+document.getString("companyId"));

                        if(document.contains("phoneNumber")){
                            editor.putString("validatedPhoneNumber", document.getString("phoneNumber"));

                        }

                        // commit writes synchronously, so the values are stored before checkAgent
                        // is called.
                        editor.commit();
                        // Unlike the other outcomes, this path does not finish the activity here;
                        // what follows is left to checkAgent.
                        apolloApp.checkAgent(PhoneValidationActivity.this);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    private void showCompanySetupView() {
        apolloApp.checkAgent(this);
    }
}
