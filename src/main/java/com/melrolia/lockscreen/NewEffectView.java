package com.melrolia.lockscreen;

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrolia.lockscreen.util.LiveCounter;
import com.melrolia.lockscreen.util.Utilities;

import java.util.ArrayList;

public class NewEffectView extends RelativeLayout {

    private static final String TAG = "NewEffectView";

    private final boolean DEBUG = KeyguardHostView.DEBUG;
    private boolean mAttached = false;


    private TriggerListener mTriggerListener;
    private ImageView mLighting;
    private float mLightXOffset = 0;
    private float mLightYOffset = 0;

    private LiveCounter mLiveCounter;


    private ImageView mShortCut1;
    private ImageView mShortCut2;
    private ImageView mShortCut3;
    private ImageView mShortCut4;

    private Drawable mShortCut1Drawable;
    private Drawable mShortCut2Drawable;
    private Drawable mShortCut3Drawable;
    private Drawable mShortCut4Drawable;

    private int mCallNum = 0;
    private int mMsgNum = 0;
    private int mEmailNum = 0;
    private int mCalendarNum = 0;
    private boolean mIndicatorActive;
    private PackageManager mPackageManager;
    private ContentResolver mResolver;
    private MissCallObserver mCallObserver = null;
    private EmailObserver mEmailObserver = null;
    private MmsObserver mMmsObserver = null;
    private CalendarObserver mCalendarObserver = null;

    /**
     * INIT applies before any gesture hits a shortcut and NORMAL after one ends. ATTEMPT means the
     * finger is within the unlock radius, and SHORTCUTn means it has been dragged beyond it.
     */
    enum UnlockStatus {
        INIT,
        NORMAL,
        ATTEMPT,
        SHORTCUT1,
        SHORTCUT2,
        SHORTCUT3,
        SHORTCUT4,
        UNLOCKED
    }
    /**
     * The shortcut the current gesture started on. Invalid means no gesture is being tracked.
     */
    enum Focus {
        Invalid,
        ShortCut1,
        ShortCut2,
        ShortCut3,
        ShortCut4
    }

    private UnlockStatus mCurrentStatus = UnlockStatus.INIT;

    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private Focus mFocus = Focus.Invalid;

    private boolean mTouchEnable = true;
    private KeyguardSelectorView.SelectViewTouchEventStateCallback mEventStateCallback = null;


    private ArrayList<AsyncTask> mTaskLists = new ArrayList<AsyncTask>();

    public NewEffectView(Context context) {
        this(context, null);
    }

