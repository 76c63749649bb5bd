package co.obrovo.FRAGMENT_UTAMA;

/**
 * The Jelajah (explore) tab, a page like Home's.
 */
public class JelajahFragmentNew extends HomeFragmentNew {
}
