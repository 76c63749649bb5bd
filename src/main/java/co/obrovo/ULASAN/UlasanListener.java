/*
 * A one-method callback; TestimoniActivity implements it to reload its list.
 */
package co.obrovo.ULASAN;

public interface UlasanListener {
    void onUlasanCreated();
}
