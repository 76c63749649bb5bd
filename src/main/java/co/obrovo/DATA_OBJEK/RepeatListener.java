/*
 * Turns a held touch into repeated clicks. ACTION_DOWN clicks at once and schedules the repeat
 * runnable, which reposts itself before each click until ACTION_UP or ACTION_CANCEL removes it.
 * The touched view is kept so that every repeat clicks the same view.
 */
package co.obrovo.DATA_OBJEK;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on touch down, then again after initialDelay and every repeatDelay until the touch ends.
 */
public class RepeatListener implements View.OnTouchListener {

    /**
     * Uses the main looper, so repeats run on the UI thread just like the first click.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelay;
    private final int repeatDelay;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Reposting before the click keeps a steady pace. For example, initialDelay 400 and
            // repeatDelay 100 give clicks at 0, 400, 500 and 600 ms.
            handler.postDelayed(this, repeatDelay);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialDelay, int repeatDelay, View.OnClickListener clickListener) {
        this.initialDelay = initialDelay;
        this.repeatDelay = repeatDelay;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeat so that a new down never runs two chains at once.
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, initialDelay);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;
    }
}
