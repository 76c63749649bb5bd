/*
 * Promo screen; it adds no behaviour to the HalamanSederhana it extends.
 */
package co.obrovo.AKUN;

import co.obrovo.HalamanSederhana;

public class PromoActivity extends HalamanSederhana {
}
