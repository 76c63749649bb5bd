/*
 * Stand-in for Firebase phone sign-in (com.google.firebase.auth), a sign-in service that is not rebuilt here: it only
 * lets VerifyActivity run. A code is "sent" (written to the log) and checked, nothing more.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {

    static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();
    static final Map<String, String> PHONE_NUMBERS = new ConcurrentHashMap<>();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        options.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only this pattern is checked here, and a bad number fails at once; Firebase
                // validates the number on its own servers.
                if (options.phoneNumber == null || !options.phoneNumber.matches("\\+?[0-9]{8,15}")) {
                    options.callbacks.onVerificationFailed(new FirebaseAuthException("ERROR_INVALID_PHONE_NUMBER", "The phone number is invalid."));
                    return;
                }
                String verificationId = UUID.randomUUID().toString();
                String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                SENT_CODES.put(verificationId, code);
                PHONE_NUMBERS.put(verificationId, options.phoneNumber);
                // The code is only written to the Android log, not sent by SMS as Firebase does,
                // and onVerificationCompleted is never called here.
                Log.i("PhoneAuthProvider", "SMS to " + options.phoneNumber + ": " + code);
                options.callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }
}
