package co.obrovo.AKUN.CHAT;

import co.obrovo.HalamanSederhana;

public class SemuaChatActivity extends HalamanSederhana {
}
