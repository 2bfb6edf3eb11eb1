/*
 * Flies a view inside a container along a curved path from one view's on-screen position toward
 * another's. The window positions of all three views are converted into the container's
 * coordinates and joined by a quadratic curve. A linear ValueAnimator walks the curve's length,
 * placing the fly view at each point by translation and optionally shrinking it. The fly view is
 * added to the container at the start and removed when the animation ends.
 */
package com.quamevan.player.common.widget.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class AnimationUtils {
    public static void playFlyAddAnimation(View fromView, final ViewGroup viewGroup, final View flyView, View endView, int duration, final boolean scale, float offset) {
        viewGroup.addView(flyView);
        flyView.bringToFront();
        int[] parentLocation = new int[2];
        viewGroup.getLocationInWindow(parentLocation);
        int[] startLoc = new int[2];
        fromView.getLocationInWindow(startLoc);
        int[] endLoc = new int[2];
        endView.getLocationInWindow(endLoc);


        // Positions are taken relative to the container so that path points can be applied
        // directly as translations. The start adds half the fly view's size, while the end
        // subtracts it.
        float startX = startLoc[0] - parentLocation[0] + flyView.getWidth() / 2.0f;
        float startY = startLoc[1] - parentLocation[1] + flyView.getHeight() / 2.0f;

        float toX = endLoc[0] - (parentLocation[0]) - flyView.getWidth() / 2.0f;
        float toY = endLoc[1] - (parentLocation[1]) - flyView.getHeight() / 2.0f;

        //生成曲线路径，并估计其路径长度
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits at the horizontal midpoint at the start height, so the curve
        // leaves level and then bends toward the target.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        final float[] currentPos = new float[2];

        // Animating distance along the path with a linear interpolator keeps the speed along the
        // curve constant.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float currentValue = Float.valueOf(animation.getAnimatedValue().toString());
                pathMeasure.getPosTan(currentValue, currentPos, null);
                flyView.setTranslationX(currentPos[0]);
                flyView.setTranslationY(currentPos[1]);
                if (scale) {
                    // Scale falls linearly from 1.0 to 0.2 over the duration; for example, halfway
                    // through gives 1 - 0.5 * 0.8 = 0.6.
                    float rate = 1.0f - animation.getCurrentPlayTime() * 1.0f / animation.getDuration() * 1.0f * 0.8f;
                    flyView.setScaleX(rate);
                    flyView.setScaleY(rate);
                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewGroup.removeView(flyView);
                flyView.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }
}
