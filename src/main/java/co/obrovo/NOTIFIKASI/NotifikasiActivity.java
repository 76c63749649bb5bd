/*
 * Picks its content from the starting intent. With a "judul" extra it shows that title and the
 * "isi" text in the shared page layout. Without it, the page is titled "Notifikasi" and holds a
 * SudahDibaca fragment in halaman_isi.
 */
package co.obrovo.NOTIFIKASI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.obrovo.R;

/**
 * The notification centre, listing the notifications already read; started with "judul" and "isi" it shows that
 * one message instead.
 */
public class NotifikasiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_halaman);
        String judul = getIntent().getStringExtra("judul");
        if (judul != null) {
            ((TextView) findViewById(R.id.halaman_judul)).setText(judul);
            ((TextView) findViewById(R.id.halaman_teks)).setText(getIntent().getStringExtra("isi"));
        } else {
            ((TextView) findViewById(R.id.halaman_judul)).setText("Notifikasi");
            // Only on first creation: after recreation the fragment manager restores the fragment
            // it had, and adding another would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.halaman_isi, new SudahDibaca()).commit();
            }
        }
    }
}
