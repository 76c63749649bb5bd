/*
 * Both touch hooks check one flag before delegating. While the flag is set they return false
 * without passing the event to ViewPager, so no drag ever starts. Clearing the flag restores
 * normal swiping.
 */
package id.costum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes while locked, so only the code changes its page.
 */
public class kostumViewPager extends ViewPager {

    /**
     * Starts false, so swiping works until it is locked.
     */
    private boolean swipeLocked;

    public kostumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }
}
