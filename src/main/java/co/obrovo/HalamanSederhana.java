package co.obrovo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that this code only starts: it opens on a plain page with its title (the manifest label).
 */
public class HalamanSederhana extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_halaman);
        ((TextView) findViewById(R.id.halaman_judul)).setText(getTitle());
    }
}
