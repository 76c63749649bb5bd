/*
 * Screen that shows the plain titled page of HalamanSederhana.
 */
package co.obrovo.FRAGMENT_UTAMA.SALDO;

import co.obrovo.HalamanSederhana;

public class SaldoHistoryActivity extends HalamanSederhana {
}
