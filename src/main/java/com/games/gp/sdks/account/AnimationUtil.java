/*
 * Shared animation helpers for views. rotateView, scaleView and translateAnimation start one-shot
 * or repeating view animations. startAnimation and startAnimationRomate build keyframe property
 * animators that move a view's translation around a circle forever. The two keyframe methods store
 * centre, radius and keyframe count in fields that getCircleY reads, so these values belong to the
 * single shared instance and are reset on each call.
 */
package com.games.gp.sdks.account;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * Start points for startAnimation: A is the leftmost point (centerX - radius, centerY), B is
     * (centerX, centerY + radius), C is the rightmost point and D is (centerX, centerY - radius).
     */
    private static final int LOCATION_A = 0;//A点
    private static final int LOCATION_B = 1;//B点
    private static final int LOCATION_C = 2;//C点
    private static final int LOCATION_D = 3;//D点

    private float centerX = 0;//中心点X
    private float centerY = 0;//中心点Y
    private float radius = 0;//半径
    /**
     * Number of keyframes in the current circular path, set by each keyframe method.
     */
    private int count;//关键帧的数量

    private static AnimationUtil instance = null;

    private AnimationUtil() {

    }

    public static AnimationUtil getInstance() {
        if (instance == null) {
            instance = new AnimationUtil();
        }
        return instance;
    }

    /**
     * The pivot is half of pivotW and pivotH in absolute pixels, using integer division, so
     * passing the view's width and height rotates it about its centre.
     */
    public void rotateView(View v, int aFromDegrees, int aToDegrees, int duration, int pivotW,
                           int pivotH, boolean endless) {
        try {
            RotateAnimation rotateAnimation = new RotateAnimation(aFromDegrees, aToDegrees,
                    pivotW / 2, pivotH / 2);
            rotateAnimation.setDuration(duration);
            if (endless) {
                rotateAnimation.setRepeatCount(Animation.INFINITE);
            }
            AnimationSet as = new AnimationSet(false);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            as.addAnimation(rotateAnimation);
            if (v != null) {
                v.startAnimation(as);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scaleView(View v, float toScale, float pivotY, long duration, float toAlpha,
                          boolean withAlpha, boolean repeatReverse, boolean endless) {
        try {
            // pivotY is used as the relative pivot for both axes: 0.5 scales about the centre and
            // 0 about the top-left corner.
            ScaleAnimation scale = new ScaleAnimation(1.0f, toScale, 1.0f, toScale, Animation.RELATIVE_TO_SELF,
                    pivotY, Animation.RELATIVE_TO_SELF, pivotY);
            scale.setDuration(duration);

            //进行循环
            if (endless) {
                scale.setRepeatCount(Animation.INFINITE);
            }
            if (repeatReverse) {
                scale.setRepeatMode(Animation.REVERSE);
            }
            scale.setInterpolator(new LinearInterpolator());

            AlphaAnimation aa = new AlphaAnimation(1.0f, toAlpha);
            // The alpha fade lasts twice the scale duration, so with REVERSE one grow-and-shrink
            // cycle of the scale matches one fade pass. The fade has no REVERSE of its own, so it
            // restarts at full opacity.
            aa.setDuration(duration * 2);
            if (endless) {
                aa.setRepeatCount(Animation.INFINITE);
            }

            AnimationSet s = new AnimationSet(false);
            // The view keeps its final transformed state when a finite animation ends.
            s.setFillAfter(true);
            s.setFillBefore(false);
            s.addAnimation(scale);
            if (withAlpha) {
                s.addAnimation(aa);
            }
            if (v != null) {
                v.startAnimation(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //按起点位置沿圆周做循环平移动画
    @SuppressLint("NewApi")
    public void startAnimation(View targets, int lineType, long duration, float[] xy) {
        // xy holds centre x, centre y and radius. Values become translationX and translationY, so
        // they are offsets from the view's laid-out position.
        this.centerX = xy[0];
        this.centerY = xy[1];
        this.radius = xy[2];
        // x moves 1 pixel per keyframe, across 2*radius and back 2*radius, which makes one full
        // circle. A radius of 50 gives 200 keyframes, and a radius under 0.25 gives none.
        this.count = (int) (radius * 4);

        Keyframe[] keyframeXs = new Keyframe[count];/*X轴关键帧*/
        Keyframe[] keyframeYs = new Keyframe[count];/*Y轴关键帧*/

        // Keyframe fractions run from 1/count up to about 1.0, one equal step each; there is no
        // keyframe at fraction 0.
        float startGradient = 1f / count;
        float currentGradient = startGradient;
        /**构造横纵坐标的Keyframe[]*/
        for (int i = 0; i < count; i++) {
            // With radius 50, steps 0 to 99 move x from centerX-50 to centerX+49 on the +sqrt
            // side. Steps 100 to 199 then move x from centerX+50 back to centerX-49 on the -sqrt
            // side.
            if (lineType == LOCATION_A) {
                if (i < count / 2) {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + i - radius);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(i + centerX - radius, true));
                } else {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + radius - (i - radius * 2));
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient,
                            getCircleY(centerX + radius - (i - radius * 2), false));
                }
            } else if (lineType == LOCATION_B) {
                // The path starts at the centre x on the +sqrt side and runs right for a quarter,
                // back left across the -sqrt side for half, then right again to the centre. All
                // four start points trace the circle in the same direction.
                if (i < count / 4) {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + i);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(i + centerX, true));
                } else if (i >= count / 4 && i < count * 3 / 4) {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + radius * 2 - i);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(centerX + radius * 2 - i, false));
                } else {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX - radius * 4 + i);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(centerX - radius * 4 + i, true));
                }

            } else if (lineType == LOCATION_C) {
                // The first half runs right to left on the -sqrt side from centerX + radius; the
                // second half runs left to right on the +sqrt side.
                if (i >= count / 2) {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + i - radius * 3);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(i + centerX - radius * 3, true));
                } else {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + radius - i);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(centerX + radius - i, false));
                }
            } else if (lineType == LOCATION_D) {
                // The first quarter runs left from centre x on the -sqrt side, the middle half
                // runs right on the +sqrt side, and the last quarter runs left back to centre.
                if (i < count / 4) {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX - i);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(centerX - i, false));
                } else if (i >= count / 4 && i < count * 3 / 4) {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + i - radius * 2);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(centerX + i - radius * 2, true));
                } else {
                    keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + radius * 4 - i);
                    keyframeYs[i] = Keyframe.ofFloat(currentGradient, getCircleY(centerX + radius * 4 - i, false));
                }
            }
            currentGradient += startGradient;
        }

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", keyframeXs);/*平移横向的*/
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", keyframeYs);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targets, pvhY, pvhX).
                setDuration(duration);
        // Linear timing with infinite repeats keeps the view circling at constant speed.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    //从起始角度开始绕圆心做圆周运动
    @SuppressLint("NewApi")
    public void startAnimationRomate(View targets, int lineType, long duration,
                                     float[] xy, int startAngle) {
        this.centerX = xy[0];
        this.centerY = xy[1];
        this.radius = xy[2];
        // One keyframe per degree, so a full turn.
        this.count = 360;

        Keyframe[] keyframeXs = new Keyframe[count];/*X轴关键帧*/
        Keyframe[] keyframeYs = new Keyframe[count];/*Y轴关键帧*/

        float startGradient = 1f / count;
        float currentGradient = startGradient;

        for (int i = 0; i < count; i++) {
            // 起始角度和步进的度数一起换算成弧度
            double angle = (startAngle + i) * (Math.PI / 180);
            // Screen y grows downward, so rising angles move clockwise on screen. startAngle 90
            // starts directly below the centre, at (centerX, centerY + radius).
            keyframeXs[i] = Keyframe.ofFloat(currentGradient, centerX + (float) (radius * Math.cos(angle)));
            keyframeYs[i] = Keyframe.ofFloat(currentGradient, centerY + (float) (radius * Math.sin(angle)));
            currentGradient += startGradient;
        }
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", keyframeXs);/*平移横向的*/
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", keyframeYs);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targets, pvhY, pvhX).
                setDuration(duration);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void translateAnimation(View view, float fromXDelta, float toXDelta,
                                   float fromYDelta, float toYDelta, int duration, boolean repeatReverse, boolean endless) {
        try {
            TranslateAnimation tl = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            tl.setDuration(duration);
            // Adds a random delay of 0 to 999 ms, so views started together do not move in step.
            tl.setStartOffset((long) (Math.random() * 1000));

            if (repeatReverse) {
                tl.setRepeatMode(Animation.REVERSE);
            }
            // The view stays at its final offset when a finite animation ends.
            tl.setFillAfter(true);
            tl.setFillBefore(false);
            if (endless) {
                tl.setRepeatCount(Animation.INFINITE);
            }
            AnimationSet s = new AnimationSet(false);
            tl.setInterpolator(new LinearInterpolator());
            s.addAnimation(tl);
            if (view != null) {
                view.startAnimation(tl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据x坐标求圆上对应的y值
     * true时返回圆心y值加上偏移，false时返回圆心y值减去偏移
     *
     * @param shotX x坐标
     * @return 圆上对应的y值
     */
    private float getCircleY(float shotX, boolean isTop) {
        // Solves the circle equation for y. For example, radius 50 and shotX = centerX + 30 give
        // an offset of sqrt(2500 - 900) = 40. isTop true gives the larger y, which is lower on
        // screen.
        if (isTop) {
            return (float) (centerY + (Math.sqrt(radius * radius - ((shotX - centerX) * (shotX - centerX)))));
        } else {
            return (float) ((centerY) - (Math.sqrt(radius * radius - ((shotX - centerX) * (shotX - centerX)))));
        }
    }
}
