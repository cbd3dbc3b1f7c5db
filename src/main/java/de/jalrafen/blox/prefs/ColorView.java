/*
 * A swatch view that slides 16 pixels down when inactive and back up when active, using 100 ms
 * animations that keep their end offset. setActive never interrupts a running slide. Instead, each
 * animation's end listener checks the current active flag and starts the opposite slide if the
 * flag changed meanwhile, so the view settles at the position for the last call.
 */
package de.jalrafen.blox.prefs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ColorView extends View {

    public TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 16, 0);
    public TranslateAnimation hideAnimation;

    /**
     * Starts true with no offset, which matches the raised position.
     */
    public boolean active = true;
    public boolean showingIn = false;
    public boolean showingOut = false;

    /**
     * For example, setActive(false) starts the hide; setActive(true) 50 ms later only flips the
     * flag because showingOut is set, and the hide's end listener then runs the show.
     */
    public void setActive(boolean active) {
        if (active != this.active) {
            this.active = active;
            if (active && !showingOut) {
                showingIn = true;
                showAnimation.reset();
                startAnimation(showAnimation);
            } else if (!active && !showingIn) {
                showingOut = true;
                hideAnimation.reset();
                startAnimation(hideAnimation);
            }
        }
    }

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showAnimation.setDuration(100);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                showingIn = false;
                if (!active) {
                    showingOut = true;
                    hideAnimation.reset();
                    startAnimation(hideAnimation);
                }
            }
        });

        hideAnimation = new TranslateAnimation(0, 0, 0, 16);
        hideAnimation.setDuration(100);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                showingOut = false;
                if (active) {
                    showingIn = true;
                    showAnimation.reset();
                    startAnimation(showAnimation);
                }
            }
        });
    }
}
