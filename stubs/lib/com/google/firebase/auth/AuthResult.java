/*
 * Stand-in for Firebase phone sign-in (com.google.firebase.auth), a sign-in service that is not rebuilt here: it only
 * lets VerifyActivity run. A code is "sent" (written to the log) and checked, nothing more.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}