/*
 * Works out the milliseconds left until a payment deadline once, in the constructor, and can then
 * run a one-second countdown over them. initCounter tells the caller whether starting one is
 * worthwhile. setCounter runs it and reports each tick as hours:minutes:seconds to an
 * onTickFlashHappend listener, and releaseCountDown stops it.
 */
package co.obrovo.KONFIRMASI;

import android.os.CountDownTimer;

import co.obrovo.FRAGMENT_UTAMA.DATA_TAMPILAN.onTickFlashHappend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Countdown to a payment deadline: the order's date plus jamBatal hours, measured from the server's "now".
 */
public class CounterClass {

    private long sisa;
    private CountDownTimer countDownTimer;

    public CounterClass(int jamBatal, String tanggalTransaksi, String tanggalServerSekarang) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            // Example: jamBatal 2 adds 7,200,000 ms. A server time 30 minutes after the order then
            // leaves 7,200,000 − 1,800,000 = 5,400,000 ms.
            long batas = format.parse(tanggalTransaksi).getTime() + jamBatal * 3600000L;
            sisa = batas - format.parse(tanggalServerSekarang).getTime();
        } catch (ParseException | NullPointerException e) {
            // An unparsable or null date counts as already expired.
            sisa = 0;
        }
    }

    /**
     * @return 1 when the deadline is still ahead, 0 when it has passed
     */
    public int initCounter() {
        return sisa > 0 ? 1 : 0;
    }

    public void setCounter(final onTickFlashHappend listener) {
        // Cancelling first keeps two timers from ticking into listeners at once when this is
        // called again.
        releaseCountDown();
        countDownTimer = new CountDownTimer(sisa, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long detik = millisUntilFinished / 1000;
                // 5,400,000 ms gives 5400 s and "01:30:00". Hours do not wrap, so 30 hours shows
                // "30:00:00".
                listener.onTick(String.format(Locale.US, "%02d:%02d:%02d", detik / 3600, detik / 60 % 60, detik % 60));
            }

            @Override
            public void onFinish() {
                listener.onFinised();
            }
        }.start();
    }

    public void releaseCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
