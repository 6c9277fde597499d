/*
 * Shows a sign-up form whose labels come from Firebase Remote Config, prefills it from the user
 * document and the local user, and merges the submitted fields into the user document. Submission
 * is enabled by validateForm, which compares the fields edited so far with the required name,
 * email and phone tags. A successful write updates the local User, opens UserProfileActivity on a
 * first save started without extras, and finishes; a failed write brings the button back. Phone
 * validation is handed to PhoneValidationActivity.
 */
package com.jallerio.apollo.User.Form;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.jallerio.apollo.Models.User;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.User.FIROpsUser;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFormActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

    private static final String TAG = "UserFormActivity";
    TextView titleTextView;
    TextView subtitleTextView;
    TextView emailLabel;
    TextView fullNameLabel;
    TextView phoneLabel;
    EditText editTextEmailAddress;
    EditText editTextFullName;
    /**
     * Stays null until onItemSelected records an age, and is written as ageRange either way.
     */
    String selectedAged;
    Button submitForm; ApolloApp apolloApp;
    List<String> agesList;
    LottieAnimationView loading_view;

    EditText phoneEditText;
    ImageView phoneValidatedCheck;
    Button validatePhoneButton;

    /**
     * Sent as the covidAnswers list in declaration order, first to fifth.
     */
    int firstQuestionAnswer;
    int secondQuestionAnswer;
    int thirdQuestionAnswer;
    int fourthQuestionAnswer;
    int fifthQuestionAnswer;

    /**
     * Tags 1, 2 and 3 stand for the name, email and phone fields, set in afterTextChanged; tag 4
     * is set by the age choice.
     */
    List<Integer> requiredTags = new ArrayList<>( Arrays.asList(1,2,3));
    /**
     * Each tag is added at most once and none is removed, so this records which fields have been
     * edited at least once, not whether they still hold text.
     */
    ArrayList<Integer> answeredTags = new ArrayList<>();
    TextView privacyLinkText;
    TextView privacyLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_form);
        apolloApp = (ApolloApp) getApplication();

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("sign_up_title"));
        subtitleTextView = findViewById(R.id.subtitleTextView);
        subtitleTextView.setText(apolloApp.getFirebaseRemoteConfig().getString("sign_up_subtitle"));
        emailLabel = findViewById(R.id.emailLabel);
        emailLabel.setText(apolloApp.getFirebaseRemoteConfig().getString("email"));
        fullNameLabel = findViewById(R.id.fullNameLabel);
        fullNameLabel.setText(apolloApp.getFirebaseRemoteConfig().getString("full_name")+"*");
        phoneLabel= findViewById(R.id.phoneLabel);
        phoneLabel.setText(apolloApp.getFirebaseRemoteConfig().getString("phone_number"));
        submitForm = findViewById(R.id.submitForm);
        submitForm.setText(apolloApp.getFirebaseRemoteConfig().getString("login_continueButton"));
        submitForm.setOnClickListener(this);
        loading_view = findViewById(R.id.loading_view);
        phoneValidatedCheck= findViewById(R.id.phoneValidatedCheck);

        editTextEmailAddress = findViewById(R.id.editTextEmailAddress);
        editTextEmailAddress.addTextChangedListener(this);
        editTextFullName = findViewById(R.id.editTextSearch);
        editTextFullName.addTextChangedListener(this);
        phoneEditText= findViewById(R.id.phoneEditText);
        phoneEditText.addTextChangedListener(this);
        privacyLinkText= findViewById(R.id.privacyLinkText);
        privacyLinkText.setText(apolloApp.getFirebaseRemoteConfig().getString("covid_info_text"));
        privacyLink= findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(this);
        privacyLink.setText(apolloApp.getFirebaseRemoteConfig().getString("privacy_policy"));
        validatePhoneButton= findViewById(R.id.validatePhoneButton);
        validatePhoneButton.setText(apolloApp.getFirebaseRemoteConfig().getString("login_codeValidation_action"));
        validatePhoneButton.setOnClickListener(this);

        // Runs after the watchers are attached, so text filled in from the user marks those fields
        // as answered.
        populateUser();
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);


        switch (v.getId()) {
            case R.id.submitForm:
                // Read before the write and before updateWith touches the local user; an empty
                // name is taken as a first save.
                Boolean firstSave = apolloApp.user.getName().isEmpty();
                Map<String, Object> dataObj= new HashMap<>();
                dataObj.put("email", editTextEmailAddress.getText().toString());
                dataObj.put("name", editTextFullName.getText().toString());
                dataObj.put("phoneNumber", phoneEditText.getText().toString());
                dataObj.put("ageRange", selectedAged);
                List<Integer> covidAnswers = Arrays.asList(firstQuestionAnswer,secondQuestionAnswer, thirdQuestionAnswer,fourthQuestionAnswer,fifthQuestionAnswer);
                dataObj.put("covidAnswers", covidAnswers);
                dataObj.put("profileSubmission", new Timestamp(new Date()));
                // The spinner replaces the button while the write is pending, so it can't be
                // tapped again.
                loading_view.setVisibility(View.VISIBLE);
                submitForm.setVisibility(View.GONE);

                new FIROpsUser().submitUserForm(apolloApp, dataObj).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local copy is updated only after Firestore accepts the merge.
                        new User().updateWith(dataObj, apolloApp.user,apolloApp.getRealm());
                        Bundle extras = getIntent().getExtras();
                        // A first save opens the profile screen unless the activity was started
                        // with extras; finish runs in both cases.
                        if(firstSave && extras==null) {
                            Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w(TAG, "Error writing document", e);
                                // The button comes back in place of the spinner, so the user can
                                // submit again.
                                loading_view.setVisibility(View.GONE);
                                submitForm.setVisibility(View.VISIBLE);
                                Toast.makeText(UserFormActivity.this, "Error writing document.", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case R.id.privacyLink:
                // The policy URL also comes from Remote Config and is handed to any app that can
                // view it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apolloApp.getFirebaseRemoteConfig().getString("privacy_policy_url")));
                startActivity(intent);
                break;
            case R.id.validatePhoneButton:
                // PhoneValidationActivity stores the validated number itself under
                // validatedPhoneNumber; this form's phone field is written as phoneNumber.
                startActivity(new Intent(getApplicationContext(), PhoneValidationActivity.class));
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and only the first later choice is taken; once tag 4 is recorded,
        // further selections leave selectedAged as it was.
        if(position!=0 && !answeredTags.contains(4)) {
            selectedAged = agesList.get(position);
            answeredTags.add(4);
            validateForm();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The changed Editable is matched by identity against each field's own, since all three
        // fields share this watcher.
        if(s == editTextFullName.getEditableText() && !answeredTags.contains(1)) {
            answeredTags.add(1);
        }

        if(s == editTextEmailAddress.getEditableText() && !answeredTags.contains(2)) {
            answeredTags.add(2);
        }

        if(s == phoneEditText.getEditableText() && !answeredTags.contains(3)) {
            answeredTags.add(3);
        }

        // Runs on every change, even when no new tag was added.
        validateForm();

    }

    public void validateForm(){
        // Both lists are sorted in place so equals compares contents whatever the edit order; e.g.
        // edits to email, phone, then name give [2,3,1], sorted to [1,2,3], which enables the
        // button.
        Collections.sort(answeredTags);
        Collections.sort(requiredTags);

        if(answeredTags.equals(requiredTags)){
                submitForm.setAlpha(1);
                submitForm.setEnabled(true);
        } else {
                // Any other content, such as [1,2] after two fields, leaves the button at half
                // opacity and disabled.
                submitForm.setAlpha(0.5f);
                submitForm.setEnabled(false);
        }
    }

    public void populateUser(){
        // Reads the user document, but only email comes from it; name and phone come from the
        // local apolloApp.user and are filled only when the document exists.
        new FIROpsUser().getWith(apolloApp).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    DocumentSnapshot document = task.getResult();
                    if(document.exists()){

                        if(document.contains("email")){
                            editTextEmailAddress.setText(document.getString("email"));
                        }

                        // An empty local name leaves the field blank and its tag unset.
                        if(!apolloApp.user.getName().isEmpty()){
                            editTextFullName.setText(apolloApp.user.getName());
                        }

                        if(apolloApp.user.getPhoneNumber()!=null){
                            phoneEditText.setText((apolloApp.user.getPhoneNumber()));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
