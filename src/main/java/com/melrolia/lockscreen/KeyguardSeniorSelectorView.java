/*
 * Lockscreen security view that unlocks on a drag gesture. Touch events feed a VelocityTracker and
 * a DrawTailView, which receives the raw down, move and up points. On release, if the
 * straight-line distance from the start point reaches mUnlockDistance, the view asks the security
 * callback to dismiss after 350 ms. mInfoCallback is registered with KeyguardUpdateMonitor on
 * attach or resume and removed on pause or detach. mCallback is set by setKeyguardCallback and
 * cleared on detach, so touch handling, visibility changes and the delayed dismissal all check it
 * for null.
 */
package com.melrolia.lockscreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitorCallback;
import com.android.internal.policy.impl.keyguard.MediatekGlowPadView;
import com.android.internal.telephony.IccCardConstants;
import com.android.internal.widget.LockPatternUtils;

public class KeyguardSeniorSelectorView extends LinearLayout implements KeyguardSecurityView {
    private static final boolean DEBUG = KeyguardHostView.DEBUG;
    private static final String TAG = "SecuritySelectorView";
    private static final String ASSIST_ICON_METADATA_NAME =
        "com.android.systemui.action_assist_icon";
    private static final String INCOMING_INDICATOR_ON_LOCKSCREEN = "incoming_indicator_on_lockscreen";

    private KeyguardSecurityCallback mCallback;
    private MediatekGlowPadView mGlowPadView;
    private ObjectAnimator mAnim;
    private View mFadeView;
    private boolean mIsBouncing;
    private boolean mCameraDisabled;
    private boolean mSearchDisabled;
    private SecurityMessageDisplay mSecurityMessageDisplay;
    private Drawable mBouncerFrame;

    /**
     * Obtained in onAttachedToWindow, then recycled and set to null in onDetachedFromWindow. It is
     * therefore null outside attachment, and each use checks for that.
     */
    private VelocityTracker mVelocity;
    /**
     * Current and start positions in view coordinates. handleUp measures the drag as the distance
     * between the two pairs.
     */
    private float mCurrentMotionX = 0;
    private float mCurrentMotionY = 0;
    private float mBeginMotionX = 0;
    private float mBeginMotionY = 0;
    /**
     * The 150 pixel default is replaced in the constructor by the lockscreen_unlock_distance
     * dimension resource.
     */
    private float mUnlockDistance = 150;
    private static final int INVALID_POINTER = -1;
    /**
     * Id of the pointer whose coordinates are tracked. It stays INVALID_POINTER until the first
     * ACTION_DOWN.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel. handleUp runs only while it is set, so a
     * cancelled gesture never unlocks.
     */
    private boolean mFingerDown = false;

    private DrawTailView mDrawTailView;
    private TextView mSlideMessage;
    private Intent mUnlockIntent;

