/*
 * Screen that shows the plain titled page of HalamanSederhana.
 */
package co.obrovo.KONFIRMASI;

import co.obrovo.HalamanSederhana;

public class KonfirmasiTranskasiSingle extends HalamanSederhana {
}