    public NewEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mResolver = context.getContentResolver();
        mPackageManager = context.getPackageManager();
        // This Handler, like mHandler, uses the looper of the constructing thread. Observer
        // callbacks and counter updates therefore run on that thread.
        Handler handler = new Handler();
        mCallObserver = new MissCallObserver(handler);
        mEmailObserver = new EmailObserver(handler);
        mMmsObserver = new MmsObserver(handler);
        mCalendarObserver = new CalendarObserver(handler);
        mLiveCounter = new LiveCounter(context);
    }

    @Override
    protected void onFinishInflate() {

        if(DEBUG) Log.d(TAG, "onFinishInflate");

        super.onFinishInflate();


        mCurrentStatus = UnlockStatus.INIT;

        mShortCut1 = (ImageView) findViewById(R.id.short_cut_1);
        mShortCut2 = (ImageView) findViewById(R.id.short_cut_2);
        mShortCut3 = (ImageView) findViewById(R.id.short_cut_3);
        mShortCut4 = (ImageView) findViewById(R.id.short_cut_4);

        mLighting = (ImageView) findViewById(R.id.light);
        mLighting.setVisibility(View.INVISIBLE);

        int index = 0;
        while(index < 4) {
            loadItem(index++);
        }

    }


    /**
     * itemindex is expected in 0 to 3. A slot with no configured drawable is hidden. Its ImageView
     * stays in place but never gets a badge.
     */
    private void loadItem(int itemindex) {

        Drawable drawable = Utilities.getDrawableByItem(mContext, itemindex);
        if(itemindex == 0) {
            mShortCut1Drawable = drawable;
        } else if(itemindex == 1) {
            mShortCut2Drawable = drawable;
        } else if(itemindex == 2) {
            mShortCut3Drawable = drawable;
        } else if(itemindex == 3) {
            mShortCut4Drawable = drawable;
        }

        ImageView imageView = getImageViewViaIndex(itemindex);
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if(DEBUG) Log.d(TAG, "onAttachedToWindow: " + mAttached);
        super.onAttachedToWindow();
        // The mAttached guard keeps observers from being registered twice. It also makes the
        // initial count load happen once per attach.
        if(!mAttached) {
            mAttached = true;
            registerObserver();
            // Loads all counts once. After that, only observer changes trigger new queries.
            mHandler.sendEmptyMessage(INIT_DATA);
        }

    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        if(DEBUG) Log.d(TAG, "onSizeChanged w: " + w + ", h: " + h
                + ", oldw: " + oldw + ", oldh: " + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(DEBUG) Log.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Pending queries are cancelled before the badge bitmaps are recycled. Later ADD_ messages
        // are dropped by the mAttached check.
        if(mAttached) {
            mAttached = false;
            for (int i = 0; i < mTaskLists.size(); i++) {
                mTaskLists.get(i).cancel(true);
            }
            mTaskLists.clear();
            unregisterObserver();
            releaseBitmap();
        }
    }

    /**
     * Recycles only the badge copies made in setCounterBitmap, each slot getting back the drawable
     * loaded in loadItem first, so a view attached again draws no recycled bitmap.
     */
    private void releaseBitmap() {
        if (mBitmap1 != null) {
            mShortCut1.setImageDrawable(mShortCut1Drawable);
            mBitmap1.recycle();
            mBitmap1 = null;
        }
        if (mBitmap2 != null) {
            mShortCut2.setImageDrawable(mShortCut2Drawable);
            mBitmap2.recycle();
            mBitmap2 = null;
        }
        if (mBitmap3 != null) {
            mShortCut3.setImageDrawable(mShortCut3Drawable);
            mBitmap3.recycle();
            mBitmap3 = null;
        }
        if (mBitmap4 != null) {
            mShortCut4.setImageDrawable(mShortCut4Drawable);
            mBitmap4.recycle();
            mBitmap4 = null;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if(AccessibilityManager.getInstance(mContext).isTouchExplorationEnabled()) {
            final int action = event.getAction();
            if(DEBUG) Log.d(TAG, "onHoverEvent, action: " + action);
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    // ENTER also goes through interception so focus and status are set the way a
                    // real ACTION_DOWN sets them.
                    onInterceptTouchEvent(event);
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean intercept = true;
        if(mTouchEnable && !isUnlocking()) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    mFocus = focusShortCut(x, y);

                    if (mTriggerListener != null) {
                        mTriggerListener.onUserActivity();
                    }

                    if (mFocus == Focus.Invalid) {
                        // The down missed every shortcut. Status INIT lets children receive the
                        // gesture.
                        mCurrentStatus = UnlockStatus.INIT;
                        break;
                    }

                    // ATTEMPT keeps interception on, so the rest of the gesture goes to
                    // onTouchEvent.
                    mCurrentStatus = UnlockStatus.ATTEMPT;
                    mLighting.setVisibility(View.VISIBLE);

                    Drawable drawable = null;
                    if (mFocus == Focus.ShortCut1) {
                        drawable = mShortCut1.getDrawable();
                    } else if (mFocus == Focus.ShortCut2) {
                        drawable = mShortCut2.getDrawable();
                    } else if (mFocus == Focus.ShortCut3) {
                        drawable = mShortCut3.getDrawable();
                    } else if (mFocus == Focus.ShortCut4) {
                        drawable = mShortCut4.getDrawable();
                    }

                    mLighting.setImageDrawable(drawable);
                    // The offsets centre the light image under the finger. The same offsets are
                    // reused on every move.
                    mLightXOffset = mLighting.getWidth() / 2;
                    mLightYOffset = mLighting.getHeight() / 2;
                    mLighting.setX(x - mLightXOffset);
                    mLighting.setY(y - mLightYOffset);

                    // Posted, not run inline, so the fade starts after this event has been
                    // dispatched.
                    post(mDisappearRunnable);
                    if (mTriggerListener != null) {
                        // Notify TriggerListener that we're working on displaying shortcut message
                        mIndicatorActive = true;
                        mTriggerListener.onShowShortcutMessage(true);
                    }
                    break;
                 default:
                    break;
            }

            if(mCurrentStatus == UnlockStatus.NORMAL || mCurrentStatus == UnlockStatus.INIT)
                intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        if(mFocus == Focus.Invalid) {
            consume = false;
        } else if (!mTouchEnable) {
            consume = false;
        } else {
                float x = event.getX();
                float y = event.getY();
                final int action = event.getAction();
                // Once a pointer id is tracked, coordinates come from that pointer, so a second
                // finger does not move the light.
                if (mActivePointerId != INVALID_POINTER) {
                    // If we still have a valid pointer index, use it, otherwise use the first.
                    int index = MotionEventCompat.findPointerIndex(event, mActivePointerId);

                    // A pointer might have left already.
                    if (index == -1) {
                        index = 0;
                    }

                    x = MotionEventCompat.getX(event, index);
                    y = MotionEventCompat.getY(event, index);
                }

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        //reset state.
                        mLighting.setAlpha(1.0f);

                        mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                        if (mEventStateCallback != null) {
                            mEventStateCallback.onTouchDown(2);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        handleMove(x, y);
                        mLighting.setX(x - mLightXOffset);
                        mLighting.setY(y - mLightYOffset);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture starts no shortcut: it ends as a release within the
                        // radius does, fading the icons back in and restoring the message.
                        mFocus = Focus.Invalid;
                        mCurrentStatus = UnlockStatus.NORMAL;
                        //reset state.
                        mLighting.setAlpha(1.0f);
                        mLighting.setVisibility(View.INVISIBLE);

                        handleUp();
                        break;

                    case MotionEvent.ACTION_UP:
                        //reset state.
                        mLighting.setAlpha(1.0f);
                        mLighting.setVisibility(View.INVISIBLE);

                        handleUp();
                        break;

                    // ACTION_POINTER_UP always leaves at least one other pointer, so index 1 or 0
                    // is valid here.
                    case MotionEventCompat.ACTION_POINTER_UP:
                        //Last pointer up, should be process in up event.
                        final int pointerIndex = MotionEventCompat.getActionIndex(event);
                        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                        if (pointerId == mActivePointerId) {
                            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                        }
                        break;
                }
                consume = true;
        }

        return consume;

    }

    /**
     * Only ATTEMPT and SHORTCUTn states are updated. Moving back within the radius returns status
     * to ATTEMPT, so releasing near the icon does not fire.
     */
    private void handleMove(float x, float y) {

        if(mFocus == Focus.Invalid) {
            return ;
        }

        if(mCurrentStatus == UnlockStatus.INIT) {
            return ;
        } else if(mCurrentStatus  == UnlockStatus.NORMAL) {
            return ;
        } else if(mCurrentStatus  == UnlockStatus.UNLOCKED) {
            return ;
        }



        final int yy = (int)y;
        float dx = 0.0f;
        float dy = 0.0f;
        float unlockRadius = 0;
        float distance = 0.0f;
        float iconX = 0;
        float iconY = 0;
        ImageView imageview = null;
        Drawable drawable = null;
        if(mFocus == Focus.ShortCut1) {
            drawable = mShortCut1.getDrawable();
            imageview = mShortCut1;
        } else if(mFocus == Focus.ShortCut2) {
            drawable = mShortCut2.getDrawable();
            imageview = mShortCut2;
        } else if(mFocus == Focus.ShortCut3) {
            drawable = mShortCut3.getDrawable();
            imageview = mShortCut3;
        } else if(mFocus == Focus.ShortCut4) {
            drawable = mShortCut4.getDrawable();
            imageview = mShortCut4;
        }

        if(DEBUG) Log.d(TAG, "handleMove x = " + x + " y = " + y);

        iconX = imageview.getX() + imageview.getMeasuredWidth() / 2;
        iconY = imageview.getY() + imageview.getMeasuredHeight() / 2;

        // The finger must travel more than one icon width plus 5 px vertically. For example, a 100
        // px icon needs over 105 px.
        unlockRadius = imageview.getMeasuredWidth() + 5;

        // only the vertical distance from the icon counts
        dx = 0;
        dy =  yy - iconY;

        distance = (float)Math.hypot(dx, dy);

        if(DEBUG) Log.d(TAG, "handleMove distance = " + distance + " unlockRadius = " + unlockRadius);

        setLightingViewAlpha(iconY, y);

        if(distance < unlockRadius) {
            mCurrentStatus = UnlockStatus.ATTEMPT;
        } else {
            if(mFocus == Focus.ShortCut1) {
                mCurrentStatus = UnlockStatus.SHORTCUT1;
            } else if(mFocus == Focus.ShortCut2) {
                mCurrentStatus = UnlockStatus.SHORTCUT2;
            } else if(mFocus == Focus.ShortCut3) {
                mCurrentStatus = UnlockStatus.SHORTCUT3;
            } else if(mFocus == Focus.ShortCut4) {
                mCurrentStatus = UnlockStatus.SHORTCUT4;
            }
        }
    }

    /**
     * Alpha falls linearly from 1 to 0 as the finger rises over four fifths of
     * keyguard_security_height. For example, with a height of 500 the fade spans 400 px, so 200 px
     * up gives alpha 0.5.
     */
    private void setLightingViewAlpha(float iconY, float y) {
        float keyguardScreenHeight = mContext.getResources().getDimension(R.dimen.keyguard_security_height);
        if((iconY - y)  > keyguardScreenHeight*4/5) {
            mLighting.setAlpha(0.0f);
        } else if((iconY - y)  <= keyguardScreenHeight*4/5) {
            mLighting.setAlpha(1.0f - (iconY - y)/(keyguardScreenHeight*4/5));
        }

    }

    /**
     * The action is decided only by the status left by the last move. Shortcut cases leave status
     * at SHORTCUTn, so isUnlocking() stays true and later gestures are not processed.
     */
    private void handleUp() {

        switch(mCurrentStatus) {
            case SHORTCUT1:
                if (mTriggerListener != null) {
                    // Ends the fade-out, so the icons sit at alpha 0, and cancels any fade-in
                    // before the listener acts.
                    stopAnimation();
                    int numberOfShortCut = getNumberOfShortCut(0);
                    mTriggerListener.onShortCut1Hit(numberOfShortCut);
                }
                break;
            case SHORTCUT2:
                if (mTriggerListener != null) {
                    stopAnimation();
                    int numberOfShortCut = getNumberOfShortCut(1);
                    mTriggerListener.onShortCut2Hit(numberOfShortCut);
                }
                break;
            case SHORTCUT3:
                if (mTriggerListener != null) {
                    stopAnimation();
                    int numberOfShortCut = getNumberOfShortCut(2);
                    mTriggerListener.onShortCut3Hit(numberOfShortCut);
                }
                break;
            case SHORTCUT4:
                if (mTriggerListener != null) {
                    stopAnimation();
                    int numberOfShortCut = getNumberOfShortCut(3);
                    mTriggerListener.onShortCut4Hit(numberOfShortCut);
                }
                break;
            default:
                if (DEBUG) Log.d(TAG, "handleUp default");
                if (mEventStateCallback != null) {
                    mEventStateCallback.onTouchUp();
                }
                mFocus = Focus.Invalid;
                mCurrentStatus = UnlockStatus.NORMAL;
                // The icons are faded back in only if a down actually hid them and the message was
                // shown.
                if (mIndicatorActive) {
                    post(mAppearRunnable);
                }
                if (mTriggerListener != null) {
                    // Notify TriggerListener that we're done displaying shortcut message
                    mIndicatorActive = false;
                    mTriggerListener.onShowShortcutMessage(false);
                }
                    break;
        }
    }

    /**
     * Returns the live count for the counter type assigned to shortcut slot index (0 to 3). Other
     * types get 0.
     */
    private int getNumberOfShortCut(int index) {
        int number = 0;
        Utilities.CounterType counterType = Utilities.getTypeOfShortCutIndex(mContext, index);
        if (counterType == Utilities.CounterType.Call_Type) {
            number = mCallNum;
        } else if (counterType == Utilities.CounterType.Email_Type) {
            number = mEmailNum;

        } else if (counterType == Utilities.CounterType.Calendar_Type) {
            number = mCalendarNum;

        } else if (counterType == Utilities.CounterType.Mms_Type) {
            number = mMsgNum;

        }
        return number;
    }

    public void setTriggerListener(TriggerListener listener) {
        mTriggerListener = listener;
    }
    /**
     * Fades all four icons, including the one being dragged, from 1 to 0 over
     * ANIMATION_DURATION_TIME (100 ms). The light image shows the dragged icon instead. A running
     * fade-out is cancelled first so two sets never animate the same views.
     */
    private Runnable mDisappearRunnable = new Runnable() {
        @Override
        public void run() {
                if (mDisappearAnimatorSet != null && mDisappearAnimatorSet.isRunning()) {
                    mDisappearAnimatorSet.cancel();
                }
            ValueAnimator shortcut1Animator = createAnimator(mShortCut1, "alpha", 1, 0, ANIMATION_DURATION_TIME);
            ValueAnimator shortcut2Animator = createAnimator(mShortCut2, "alpha", 1f, 0, ANIMATION_DURATION_TIME);
            ValueAnimator shortcut3Animator = createAnimator(mShortCut3, "alpha", 1f, 0, ANIMATION_DURATION_TIME);
            ValueAnimator shortcut4Animator = createAnimator(mShortCut4, "alpha", 1f, 0, ANIMATION_DURATION_TIME);
            mDisappearAnimatorSet = new AnimatorSet();
            mDisappearAnimatorSet.play(shortcut1Animator).with(shortcut2Animator)
                    .with(shortcut3Animator).with(shortcut4Animator);
            mDisappearAnimatorSet.start();

        }
    };

    /**
     * The accelerating interpolator makes the change start slowly and finish quickly.
     */
    private ValueAnimator createAnimator(View target, String property,
            float startValue, float endValue, int durationTime) {
        ValueAnimator valueAnimator=ObjectAnimator.ofFloat(target, property, startValue, endValue);
        valueAnimator.setDuration(durationTime);
        valueAnimator.setEvaluator(new FloatEvaluator());
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        return valueAnimator;

    }
    private AnimatorSet mAppearAnimatorSet;
    private AnimatorSet mDisappearAnimatorSet;
    /**
     * The reverse of mDisappearRunnable, fading every icon from 0 to 1 over the same duration.
     */
    private Runnable mAppearRunnable = new Runnable() {
        @Override
        public void run() {
                if (mAppearAnimatorSet!= null && mAppearAnimatorSet.isRunning()) {
                    mAppearAnimatorSet.cancel();
                }
                ValueAnimator shortcut1Animator = createAnimator(mShortCut1, "alpha", 0, 1f, ANIMATION_DURATION_TIME);
                ValueAnimator shortcut2Animator = createAnimator(mShortCut2, "alpha", 0, 1f, ANIMATION_DURATION_TIME);
                ValueAnimator shortcut3Animator = createAnimator(mShortCut3, "alpha", 0, 1f, ANIMATION_DURATION_TIME);
                ValueAnimator shortcut4Animator = createAnimator(mShortCut4, "alpha", 0, 1f, ANIMATION_DURATION_TIME);

                mAppearAnimatorSet = new AnimatorSet();
                mAppearAnimatorSet.play(shortcut1Animator).with(shortcut2Animator)
                        .with(shortcut3Animator).with(shortcut4Animator);
                mAppearAnimatorSet.start();
        }
    };

    private void stopAnimation() {
        if (mDisappearAnimatorSet != null && mDisappearAnimatorSet.isRunning()) {
            mDisappearAnimatorSet.end();
        }
        if (mAppearAnimatorSet != null && mAppearAnimatorSet.isRunning() ) {
            mAppearAnimatorSet.cancel();
        }
    }

    /**
     * Slots are tested in order, so where hit areas overlap the lower-numbered shortcut wins.
     */
    private Focus focusShortCut(float x, float y) {

        Focus focus = Focus.Invalid;

        if(isFocusIn(mShortCut1, x, y)) {
            focus = Focus.ShortCut1;
        } else if(isFocusIn(mShortCut2, x, y)) {
            focus = Focus.ShortCut2;
        } else if(isFocusIn(mShortCut3, x, y)) {
            focus = Focus.ShortCut3;
        } else if(isFocusIn(mShortCut4, x, y)) {
            focus = Focus.ShortCut4;
        }

        return focus;
    }

    private boolean isFocusIn(ImageView imageView, float px, float py) {

        float centerX = imageView.getX() + imageView.getMeasuredWidth()/2;
        float centerY = imageView.getY() + imageView.getMeasuredHeight()/2;

        float dx = px - centerX;
        float dy = py - centerY;

        float distance = (float) Math.hypot(dx, dy);
        // The hit circle is smaller than the icon. For example, a 100 px icon gives a 35 px
        // radius. A width of 30 px or less, including an unmeasured view's 0, gives no positive
        // radius, so that slot can never take focus.
        float showRadius = imageView.getMeasuredWidth() / 2 - 15;
        return distance < showRadius;

    }

    /**
     * Redraws the badge on every shortcut slot whose counter type matches the given counter index
     * (0 call, 1 msg, 2 calendar, 3 email). A null drawable in a matching slot stops the whole
     * loop, so later slots are not updated.
     */
    private void setCounterBitmap(int index) {
        for (int i = 0; i < 4; i++) {
            if (Utilities.getTypeOfShortCutIndex(mContext, i) == Utilities.getCounterTypeOfIndex(index)) {
                if (getDrawableViaIndex(i) == null) {
                    return;
                }
                // The slot drawable must be a BitmapDrawable, or this cast throws.
                Bitmap bitmap = ((BitmapDrawable) getDrawableViaIndex(i)).getBitmap();
                switch (i) {
                case 0:
                    if(mBitmap1 != null) {
                        mBitmap1.recycle();
                    }
                    // The badge is drawn into a fresh mutable copy of the original icon each time.
                    // Drawing onto the previous copy would stack new digits over old ones. When
                    // the count is zero or less, the result is the plain copy, which clears the
                    // badge.
                    mBitmap1 = bitmap.copy(bitmap.getConfig(), true);
                    getImageViewViaIndex(i).setImageBitmap(getCounterBitmap(mBitmap1, getCounterNumberViaIndex(index)));
                    break;
                case 1:
                    if(mBitmap2 != null) {
                        mBitmap2.recycle();
                    }
                    mBitmap2 = bitmap.copy(bitmap.getConfig(), true);
                    getImageViewViaIndex(i).setImageBitmap(getCounterBitmap(mBitmap2, getCounterNumberViaIndex(index)));
                    break;
                case 2:
                    if(mBitmap3 != null) {
                        mBitmap3.recycle();
                    }
                    mBitmap3 = bitmap.copy(bitmap.getConfig(), true);
                    getImageViewViaIndex(i).setImageBitmap(getCounterBitmap(mBitmap3, getCounterNumberViaIndex(index)));
                    break;
                case 3:
                    if(mBitmap4 != null) {
                        mBitmap4.recycle();
                    }
                    mBitmap4 = bitmap.copy(bitmap.getConfig(), true);
                    getImageViewViaIndex(i).setImageBitmap(getCounterBitmap(mBitmap4, getCounterNumberViaIndex(index)));
                    break;
                }
                postInvalidate();
            }
        }
    }

    private Bitmap mBitmap1 = null;
    private Bitmap mBitmap2 = null;
    private Bitmap mBitmap3 = null;
    private Bitmap mBitmap4 = null;

    /**
     * Counter index order is 0 call, 1 msg, 2 calendar, 3 email. Any other index gives 0.
     */
    private int getCounterNumberViaIndex(int index) {
        int number = 0;
        switch (index) {
        case 0:
            number = mCallNum;
            break;
        case 1:
            number = mMsgNum;
            break;
        case 2:
            number = mCalendarNum;
            break;
        case 3:
            number = mEmailNum;
            break;
        }
        return number;
    }

    private Drawable getDrawableViaIndex(int index) {
        Drawable drawable = null;
        switch (index) {
        case 0:
            drawable = mShortCut1Drawable;
            break;
        case 1:
            drawable = mShortCut2Drawable;
            break;
        case 2:
            drawable = mShortCut3Drawable;
            break;
        case 3:
            drawable = mShortCut4Drawable;
            break;
        }
        return drawable;
    }

    private ImageView getImageViewViaIndex(int index) {
        ImageView imageView = null;
        switch (index) {
        case 0:
            imageView = mShortCut1;
            break;
        case 1:
            imageView = mShortCut2;
            break;
        case 2:
            imageView = mShortCut3;
            break;
        case 3:
            imageView = mShortCut4;
            break;
        }
        return imageView;
    }

    /**
     * Draws the badge in place on bmp, so bmp must be mutable. For cnt <= 0 the bitmap is returned
     * untouched.
     */
    private Bitmap getCounterBitmap(Bitmap bmp, int cnt) {

        Resources res = getResources();

        if (cnt > 0) {
            Canvas canvas = new Canvas(bmp);

            Drawable countBgDrawable = res.getDrawable(R.drawable.lockscreen_circle);
            int d_w = countBgDrawable.getIntrinsicWidth();
            int d_h = countBgDrawable.getIntrinsicHeight();
            countBgDrawable.setBounds(0, 0, d_w, d_h);

            // Moves the badge to the top-right corner. For example, a 120 px icon with a 40 px
            // badge places it at x = 80.
            canvas.translate(bmp.getWidth() - d_w, 0);
            countBgDrawable.draw(canvas);

            // 画数字
            Paint countPaint  = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            countPaint.setTextSize(res.getDimension(R.dimen.live_counter_text_size));
            countPaint.setColor(res.getColor(R.color.live_counter_text_color));
            countPaint.setTypeface(Typeface.DEFAULT_BOLD);
            countPaint.setTextAlign(Paint.Align.CENTER);

            float textWidth = countPaint.measureText(String.valueOf(cnt));
            // Text wider than the badge is squeezed horizontally. For example, 60 px of text in a
            // 40 px badge is scaled by 0.67.
            if (textWidth > d_w) {
                countPaint.setTextScaleX(d_w / textWidth);
            }

            // ascent() is negative, so this centres the glyphs vertically in the badge. For
            // example, with d_h 40, ascent -20 and descent 6, the baseline is (40 - 6 + 20) / 2 =
            // 27.
            float baseline = (d_h - countPaint.descent() - countPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(cnt), d_w / 2, baseline, countPaint);
        }
        return bmp;
    }


    private Context mContext;


    private static final int ADD_CALL = 0;

    private static final int ADD_EMAIL = 1;

    private static final int ADD_MSG = 2;
    private static final int ADD_CALENDAR = 3;

    private static final int GET_CALL_DATA = 4;

    private static final int GET_MSG_DATA = 5;
    private static final int GET_EMAIL_DATA = 6;
    private static final int GET_CALENDAR_DATA = 7;

    private static final int INIT_DATA = 8;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // setCounterBitmap takes the counter index: 0 call, 1 msg, 2 calendar, 3 email
            switch (msg.what) {
            case ADD_CALL:


                // Counts can arrive after detach. The mAttached check keeps them from drawing onto
                // bitmaps that releaseBitmap has already recycled.
                if (mAttached) {
                    setCounterBitmap(0);
                }
                break;
            case ADD_EMAIL:

                if (mAttached) {
                    setCounterBitmap(3);
                }
                break;
            case ADD_MSG:

                if (mAttached) {
                    setCounterBitmap(1);
                }
                break;
            case ADD_CALENDAR:

                if (mAttached) {
                    setCounterBitmap(2);
                }
                break;
            case GET_CALL_DATA:
                getCallData();
                break;
            case GET_EMAIL_DATA:
                getEmailData();
                break;
            case GET_MSG_DATA:
                getMsgData();
                break;
            case GET_CALENDAR_DATA:
                getCalendarData();
                break;
            case INIT_DATA:
                initNum();
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };

    private void getCallData() {
        if (mLiveCounter == null) {
            return;
        }

        // Queries run one at a time on the serial executor. The count field is written in the
        // background and read in onPostExecute. A negative count leaves the badge as it is.
        AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... arg0) {
                long costBeginTime = System.currentTimeMillis();
                if(DEBUG) Log.d(TAG, "begin to query MissCallCount");
                mCallNum = mLiveCounter.getMissCallCount();
                if(DEBUG) Log.d(TAG, "mCallNum: " + mCallNum + "; " + "cost time: " + (System.currentTimeMillis() - costBeginTime));
                return mCallNum;
            }
            @Override
                protected void onPostExecute(Integer result) {
                    if(mCallNum >= 0) {
                        // Removing a pending update first means a burst of results redraws the
                        // badge only once.
                        mHandler.removeMessages(ADD_CALL);
                        mHandler.sendEmptyMessage(ADD_CALL);
                    }

                }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 1);
        // Tasks are tracked so detach can cancel them. Entries are only removed on detach.
        mTaskLists.add(asyncTask);
    }

    private void getCalendarData() {
        if (mLiveCounter == null) {
            return;
        }
        AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... arg0) {
                long costBeginTime = System.currentTimeMillis();
                if(DEBUG) Log.d(TAG, "begin to query mCalendarNum");
                mCalendarNum = mLiveCounter.getCalendarCount();
                if(DEBUG) Log.d(TAG, "mCalendarNum: " + mCalendarNum + "; " + "cost time: " + (System.currentTimeMillis() - costBeginTime));
                return mCalendarNum;
            }
            @Override
                protected void onPostExecute(Integer result) {
                    if(mCalendarNum >= 0) {
                        mHandler.removeMessages(ADD_CALENDAR);
                        mHandler.sendEmptyMessage(ADD_CALENDAR);
                    }

                }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 1);
        mTaskLists.add(asyncTask);
    }
    private void getMsgData() {
        if (mLiveCounter == null) {
            return;
        }
        AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... arg0) {
                long costBeginTime = System.currentTimeMillis();
                if(DEBUG) Log.d(TAG, "begin to query MmsCount");
                mMsgNum = mLiveCounter.getMmsCount();
                if(DEBUG) Log.d(TAG, "mMsgNum: " + mMsgNum + "; " + "cost time: " + (System.currentTimeMillis() - costBeginTime));
                return mMsgNum;
            }
            @Override
                protected void onPostExecute(Integer result) {
                    if(mMsgNum >= 0) {
                        mHandler.removeMessages(ADD_MSG);
                        mHandler.sendEmptyMessage(ADD_MSG);
                    }

                }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 1);
        mTaskLists.add(asyncTask);
    }
    public static final String DATA_STORAGE_FILE_PATH = "/data/data/";
    private void getEmailData() {
        if (mLiveCounter == null) {
            return;
        }
        AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... arg0) {
                long costBeginTime = System.currentTimeMillis();
                if(DEBUG) Log.d(TAG, "begin to query EmailCount");
                mEmailNum = mLiveCounter.getEmailCount();
                if(DEBUG) Log.d(TAG, "mEmailNum: " + mEmailNum + "; " + "cost time: " + (System.currentTimeMillis() - costBeginTime));
                return mEmailNum;
            }
            @Override
                protected void onPostExecute(Integer result) {
                    if(mEmailNum >= 0) {
                        mHandler.removeMessages(ADD_EMAIL);
                        mHandler.sendEmptyMessage(ADD_EMAIL);
                    }

                }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 1);
        mTaskLists.add(asyncTask);
    }

    /**
     * Each change cancels the pending query and schedules a new one OBSERVER_DELAY (350 ms) later.
     * A burst of changes within that window therefore produces one query.
     */
    private class MissCallObserver extends ContentObserver {
        public MissCallObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.removeMessages(GET_CALL_DATA);
            mHandler.sendEmptyMessageDelayed(GET_CALL_DATA, OBSERVER_DELAY);
        }
    }

    private class EmailObserver extends ContentObserver {
        public EmailObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.removeMessages(GET_EMAIL_DATA);
            mHandler.sendEmptyMessageDelayed(GET_EMAIL_DATA, OBSERVER_DELAY);
        }
    }

    private class CalendarObserver extends ContentObserver {
        public CalendarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.removeMessages(GET_CALENDAR_DATA);
            mHandler.sendEmptyMessageDelayed(GET_CALENDAR_DATA, OBSERVER_DELAY);
        }
    }

    private class MmsObserver extends ContentObserver {
        public MmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.removeMessages(GET_MSG_DATA);
            mHandler.sendEmptyMessageDelayed(GET_MSG_DATA, OBSERVER_DELAY);
        }
    }

    private void registerObserver() {
        if (mResolver == null) {
            return;
        }
        if (mCallObserver != null) {

            // The true flag also reports changes to descendant URIs.
            mResolver.registerContentObserver(CallLog.Calls.CONTENT_URI,
                    true, mCallObserver);
        }

        if (mEmailObserver != null) {
            mResolver.registerContentObserver(LiveCounter.EMAIL_MESSAGE_URI, true, mEmailObserver);
        }

        if (mMmsObserver != null) {
            mResolver.registerContentObserver(LiveCounter.sAllThreadsUri, true, mMmsObserver);
        }

        if (mCalendarObserver != null) {
            mResolver.registerContentObserver(CalendarContract.CalendarAlerts.CONTENT_URI, true, mCalendarObserver);
        }
    }

    private void unregisterObserver() {
        if (mResolver == null) {
            return;
        }
        if (mCallObserver != null) {
            mResolver.unregisterContentObserver(mCallObserver);
        }

        if (mEmailObserver != null) {
            mResolver.unregisterContentObserver(mEmailObserver);
        }

        if (mMmsObserver != null) {
            mResolver.unregisterContentObserver(mMmsObserver);
        }

        if (mCalendarObserver != null) {
            mResolver.unregisterContentObserver(mCalendarObserver);
        }
    }

    private static final int OBSERVER_DELAY = 350;

    private void initNum() {
        if (mCallObserver != null) {
            getCallData();
        }
        if (mMmsObserver != null) {
            getMsgData();
        }
        if (mEmailObserver != null) {
            getEmailData();
        }
        if (mCalendarObserver != null) {
            getCalendarData();
        }
    }
    private static final int ANIMATION_DURATION_TIME = 100;

    /**
     * True once a drag has gone past the radius. While true, interception stops handling events.
     */
    private boolean isUnlocking() {
        return mCurrentStatus == UnlockStatus.SHORTCUT1 || mCurrentStatus == UnlockStatus.SHORTCUT2 ||
               mCurrentStatus == UnlockStatus.SHORTCUT3 || mCurrentStatus == UnlockStatus.SHORTCUT4;
    }

    public void setEventStateCallback(KeyguardSelectorView.SelectViewTouchEventStateCallback eventStateCallback) {
        mEventStateCallback = eventStateCallback;
    }

    public void setTouchEventEnable(boolean enable) {
        this.mTouchEnable = enable;
    }
    public interface TriggerListener {

        public void onShortCut1Hit(int number);

        public void onShortCut2Hit(int number);


        public void onShortCut3Hit(int number);


        public void onShortCut4Hit(int number);

        public void onUnlockedHit();
        public void onUserActivity();

        /**
         * This is called when the view is displaying or not displaying immediate message to user
         *
         * @param active True if message is being currently show, false if not.
         */
        public void onShowShortcutMessage(boolean active);
    }

}
