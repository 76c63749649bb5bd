/*
 * Stand-in for Firebase phone sign-in (com.google.firebase.auth), a sign-in service that is not rebuilt here: it only
 * lets VerifyActivity run. A code is "sent" (written to the log) and checked, nothing more.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}