package com.melrolia.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.widget.LockPatternUtils;
import com.melrolia.lockscreen.util.Utilities;

import java.net.URISyntaxException;

/**
 * The normal lock screen: the status area, the four shortcut slots of NewEffectView, and the
 * TailView surface whose long drag unlocks, with DrawTailView drawing the drag.
 */
public class KeyguardSelectorView extends RelativeLayout
        implements KeyguardSecurityView, NewEffectView.TriggerListener {
    private static final String TAG = "KeyguardSelectorView";

    /**
     * Told by TailView (view 1) and NewEffectView (view 2) when a touch on them begins and ends.
     */
    public interface SelectViewTouchEventStateCallback {
        void onTouchDown(int view);

        void onTouchUp();
    }

    private KeyguardSecurityCallback mCallback;
    private LockPatternUtils mLockPatternUtils;
    private NewEffectView mNewEffectView;
    private TailView mTailView;
    private TextView mSlideMessage;

    /**
     * While one view is touched, the other takes no touches.
     */
    private final SelectViewTouchEventStateCallback mTouchStateCallback =
            new SelectViewTouchEventStateCallback() {
        @Override
        public void onTouchDown(int view) {
            if (view == 1) {
                mNewEffectView.setTouchEventEnable(false);
            } else {
                mTailView.setTouchEventEnable(false);
            }
        }

        @Override
        public void onTouchUp() {
            mNewEffectView.setTouchEventEnable(true);
            mTailView.setTouchEventEnable(true);
        }
    };

    public KeyguardSelectorView(Context context) {
        this(context, null);
    }

    public KeyguardSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewEffectView = (NewEffectView) findViewById(R.id.new_effect_view);
        mTailView = (TailView) findViewById(R.id.tail_view);
        DrawTailView drawTailView = (DrawTailView) findViewById(R.id.draw_tail_view);
        mSlideMessage = (TextView) findViewById(R.id.keyguard_slide_message);
        mTailView.setTailViewFunction(drawTailView.getSetPoint());
        mTailView.setTriggerListener(this);
        mTailView.setEventStateCallback(mTouchStateCallback);
        mNewEffectView.setTriggerListener(this);
        mNewEffectView.setEventStateCallback(mTouchStateCallback);
        onShowShortcutMessage(false);
    }

    /**
     * Starts the app of slot index: its default intent, or the intent stored in Settings.System.
     */
    private void launchShortcut(int index) {
        try {
            Intent intent = Utilities.isShortCutDefaultSetting(mContext, index)
                    ? Utilities.getPackageIntentFromDefault(mContext, index)
                    : Intent.parseUri(Utilities.getPackageUriFromSettings(mContext, index), 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Log.w(TAG, "shortcut " + index + " can't start", e);
        }
        onUnlockedHit();
    }

    @Override
    public void onShortCut1Hit(int number) {
        launchShortcut(0);
    }

    @Override
    public void onShortCut2Hit(int number) {
        launchShortcut(1);
    }

    @Override
    public void onShortCut3Hit(int number) {
        launchShortcut(2);
    }

    @Override
    public void onShortCut4Hit(int number) {
        launchShortcut(3);
    }

    @Override
    public void onUnlockedHit() {
        if (mCallback != null) {
            mCallback.dismiss(false);
        }
    }

    @Override
    public void onUserActivity() {
        if (mCallback != null) {
            mCallback.userActivity(0);
        }
    }

    @Override
    public void onShowShortcutMessage(boolean active) {
        mSlideMessage.setText(active ? R.string.keyguard_slide_shortcut_to_unlock
                : R.string.keyguard_slide_screen_to_unlock);
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setLockPatternUtils(LockPatternUtils utils) {
        mLockPatternUtils = utils;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume(int reason) {
    }

    @Override
    public boolean needsInput() {
        return false;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    @Override
    public void showUsabilityHint() {
    }

    @Override
    public void showBouncer(int duration) {
    }

    @Override
    public void hideBouncer(int duration) {
    }
}
