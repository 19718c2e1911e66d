/*
 * Stand-in for the device's keyguard: the chipset maker's glow pad view, a plain view here.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediatekGlowPadView extends View {
    public MediatekGlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
