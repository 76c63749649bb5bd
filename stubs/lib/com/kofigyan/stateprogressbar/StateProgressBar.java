/*
 * Stand-in for the StateProgressBar library (com.kofigyan.stateprogressbar), which no registry here serves: only the
 * members the app calls. A row of numbered state circles with their descriptions under them; the states up to the
 * current one (or all, once completed) are drawn in the foreground colour.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String[] descriptions = new String[0];
    private int currentState = 1;
    private boolean allCompleted;
    private int foregroundColor = Color.parseColor("#1E88E5");
    private int descriptionColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The view's own XML attributes, such as the state count and colours, are not read here,
     * unlike the library, which takes them from its layout attributes.
     */
    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions;
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber state) {
        currentState = state.getValue();
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentState;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setCurrentStateDescriptionColor(int color) {
        descriptionColor = color;
        invalidate();
    }

    public void setAllStatesCompleted(boolean completed) {
        allCompleted = completed;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (paint.getTextSize() * 5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle count follows the number of descriptions here, with at least one; the library
        // takes it from its maximum state number setting.
        int count = Math.max(descriptions.length, 1);
        float step = getWidth() / (float) count;
        float radius = paint.getTextSize();
        for (int i = 0; i < count; i++) {
            float x = step * i + step / 2;
            boolean done = allCompleted || i < currentState;
            paint.setColor(done ? foregroundColor : Color.LTGRAY);
            canvas.drawCircle(x, radius * 1.5f, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(i + 1), x, radius * 1.9f, paint);
            if (i < descriptions.length) {
                paint.setColor(i == currentState - 1 ? descriptionColor : Color.GRAY);
                canvas.drawText(descriptions[i], x, radius * 4, paint);
            }
        }
    }
}
