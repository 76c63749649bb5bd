package co.obrovo.FRAGMENT_UTAMA;

/**
 * The Jelajah (explore) tab, a page like Home's with its own list and cache.
 */
public class JelajahFragmentNew extends HomeFragmentNew {

    public JelajahFragmentNew() {
        tipe = "jelajah";
    }
}
