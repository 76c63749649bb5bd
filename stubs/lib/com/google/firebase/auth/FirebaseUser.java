/*
 * Stand-in for Firebase phone sign-in (com.google.firebase.auth), a sign-in service that is not rebuilt here: it only
 * lets VerifyActivity run. A code is "sent" (written to the log) and checked, nothing more.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private String phoneNumber;

    FirebaseUser(FirebaseAuth auth, String phoneNumber) {
        this.auth = auth;
        this.phoneNumber = phoneNumber;
    }

    public Task<Void> delete() {
        auth.signOut();
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(PhoneAuthCredential credential) {
        if (phoneNumber != null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
        }
        return auth.signInWithCredential(credential);
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        if (!credential.isValid()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
        }
        phoneNumber = PhoneAuthProvider.PHONE_NUMBERS.get(credential.verificationId);
        return Tasks.forResult(null);
    }
}