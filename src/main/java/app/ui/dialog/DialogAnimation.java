/*
 * Each constant returns a new EffectAnimator whose animators EffectAnimator.start plays together
 * with one duration, so a constant chooses only the properties and their ranges.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import app.ui.dialog.effect.EffectAnimator;

/**
 * DialogBuilder 的进入动画：淡入、从上方滑入。
 */
public enum DialogAnimation {
    Fadein {
        @Override
        public EffectAnimator getAnimator() {
            return new EffectAnimator() {
                @Override
                public Animator[] animators(View view) {
                    // Opacity goes from 0 to 1 over the set's duration.
                    return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", 0, 1)};
                }
            };
        }
    },
    Slidetop {
        @Override
        public EffectAnimator getAnimator() {
            return new EffectAnimator() {
                @Override
                public Animator[] animators(View view) {
                    // The view starts 300 pixels above its place and moves down into it while
                    // fading in.
                    return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", -300, 0),
                            ObjectAnimator.ofFloat(view, "alpha", 0, 1)};
                }
            };
        }
    };

    public abstract EffectAnimator getAnimator();
}
