/*
 * Tracks a one-finger drag and turns it into trail callbacks and an unlock decision. Each touch
 * goes into a VelocityTracker and is passed in screen coordinates to the SetPoint receiver.
 * Meanwhile the view keeps its own start and current points in view coordinates. On release,
 * handleUp measures the straight-line drag and, past the threshold, posts onUnlockedHit after a
 * delay; otherwise it reports touch-up. When touch exploration is on, hover events are replayed
 * through the same touch path.
 */
package com.melrolia.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class TailView extends View {
    private static final String TAG = "TailView";

    /**
     * Receives the gesture in raw screen coordinates: one down, any number of moves carrying the
     * current speed, then one up for both release and cancel.
     */
    public interface SetPoint {
        public void setDownPoint(float x, float y);

        public void setMovePoint(float x, float y, float velocity);

        public void setUpPoint();
    }

    /**
     * Must be set through setTailViewFunction before touches arrive, because down, move, up and
     * cancel call it without a null check.
     */
    private SetPoint mSetPoint;

    /**
     * Exists only while attached to a window, so computeVelocity returns -1 for events that arrive
     * while detached.
     */
    private VelocityTracker mVelocity;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so an up without a matching down never
     * reaches handleUp.
     */
    private boolean mFingerDown = false;
    private float mCurrentMotionX = 0;
    private float mCurrentMotionY = 0;
    /**
     * Start point of the distance measured in handleUp; it moves to the active pointer's position
     * whenever a pointer goes down or up.
     */
    private float mBeginMotionX = 0;
    private float mBeginMotionY = 0;
    /**
     * Fallback value only; the constructor replaces it with the dimension resource.
     */
    private float mUnlockDistance = 150;

    private boolean mTouchEnable = true;
    private KeyguardSelectorView.SelectViewTouchEventStateCallback mEventStateCallback = null;
    private NewEffectView.TriggerListener mTriggerListener;

    public TailView(Context context) {
        this(context, null);
    }

    public TailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // getDimension returns pixels already scaled for the display, so the threshold compares
        // directly with event coordinates.
        mUnlockDistance = mContext.getResources().getDimension(R.dimen.lockscreen_unlock_distance);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops a second attach from dropping a tracker that is still live; detach
        // recycles it and sets it to null so the next attach obtains a fresh one.
        if (null == mVelocity) {
            mVelocity = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != mVelocity) {
            mVelocity.recycle();
            mVelocity = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Needed before any touch event, since the touch handlers call the receiver directly.
     */
    public void setTailViewFunction(SetPoint set) {
        mSetPoint = set;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // With touch exploration active, a finger produces hover events. Mapping enter, move and
        // exit to down, move and up lets that finger drive the same unlock gesture.
        if (AccessibilityManager.getInstance(mContext).isTouchExplorationEnabled()) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    event.setAction(MotionEvent.ACTION_MOVE);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    event.setAction(MotionEvent.ACTION_UP);
                    break;
            }
            onTouchEvent(event);
            // Restores the original hover action, so super.onHoverEvent and later handlers see the
            // event unchanged.
            event.setAction(action);
        }
        super.onHoverEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are still consumed and return true, but no tracking, callbacks
        // or state changes happen.
        if (!mTouchEnable) {
            return true;
        }
        final int action = event.getAction();
        mCurrentMotionX = event.getX();
        mCurrentMotionY = event.getY();

        // Every event, down included, goes into the tracker so the speed reported on move reflects
        // the whole drag.
        if (null != mVelocity) {
            mVelocity.addMovement(event);
        }
        if (mTriggerListener != null) {
            mTriggerListener.onUserActivity();
        }

        // Once a pointer is being followed, the current point comes from that pointer rather than
        // from index 0. If its id is not in this event, index 0 is used instead.
        if (mActivePointerId != INVALID_POINTER) {
            int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
            if (pointerIndex == -1) {
                pointerIndex = 0;
            }
            mCurrentMotionX = MotionEventCompat.getX(event, pointerIndex);
            mCurrentMotionY = MotionEventCompat.getY(event, pointerIndex);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The first finger becomes the pointer whose position later distance checks use.
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                mFingerDown = true;

                mSetPoint.setDownPoint(event.getRawX(), event.getRawY());

                mBeginMotionX = mCurrentMotionX;
                mBeginMotionY = mCurrentMotionY;
                if (mEventStateCallback != null) {
                    mEventStateCallback.onTouchDown(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Speed comes from the tracker, which has just received this event, so it includes
                // the latest movement.
                mSetPoint.setMovePoint(event.getRawX(), event.getRawY(), computeVelocity(mVelocity));
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger restarts the distance from the active pointer's current spot, so
                // a multi-finger gesture cannot sum up travel from before the extra finger landed.
                mBeginMotionX = mCurrentMotionX;
                mBeginMotionY = mCurrentMotionY;
                break;

            case MotionEvent.ACTION_UP:
                // Cleanup and setUpPoint run on every up, but the unlock check runs only for a
                // gesture that began with a down.
                if (mFingerDown) {
                    handleUp();
                }
                mSetPoint.setUpPoint();
                mFingerDown = false;
                mBeginMotionX = 0;
                mBeginMotionY = 0;
                break;
            // A cancel never unlocks; it only clears the trail and reports touch-up.
            case MotionEvent.ACTION_CANCEL:
                mSetPoint.setUpPoint();
                mFingerDown = false;
                mBeginMotionX = 0;
                mBeginMotionY = 0;
                if (mEventStateCallback != null) {
                    mEventStateCallback.onTouchUp();
                }
                break;

            case MotionEventCompat.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                // Index 0 stands in when the id cannot be found. The id is read back from that
                // index, so mActivePointerId always names a pointer present in this event.
                int newPointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                if (newPointerIndex == -1) {
                    newPointerIndex = 0;
                }
                mActivePointerId = event.getPointerId(newPointerIndex);
                mCurrentMotionX = MotionEventCompat.getX(event, newPointerIndex);
                mCurrentMotionY = MotionEventCompat.getY(event, newPointerIndex);
                // The start point is reset to the new active pointer, so the distance is measured
                // again from where that finger is now.
                mBeginMotionX = mCurrentMotionX;
                mBeginMotionY = mCurrentMotionY;
                break;
            }
        }
        return true;
    }

    private static final int INVALID_POINTER = -1;

    private int mActivePointerId = INVALID_POINTER;

    /**
     * Measures Euclidean distance from the start point to the last point. For example, going from
     * (100, 200) to (190, 320) gives hypot(90, 120) = 150, which unlocks when the threshold is
     * 150.
     */
    private void handleUp() {
        final float distance = (float) Math.hypot(mCurrentMotionX - mBeginMotionX, mCurrentMotionY
                - mBeginMotionY);

        if (distance >= this.mUnlockDistance) {
            // Unlock is reported 350 ms after release. In this branch onTouchUp is not called; the
            // listener is checked again when the runnable runs.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mTriggerListener != null) {
                        mTriggerListener.onUnlockedHit();
                    }
                }
            }, 350);
        } else {
            // A drag that falls short only reports touch-up to the state callback.
            if (mEventStateCallback != null) {
                mEventStateCallback.onTouchUp();
            }
        }
    }

    public void setEventStateCallback(KeyguardSelectorView.SelectViewTouchEventStateCallback callback) {
        mEventStateCallback = callback;
    }

    /**
     * Disabling stops all processing in onTouchEvent, and hover replay stops as well because it
     * goes through onTouchEvent.
     */
    public void setTouchEventEnable(boolean enable) {
        mTouchEnable = enable;
    }

    public void setTriggerListener(NewEffectView.TriggerListener triggerListener) {
        mTriggerListener = triggerListener;
    }

    /**
     * Returns the speed as the length of the velocity vector, or -1 when no tracker exists.
     */
    public float computeVelocity(VelocityTracker velocity) {
        float speed = -1;
        if (null != velocity) {
            // Units of 100 give pixels per 100 ms, and the 100f limit caps each axis component.
            // For example, x = 30 and y = 40 give hypot = 50.
            velocity.computeCurrentVelocity(100, 100f);

            speed = (float) Math.hypot(velocity.getXVelocity(), velocity.getYVelocity());
        }
        return speed;
    }

}
