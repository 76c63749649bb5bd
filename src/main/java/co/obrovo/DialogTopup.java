/*
 * Full-screen dialog that reads a top-up amount and adds a unique code when one is enabled. It
 * stores the total with a hold flag in the "settings" preferences, then opens
 * DialogKonfirmasiTopup and dismisses itself. display passes the balance and title through fields,
 * not fragment arguments. onStart stretches the window to match the parent.
 */
package co.obrovo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Asks the amount of a balance top-up, holds it as the pending top-up (with a unique code when the shop wants one)
 * and goes on to its confirmation, {@link DialogKonfirmasiTopup}.
 */
public class DialogTopup extends DialogFragment {

    public static final String TAG = "DialogTopup";
    private String saldoSekarang = "0";
    private String title = "";

    /**
     * Builds and shows a fresh dialog; the receiver itself is never shown. Because the values live
     * in fields, a dialog the system recreates starts from "0" and an empty title.
     */
    public DialogTopup display(FragmentManager fragmentManager, String saldoSekarang, String title) {
        DialogTopup dialog = new DialogTopup();
        dialog.saldoSekarang = saldoSekarang;
        dialog.title = title;
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_topup, container, false);
        ((TextView) view.findViewById(R.id.topup_title)).setText(title);
        ((TextView) view.findViewById(R.id.topup_saldo)).setText(GueUtils.getNamaSaldo(getActivity()) + " saat ini " + GueUtils.getAngkaHarga(saldoSekarang));
        final EditText jumlah = view.findViewById(R.id.jumlah_topup);
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_topup_lanjut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips every non-digit, so "Rp 50.000" becomes 50000. Integer.parseInt still
                // throws NumberFormatException for digit strings past int range.
                String angka = jumlah.getText().toString().replaceAll("[^0-9]", "");
                // Rejects empty input and zero; for example, "0" fails the check and "-" strips to
                // an empty string.
                if (TextUtils.isEmpty(angka) || Integer.parseInt(angka) <= 0) {
                    jumlah.setError("Masukkan jumlah topup");
                    jumlah.requestFocus();
                    return;
                }
                // The code comes from generateAngka(1, 999) when GueUtils.getSaldoUnik is true,
                // and is 0 otherwise. For example, 50000 with a code of 123 is stored as "50123".
                int kode_unik = GueUtils.getSaldoUnik(getActivity()) ? GueUtils.generateAngka(1, 999) : 0;
                // Saves the total including the code; setTopUpKodeUnik below stores the code on
                // its own.
                getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putString("jumlah_topup", String.valueOf(Integer.parseInt(angka) + kode_unik))
                        .putBoolean("topup_hold", true)
                        .apply();
                GueUtils.setTopUpKodeUnik(getActivity(), kode_unik);
                // Shown through the activity's fragment manager before dismiss, so it is not tied
                // to this dialog.
                new DialogKonfirmasiTopup().display(getActivity().getSupportFragmentManager(), title);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Match-parent in both directions makes the form fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
