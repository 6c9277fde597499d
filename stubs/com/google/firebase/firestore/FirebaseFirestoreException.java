// Stand-in for Cloud Firestore (not served here): the error a snapshot listener may receive.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
