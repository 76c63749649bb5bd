package co.obrovo.AKUN.CHAT;

import android.content.Intent;
import android.os.Bundle;

import co.obrovo.HalamanSederhana;

/**
 * The user's chats. Started from an admin push ("admin"), it opens the admin chat as ChatActivity's own push
 * handler does.
 */
public class SemuaChatActivity extends HalamanSederhana {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("admin".equals(getIntent().getStringExtra("admin"))) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("id_barang", "admin");
            intent.putExtra("nama_barang", "Chat ke Admin");
            startActivity(intent);
            finish();
        }
    }
}