    KeyguardUpdateMonitorCallback mInfoCallback = new KeyguardUpdateMonitorCallback() {

        @Override
        public void onDevicePolicyManagerStateChanged() {
            updateTargets();
        }

        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            updateTargets();
        }
    };

    /**
     * A default built from the context, replaced by setLockPatternUtils. isSecure reads it.
     */
    private LockPatternUtils mLockPatternUtils = new LockPatternUtils(getContext());


    public KeyguardSeniorSelectorView(Context context) {
        this(context, null);
    }

    /**
     * Inflating into this view creates the children before the lookup below. mDrawTailView is used
     * without a null check on down and move, so the layout must contain senior_draw_tail_view.
     */
    public KeyguardSeniorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.keyguard_senior_selector_view, this, true);
        mUnlockDistance = mContext.getResources().getDimension (R.dimen.lockscreen_unlock_distance);
        mDrawTailView = (DrawTailView) findViewById (R.id.senior_draw_tail_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSlideMessage = (TextView) findViewById(R.id.keyguard_slide_message);

        updateTargets();
        mSecurityMessageDisplay = new KeyguardMessageArea.Helper (this);
        KeyguardUpdateMonitor.getInstance (getContext()).dmIsLocked();
    }

    public boolean isTargetPresent(int resId) {
        return true;
    }

    @Override
    public void showUsabilityHint() {
    }

    private void updateTargets() {
    }

    public void updateResources() {
    }

    /**
     * Cancelling the previous animator leaves at most one alpha animation held in mAnim. The new
     * one animates from the view's current alpha to the given value.
     */
    void doTransition(View view, float to) {
        if (mAnim != null) {
            mAnim.cancel();
        }
        mAnim = ObjectAnimator.ofFloat(view, "alpha", to);
        mAnim.start();
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        mCallback = callback;
        // The callback is told right away that the keyguard layer is visible. A null callback here
        // would throw.
        mCallback.updateKeyguardLayerVisibility(true);
    }

    @Override
    public void setLockPatternUtils(LockPatternUtils utils) {
        mLockPatternUtils = utils;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean needsInput() {
        return false;
    }

    @Override
    public void onPause() {
        // Paired with onResume. Attach and detach also register and remove this same callback.
        KeyguardUpdateMonitor.getInstance (getContext()).removeCallback (mInfoCallback);
    }

    @Override
    public void onResume(int reason) {
        KeyguardUpdateMonitor.getInstance (getContext()).registerCallback (mInfoCallback);
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    @Override
    public void showBouncer(int duration) {
        // Records the bouncing state, then hands the fade and frame work to
        // KeyguardSecurityViewHelper.
        mIsBouncing = true;
        KeyguardSecurityViewHelper.
                showBouncer(mSecurityMessageDisplay, mFadeView, mBouncerFrame, duration);
    }

    @Override
    public void hideBouncer(int duration) {
        mIsBouncing = false;
        KeyguardSecurityViewHelper.
                hideBouncer(mSecurityMessageDisplay, mFadeView, mBouncerFrame, duration);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // A tracker is obtained only when none is held, so attaching again reuses the existing
        // one.
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        KeyguardUpdateMonitor.getInstance (getContext()).registerCallback (mInfoCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        if (mVelocity != null) {
            mVelocity.recycle();
            mVelocity = null;
        }
        // Clearing the callback makes touch handling and any pending dismissal runnable do nothing
        // once the view leaves the window.
        mCallback = null;
        KeyguardUpdateMonitor.getInstance (getContext()).removeCallback (mInfoCallback);
    }

    public MediatekGlowPadView getGlowPadView() {
        return mGlowPadView;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (mCallback != null) {
            boolean isVisible = visibility == VISIBLE;
            mCallback.updateKeyguardLayerVisibility(isVisible);
        }
    }

    /**
     * Secure when either the current user's lock setting is secure or the SIM requires a PIN.
     */
    public boolean isSecure() {
        return mLockPatternUtils.isSecure(UserHandle.myUserId())
                || KeyguardUpdateMonitor.getInstance (mContext).isSimPinSecure();
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (AccessibilityManager.getInstance(mContext).isTouchExplorationEnabled()) {
            final int action = event.getAction();
            // Translate hover events into touch events while touch exploration is on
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
            event.setAction(action);
        }
        super.onHoverEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action may carry a pointer index in its upper bits, which is why the switch
        // below masks it.
        final int action = event.getAction();
        mCurrentMotionX = event.getX();
        mCurrentMotionY = event.getY();

        if (mVelocity != null) {
            mVelocity.addMovement(event);
        }

        if (mCallback != null) {
            // Each touch event reports user activity to the callback.
            mCallback.userActivity(0);
        }
        // For rotation, just use the first finger.
        if (mActivePointerId != INVALID_POINTER) {
            int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
            // findPointerIndex returns -1 when the tracked pointer is absent from this event.
            // Index 0 is then used instead.
            if (pointerIndex == -1) {
                pointerIndex = 0;
            }
            mCurrentMotionX = MotionEventCompat.getX(event, pointerIndex);
            mCurrentMotionY = MotionEventCompat.getY(event, pointerIndex);
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // When another finger goes down, the start point moves to the active pointer's
                // position, so the drag distance is measured anew.
                mBeginMotionX = mCurrentMotionX;
                mBeginMotionY = mCurrentMotionY;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Example: the active pointer is at index 0 and lifts. newPointerIndex becomes 1,
                // and that finger's id becomes the active id. The start point is then reset to
                // that finger's position.
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new active pointer.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
                if (pointerIndex == -1) {
                    pointerIndex = 0;
                }
                // If the lookup fell back to index 0, the active id is reassigned to whichever
                // pointer sits at index 0.
                mActivePointerId = event.getPointerId(pointerIndex);
                mCurrentMotionX = MotionEventCompat.getX(event, pointerIndex);
                mCurrentMotionY = MotionEventCompat.getY(event, pointerIndex);
                mBeginMotionX = mCurrentMotionX;
                mBeginMotionY = mCurrentMotionY;
                break;
            }
            case MotionEvent.ACTION_DOWN:
                // DrawTailView gets raw screen coordinates. The start point kept here uses view
                // coordinates.
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                mFingerDown = true;
                mDrawTailView.getSetPoint().setDownPoint(event.getRawX(), event.getRawY());
                mDrawTailView.getSetPoint().setUpPoint(); // reset UpPoint
                mBeginMotionX = mCurrentMotionX;
                mBeginMotionY = mCurrentMotionY;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the gesture without calling handleUp, so it never unlocks.
                mFingerDown = false;
                mBeginMotionX = 0;
                mBeginMotionY = 0;
                break;

            case MotionEvent.ACTION_UP:
                if (mFingerDown) {
                    handleUp();
                }
                mFingerDown = false;
                mBeginMotionX = 0;
                mBeginMotionY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // The move point carries the speed from computeVelocity. That speed is -1 while no
                // tracker is held.
                mDrawTailView.getSetPoint().setMovePoint(event.getRawX(),
                        event.getRawY(), computeVelocity(mVelocity));
           break;
        }

        // Returning true for every action keeps the rest of the gesture stream coming to this
        // view.
        return true;
    }

    /**
     * Returns -1 when there is no tracker. Otherwise it returns the speed magnitude in pixels per
     * 100 ms, with each axis capped at 100. Example: x velocity 30 and y velocity 40 give hypot
     * 50.
     */
    public float computeVelocity(VelocityTracker velocityTracker) {
        float velocityFactor = -1.0f;
        if (null != velocityTracker) {
            velocityTracker.computeCurrentVelocity(100, 100.0f); // 此方法是计算速率的，之前没有调用时，getVelocity的到的结果是0
            velocityFactor = (float) Math.hypot(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        return velocityFactor;
    }

    private void handleUp() {
        // Example with a threshold of 150: start (100, 500) and release (100, 320) give a distance
        // of 180. That passes, so dismissal is posted.
        float dragDistance = (float)Math.hypot(mCurrentMotionX - mBeginMotionX, mCurrentMotionY - mBeginMotionY);
        if (dragDistance >= mUnlockDistance) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view may be detached during the 350 ms delay, and detaching nulls
                    // mCallback. The callback is therefore checked again here.
                    if (mCallback != null) {
                        mCallback.dismiss(false);
                    }
                }
            }, 350);
        }
    }
}
