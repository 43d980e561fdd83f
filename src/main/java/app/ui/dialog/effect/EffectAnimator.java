/*
 * Subclasses supply the animators, and start builds a new AnimatorSet on each call that plays them
 * all at once.
 */
package app.ui.dialog.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框进入动画：子类给出作用在对话框主体上的属性动画，start 以设定的时长播放。
 */
public abstract class EffectAnimator {

    /**
     * The value is in milliseconds, 300 by default, and must be set before start to apply.
     */
    public long duration = 300;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators(view));
        set.setDuration(duration);
        set.start();
    }

    public abstract Animator[] animators(View view);
}
