/*
 * Shows the payment number passed in the "nomor_pembayaran" extra with a "#" prefix, and its
 * button opens Dashboard as the root of a new task.
 */
package co.obrovo.KONFIRMASI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.obrovo.Dashboard;
import co.obrovo.R;

public class KonfirmasiBerhasil extends AppCompatActivity {
    private TextView nomor_pembayaran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_berhasil);
        nomor_pembayaran = findViewById(R.id.konfirmasi_nomor);
        nomor_pembayaran.setText("#" + getIntent().getStringExtra("nomor_pembayaran"));
        Button homeku = findViewById(R.id.home2);
        homeku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(KonfirmasiBerhasil.this, Dashboard.class);
                // Clearing the task removes this screen and everything below it, so back from
                // Dashboard cannot return into the finished checkout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
