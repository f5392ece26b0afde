/*
 * Animates the collapsed height of a sliding-up panel from zero to a target height over a given
 * duration, setting the height and requesting a new layout on each frame.
 */
package com.lanneno.gruperas.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingUpPanelResizeAnimation extends Animation
{
    private SlidingUpPanelLayout mLayout;
    /**
     * Never reassigned, so each run starts at height 0, not at the panel's current height.
     */
    private float mFrom = 0;
    private float mTo;

    public SlidingUpPanelResizeAnimation(SlidingUpPanelLayout v, float to, int duration)
    {
        mLayout = v;
        mTo = to;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear interpolation: with mTo 200 and interpolatedTime 0.5 the height is 100; the int
        // cast drops fractions.
        mLayout.setPanelHeight((int) (interpolatedTime * (mTo - mFrom) + mFrom));
        mLayout.requestLayout();
    }
}
