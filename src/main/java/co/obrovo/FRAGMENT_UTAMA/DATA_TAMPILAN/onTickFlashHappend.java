package co.obrovo.FRAGMENT_UTAMA.DATA_TAMPILAN;

/**
 * Countdown callback: the remaining time on each tick, then the end.
 */
public interface onTickFlashHappend {

    void onTick(String remaining);

    void onFinised();
}
