package com.melrolia.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the trail of a drag. Points come in raw screen coordinates and are drawn relative to
 * where this view stands on the screen; a faster move draws a wider line.
 */
public class DrawTailView extends View {
    private final ArrayList<float[]> mPoints = new ArrayList<float[]>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mLocation = new int[2];

    private final TailView.SetPoint mSetPoint = new TailView.SetPoint() {
        @Override
        public void setDownPoint(float x, float y) {
            mPoints.clear();
            mPoints.add(new float[] {x, y, 0});
            invalidate();
        }

        @Override
        public void setMovePoint(float x, float y, float velocity) {
            mPoints.add(new float[] {x, y, Math.max(velocity, 0)});
            invalidate();
        }

        @Override
        public void setUpPoint() {
            mPoints.clear();
            invalidate();
        }
    };

    public DrawTailView(Context context) {
        this(context, null);
    }

    public DrawTailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public TailView.SetPoint getSetPoint() {
        return mSetPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getLocationOnScreen(mLocation);
        for (int i = 1; i < mPoints.size(); i++) {
            float[] from = mPoints.get(i - 1);
            float[] to = mPoints.get(i);
            mPaint.setStrokeWidth(4 + to[2] / 10);
            canvas.drawLine(from[0] - mLocation[0], from[1] - mLocation[1],
                    to[0] - mLocation[0], to[1] - mLocation[1], mPaint);
        }
    }
}
