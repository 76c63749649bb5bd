/*
 * Stand-in for Firebase phone sign-in (com.google.firebase.auth), a sign-in service that is not rebuilt here: it only
 * lets VerifyActivity run. A code is "sent" (written to the log) and checked, nothing more.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    boolean isValid() {
        String sent = PhoneAuthProvider.SENT_CODES.get(verificationId);
        return sent != null && sent.equals(smsCode);
    }
}