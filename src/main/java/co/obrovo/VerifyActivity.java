/*
 * Walks a registered user through an optional phone number check and referral entry before sending
 * them to Dashboard. onCreate reads the launch extras, prepares FirebaseAuth when GueUtils reports
 * it usable, and posts request type 1 for the user's data. onTaskCompleted picks a branch from
 * that reply and rewires the single button to match it. In the SMS path the button first sends a
 * code through Firebase phone auth and then confirms it; a successful sign-in or link leads to
 * saveVerifiedNumber, which posts request type 2. The reply to that request decides whether the
 * user stays on the form or leaves for Dashboard, and the Boolean fields carry choices from the
 * first reply into the fields of the save request.
 */
package co.obrovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so both OkhttpRequester calls report back here; the request
 * type number passed to each (1 for loading, 2 for saving) is what onTaskCompleted branches on.
 */
public class VerifyActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private StateProgressBar stateProgressBar;
    /**
     * Labels for the two steps of stateProgressBar; onCreate marks the second one as current.
     */
    String[] state = {"Pendaftaran","Informasi Tambahan"};
    LinearLayout linier_referral,linier_phone,linier_kode_verif;
    EditText nomor_hp,txt_kode,v_referral;
    TextView txt_linier_phone;
    Button btn_simpan_verif;
    /**
     * All three start false and are set by onTaskCompleted and the phone auth callbacks;
     * saveVerifiedNumber reads gunakanReferral and verifikasiNomor to choose its optional fields,
     * and nomorVerified lets a later confirm tap go straight to saving.
     */
    Boolean gunakanReferral=false,verifikasiNomor=false,nomorVerified=false;
    /**
     * Stays null when GueUtils.checkFirebaseValid fails or initialization throws;
     * sendVerifikasiNomor then skips SMS and saves directly.
     */
    private FirebaseAuth firebaseAuth;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks onVerificationStateChangedCallbacks;
    /**
     * Set in onCodeSent and paired with the typed code to build a credential when the user
     * confirms.
     */
    String verifikasi_id;
    TipeDaftar tipeDaftar;
    /**
     * Chosen from the tipeDaftar extra: 1 gives FIREBASE and 2 gives MANUAL.
     */
    public enum TipeDaftar{MANUAL,FIREBASE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        stateProgressBar = findViewById(R.id.state_verify);
        stateProgressBar.setStateDescriptionData(state);
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
        linier_referral = findViewById(R.id.linier_referral);
        linier_phone = findViewById(R.id.linier_phone);
        linier_kode_verif = findViewById(R.id.linier_kode_verif);
        nomor_hp = findViewById(R.id.nomor_hp);
        txt_kode = findViewById(R.id.txt_kode);
        v_referral = findViewById(R.id.v_referral);
        txt_linier_phone = findViewById(R.id.txt_linier_phone);
        btn_simpan_verif = findViewById(R.id.btn_simpan_verif);
        // Defaults to 1 when the extra is absent, so the progress bar is shown; 2 shows the
        // txtverify view instead, and any other value changes neither.
        int tipe = getIntent().getIntExtra("tipe", 1);
        if (tipe == 1) {
            stateProgressBar.setVisibility(View.VISIBLE);
        } else if (tipe == 2) {
            findViewById(R.id.txtverify).setVisibility(View.VISIBLE);
        }

        try {
            // Any exception here is only logged and leaves firebaseAuth null, so the flow later
            // falls back to saving without SMS.
            if (GueUtils.checkFirebaseValid(this)){
                FirebaseApp fb = FirebaseApp.initializeApp(this);
                if (fb!=null){
                    FirebaseApp.initializeApp(this);
                    firebaseAuth = FirebaseAuth.getInstance(fb);
                }
            }
        }catch (Exception e){
            Log.i("errorfirebase",e.toString());
        }
        // A missing or unknown tipeDaftar value leaves tipeDaftar null and starts Dashboard.
        if (getIntent().getIntExtra("tipeDaftar", 0)==1){
            tipeDaftar = TipeDaftar.FIREBASE;
        }else if(getIntent().getIntExtra("tipeDaftar", 0)==2){
            tipeDaftar = TipeDaftar.MANUAL;
        }else{
            goToDashboard();
        }
        // Request type 1 fetches the user's verification data; the reply lands in onTaskCompleted,
        // and a failed parse there reopens this same request through onTimeOut.
        HashMap<String, String> detailReg = new HashMap<>();
        detailReg.put("url", getString(R.string.helpclient) + "akun/getDataVerif.php");
        detailReg.put("r",getString(R.string.width_sign_title));
        detailReg.put("id_user",GueUtils.id_user(this));
        new OkhttpRequester(this,detailReg,1,this);
        GueUtils.showSimpleProgressDialog(this,"Silahkan tunggu","Mendapatkan data pendaftaran",false);

    }

    /**
     * For type 1 the JSON holds a nested setting_aplikasi string plus status_premium,
     * status_referral, no_valid and hp, and the branches below choose among SMS verification, a
     * save-only form and leaving for Dashboard. For type 2 the status_referral and verifikasi_hp
     * keys decide what is shown and whether to leave.
     */
    @Override
    public void onTaskCompleted(String response, int requestType) {
        if (requestType==1){
            try {
                JSONObject object = new JSONObject(response);
                // setting_aplikasi arrives as a JSON string inside the reply, so it is parsed a
                // second time; if the key is missing, optString gives an empty string, the
                // JSONObject constructor throws, and the catch ends in onTimeOut.
                JSONObject setting_aplikasi = new JSONObject(object.optString("setting_aplikasi"));
                if (tipeDaftar== TipeDaftar.FIREBASE) {
                    // SMS verification needs verif_hp true and status_premium "bisnis". Example:
                    // no_valid "1" with status_referral "aktif" also shows the referral box, while
                    // no_valid "0" gives SMS without referral.
                    if (setting_aplikasi.optBoolean("verif_hp", false) && object.optString("status_premium").equals("bisnis")) {
                        verifikasiNomor = true;
                        if (object.optString("status_referral").equals("aktif") && object.optString("no_valid").equals("1")) {
                            linier_referral.setVisibility(View.VISIBLE);
                            gunakanReferral = true;
                        } else if (object.optString("no_valid").equals("2")) {
                            goToDashboard();
                        } else {
                            gunakanReferral = false;
                        }
                        initializeButtonSMS(object.optString("no_valid"));
                    } else if (object.optString("no_valid").equals("1")) {
                        // Without SMS verification, no_valid "1" still lets the user save a number
                        // and referral with a plain save button; verifikasiNomor false keeps the
                        // verify field out of the request.
                        linier_referral.setVisibility(View.VISIBLE);
                        btn_simpan_verif.setText("   Simpan   ");
                        gunakanReferral = true;
                        verifikasiNomor = false;
                        txt_linier_phone.setVisibility(View.GONE);
                        btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String hp = nomor_hp.getText().toString();
                                // Same rule as the SMS path: fewer than 10 characters is rejected,
                                // so "081234567" fails and "0812345678" passes. Here the number is
                                // saved as typed, with no +62 rewriting.
                                if (TextUtils.isEmpty(hp)||hp.length()<10){
                                    nomor_hp.setError("Silahkan masukkan nomor hp yang benar");
                                    nomor_hp.requestFocus();
                                }else{
                                    saveVerifiedNumber();
                                }
                            }
                        });
                    } else {
                        goToDashboard();
                    }
                }else if (tipeDaftar== TipeDaftar.MANUAL){
                    // MANUAL users get the SMS check only when the server settings allow it and
                    // Firebase is usable; otherwise they go straight to Dashboard. The stored hp
                    // prefills the field, which stays editable.
                    if (setting_aplikasi.optBoolean("verif_hp", false) && object.optString("status_premium").equals("bisnis") && GueUtils.checkFirebaseValid(this)) {
                        if (object.optString("no_valid").equals("2")){
                            goToDashboard();
                        }else{
                            verifikasiNomor = true;
                            gunakanReferral = false;
                            nomor_hp.setText(object.optString("hp"));
                            initializeButtonSMS(object.optString("no_valid"));
                        }
                    }else{
                        goToDashboard();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                onTimeOut();
            }
        }else if(requestType==2){
            try{
                JSONObject object = new JSONObject(response);
                // Starts true so a reply with neither key still leads to Dashboard; only an
                // invalid referral or a failed number save keeps the user on the form.
                boolean keDashboard = true;
                if (object.has("status_referral")){
                    // Hiding the code row sends the user back to the referral field; the button
                    // listener is left as it was, so the next confirm tap repeats the save.
                    if (object.optString("status_referral").equals("invalid_ref")){
                        v_referral.setError("Kode referral salah atau tidak tersedia");
                        v_referral.requestFocus();
                        linier_kode_verif.setVisibility(View.GONE);
                        keDashboard=false;
                    }else if (object.optString("status_referral").equals("duplikat")){
                        // A duplicate referral only warns; the user still leaves for Dashboard
                        // unless the number part failed.
                        Toasty.warning(this,"Maaf, kamu telah melakukan pendaftaran dan mendapatkan komisi dari kode referral ini sebelumnya.",Toast.LENGTH_LONG).show();
                    }
                }
                if (object.has("verifikasi_hp")){
                    if (object.optString("verifikasi_hp").equals("gagal")){
                        keDashboard=false;
                        Toasty.warning(this,"Terjadi kesalahan saat menyimpan nomor telepon",Toasty.LENGTH_LONG).show();
                    }else if (object.optString("verifikasi_hp").equals("gagalid")){
                        Toasty.error(this,"Nomor gagal diverifikasi",Toasty.LENGTH_LONG).show();
                        keDashboard=false;
                    }else if (object.optString("verifikasi_hp").equals("ok") && verifikasiNomor){
                        Toasty.success(this,"Nomor telepon berhasil di verifikasi",Toasty.LENGTH_LONG).show();
                    }else if (object.optString("verifikasi_hp").equals("ok")){
                        Toasty.success(this,"Data berhasil disimpan",Toasty.LENGTH_LONG).show();
                    }
                }
                if (keDashboard){
                    goToDashboard();
                }
            }catch (Exception e){
                // A reply that is not JSON keeps the user on the form with a warning.
                e.printStackTrace();
                Toasty.warning(this,"Terjadi kesalahan saat menyimpan nomor telepon",Toasty.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Resets the form to its send-code state and is the recovery point after each failed attempt,
     * where callers pass "0". The listener captures no_valid, so any value other than "0" or "1"
     * leaves a button that does nothing when tapped.
     */
    private void initializeButtonSMS(final String no_valid){
        txt_kode.setText("");
        linier_kode_verif.setVisibility(View.GONE);
        nomor_hp.setEnabled(true);
        btn_simpan_verif.setText("   Kirim Kode SMS   ");
        btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (no_valid.equals("0") || no_valid.equals("1")) {
                    String s_nomor_hp = nomor_hp.getText().toString();
                    if (TextUtils.isEmpty(s_nomor_hp) || s_nomor_hp.length() < 10) {
                        nomor_hp.setError("Silahkan masukkan nomor hp yang benar");
                        nomor_hp.requestFocus();
                    } else {
                        // Rewrites local numbers into +62 form for Firebase: "081234567890" and
                        // "81234567890" both become "+6281234567890", and "+6281234567890" is
                        // kept. Only this local copy changes; the field and the saved value keep
                        // the typed text.
                        if (!s_nomor_hp.startsWith("+62")) {
                            if (s_nomor_hp.startsWith("0")) {
                                s_nomor_hp = "+62" + s_nomor_hp.substring(1);
                            } else {
                                s_nomor_hp = "+62" + s_nomor_hp;
                            }
                        }
                        sendVerifikasiNomor(s_nomor_hp);
                    }
                }
            }
        });
    }
    /**
     * Registers the three callbacks before starting verification, since Firebase reports every
     * outcome through them.
     */
    private void sendVerifikasiNomor(final String nomor){
        onVerificationStateChangedCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                // Runs when Firebase obtains the code without the user typing it; the code is
                // shown in txt_kode and the credential goes straight on to sign-in or linking.
                Toasty.success(VerifyActivity.this,"Kode SMS masuk terdeteksi",Toasty.LENGTH_LONG).show();
                txt_kode.setText(phoneAuthCredential.getSmsCode());
                onPhoneAuthReceive(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // Restoring the send-code button lets the user retry, for example after entering a
                // malformed number.
                GueUtils.removeSimpleProgressDialog();
                initializeButtonSMS("0");
                if (e.getMessage()!=null){
                    Toasty.error(VerifyActivity.this,"Failed : "+e.getMessage(),Toasty.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(@NonNull String verifikasid, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // Locking the number field ties the typed code to the number it was sent to;
                // initializeButtonSMS unlocks the field again.
                nomor_hp.setEnabled(false);
                btn_simpan_verif.setText("   Konfirmasi Kode SMS   ");
                verifikasi_id = verifikasid;
                btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up to 5 characters is refused, so "12345" fails and "123456" passes;
                        // Firebase checks the code itself.
                        if (TextUtils.isEmpty(txt_kode.getText().toString())||txt_kode.getText().length()<=5){
                            txt_kode.setError("Kode harus berjumlah 6 digit");
                            txt_kode.requestFocus();
                        }else{
                            // Once a credential has succeeded, a further tap skips Firebase and
                            // only repeats the save request, for example after the server rejected
                            // a referral code.
                            if (nomorVerified){
                                saveVerifiedNumber();
                            }else{
                                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verifikasi_id,txt_kode.getText().toString());
                                onPhoneAuthReceive(phoneAuthCredential);
                            }
                        }
                    }
                });
                Toasty.info(VerifyActivity.this,"Kode SMS telah dikirim",Toasty.LENGTH_LONG).show();
            }
        };
        // Without Firebase the number is saved unverified: clearing verifikasiNomor keeps the
        // verify field out of the request.
        if (firebaseAuth!=null){
            // The 60 second timeout bounds how long Firebase waits for the code, and setActivity
            // binds the callbacks to this activity.
            PhoneAuthOptions options =
                    PhoneAuthOptions.newBuilder(firebaseAuth)
                            .setPhoneNumber(nomor)       // Phone number to verify
                            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(this)                 // Activity for callback binding
                            .setCallbacks(onVerificationStateChangedCallbacks)          // OnVerificationStateChangedCallbacks
                            .build();
            PhoneAuthProvider.verifyPhoneNumber(options);
            linier_kode_verif.setVisibility(View.VISIBLE);
        }else{
            verifikasiNomor = false;
            saveVerifiedNumber();
        }

    }
    /**
     * With no signed-in Firebase user, signs in with the phone credential to prove the code and
     * then deletes that Firebase user; with a signed-in user, links the phone to that account
     * instead. On success both paths set nomorVerified and call saveVerifiedNumber.
     */
    private void onPhoneAuthReceive(PhoneAuthCredential phoneAuthCredential){
        GueUtils.showSimpleProgressDialog(this,"","Sedang melakukan verifikasi nomor hp",false);
        if(firebaseAuth.getCurrentUser()==null){
            firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this,new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()){
                        nomorVerified = true;
                        saveVerifiedNumber();
                        // The deletion comes after saveVerifiedNumber has built its request, so
                        // the save already holds the form data.
                        firebaseAuth.getCurrentUser().delete();
                    }else{
                        GueUtils.removeSimpleProgressDialog();
                        Toasty.error(VerifyActivity.this,"Kode SMS salah atau telah kaldaluarsa",Toasty.LENGTH_LONG).show();
                        initializeButtonSMS("0");
                    }
                }
            });
        }else{
            firebaseAuth.getCurrentUser().linkWithCredential(phoneAuthCredential).addOnCompleteListener(this,new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull final Task<AuthResult> task) {
                    if(task.isSuccessful()){
                        nomorVerified = true;
                        saveVerifiedNumber();
                    }else{
                        GueUtils.removeSimpleProgressDialog();
                        initializeButtonSMS("0");
                        // Error codes come only from a FirebaseAuthException; other failures keep
                        // "none" and fall through to the message checks below.
                        String credential = "none";
                        if (task.getException() instanceof FirebaseAuthException){
                            credential = ((FirebaseAuthException) task.getException()).getErrorCode();
                        }
                        Log.i("phone",credential);
                        if (credential.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")){
                            Toasty.error(VerifyActivity.this,"Nomor hp yang anda masukkan telah terhubung dengan akun pengguna yang lain, silahkan coba dengan nomor hp yang berbeda.",Toasty.LENGTH_LONG).show();
                        }else if (credential.equals("ERROR_INVALID_VERIFICATION_CODE")){
                            Toasty.error(VerifyActivity.this,"Kode SMS salah atau telah kadaluarsa",Toasty.LENGTH_LONG).show();
                        }
                        else if (credential.equals("TOO_MANY_ATTEMPTS_TRY_LATER")){
                            Toasty.error(VerifyActivity.this,"Terlalu banyak percobaan pengiriman SMS, silahkan coba lagi nanti",Toasty.LENGTH_LONG).show();
                        } else if(task.getException() instanceof FirebaseException && task.getException().getMessage().equals("User has already been linked to the given provider.")){
                            // When the account is already linked to a phone provider, the old
                            // number is replaced with updatePhoneNumber; success then sets
                            // verifikasiNomor so the save includes the verify field.
                            firebaseAuth.getCurrentUser().updatePhoneNumber(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        verifikasiNomor = true;
                                        saveVerifiedNumber();
                                    } else {
                                        if(task.getException().getMessage()!=null){
                                            Toasty.error(VerifyActivity.this, task.getException().getMessage(), Toasty.LENGTH_LONG).show();
                                        }
                                        Toasty.error(VerifyActivity.this,"Nomor ini kemungkinan sudah digunakan oleh akun yang lain, silahkan coba dengan nomor hp yang lain.",Toasty.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else if (task.getException().getMessage()!=null){
                            Toasty.error(VerifyActivity.this,task.getException().getMessage(),Toasty.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }
    /**
     * Posts request type 2. The user id and the number always go; kode_referral and id_android
     * only when gunakanReferral is set and the referral field is non-empty, and verify only when
     * verifikasiNomor is set. Example: an SMS-confirmed number with a blank referral sends url, r,
     * id_user, verify and nomor_hp.
     */
    private void saveVerifiedNumber(){
        HashMap<String, String> verifiedNumberData = new HashMap<>();
        verifiedNumberData.put("url", getString(R.string.helpclient) + "akun/saveDataVerif.php");
        verifiedNumberData.put("r", getString(R.string.width_sign_title));
        verifiedNumberData.put("id_user", GueUtils.id_user(this));
        if (gunakanReferral && !TextUtils.isEmpty(v_referral.getText().toString())){
            verifiedNumberData.put("kode_referral",v_referral.getText().toString());
            verifiedNumberData.put("id_android",GueUtils.getUniqueIdentifier());
        }
        if (verifikasiNomor){
            verifiedNumberData.put("verify",getString(R.string.default_web_client_id));
        }
        // Sent as typed, not in the +62 form given to Firebase.
        verifiedNumberData.put("nomor_hp",nomor_hp.getText().toString());
        new OkhttpRequester(this,verifiedNumberData,2,this);
    }
    /**
     * NEW_TASK with CLEAR_TASK removes this activity and anything under it from the back stack, so
     * pressing back in Dashboard does not return here.
     */
    private void goToDashboard(){
        Intent dashboard = new Intent(this,Dashboard.class);
        dashboard.putExtra("new","new");
        dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

    /**
     * Also reached when a type 1 reply cannot be parsed. The dialog cannot be cancelled; its
     * positive button repeats the type 1 request from onCreate, and its negative button closes the
     * activity.
     */
    @Override
    public void onTimeOut() {
        new AlertDialog.Builder(this).setMessage("Maaf, waktu tunggu telah habis. Apakah kamu ingin mencoba ulang lagi?").setPositiveButton("Coba Lagi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HashMap<String, String> detailReg = new HashMap<>();
                detailReg.put("url", getString(R.string.helpclient) + "akun/getDataVerif.php");
                detailReg.put("r",getString(R.string.width_sign_title));
                detailReg.put("id_user",GueUtils.id_user(VerifyActivity.this));
                new OkhttpRequester(VerifyActivity.this,detailReg,1,VerifyActivity.this);
                GueUtils.showSimpleProgressDialog(VerifyActivity.this,"Silahkan tunggu","Mendapatkan data pendaftaran",false);
            }
        }).setCancelable(false).setNegativeButton("Keluar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

}
