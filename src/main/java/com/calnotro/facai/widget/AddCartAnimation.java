/*
 * Flies a copy of a product image across a RelativeLayout overlay toward a target view along a
 * parabola, shrinking it as it goes, then removes it. AddToCart adds an ImageView of the bitmap to
 * root and derives a horizontal speed and a gravity from the window positions of root and the
 * target. A ValueAnimator then drives the image's translation, using an evaluator that computes
 * each point from the elapsed time. Scale animators run alongside it in one AnimatorSet, and an
 * end listener removes the image. The time argument is in whole seconds.
 */
package com.calnotro.facai.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AddCartAnimation {
    /**
     * time is also the divisor in several steps below, so it must be above zero; root must already
     * be laid out, because its width sizes the image.
     */
    public static void AddToCart(Bitmap srcbitmap,View pView,Context context,final RelativeLayout root,int time){
        // 1.创建执行动画的商品图标
        final ImageView mImg = new ImageView(context);  // 需要显示商品图片的View，通过Context承载
        // 宽度与动画图层相同，高度按图片宽高比计算
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(root.getWidth(), root.getWidth() * srcbitmap.getHeight() / srcbitmap.getWidth());
        // The image spans root's width and keeps the bitmap's proportions: a 400x300 bitmap in an
        // 800-wide root becomes 800x600, and a bitmap of zero width makes the integer division
        // throw.
        mImg.setImageBitmap(srcbitmap);
        // 2.把执行动画的商品图标添加到动画布局中
        // 两个数组都存放动画图层在窗口中的坐标
        int[] viewLocation = new int[2]; // 只有两个长度的整型数组，表示坐标（x,y）
        int[] mLocation = new int[2];
        // Both arrays are filled from root, so the margins set next come to minus root's left and
        // top padding.
        root.getLocationInWindow(viewLocation);
        root.getLocationInWindow(mLocation);
        // 商品图标在动画图层中的左边距
        Params.leftMargin = mLocation[0] - viewLocation[0] - root.getPaddingLeft();
        // 下面是y轴
        Params.topMargin = mLocation[1] - viewLocation[1] - root.getPaddingTop();

        // 3.将mImg 这个View添加到动画图层中
        root.addView(mImg, Params);

        // 4.计算动画
        int[] endLocationProduct = new int[2];
        // 点击的商品图标在窗口中的位置
        pView.getLocationInWindow(endLocationProduct);

        // 算出要移动到End位置view的位置
        float destX = (endLocationProduct[0] - mLocation[0] + pView.getWidth()/2 - root.getWidth()/2) / time;   // X轴方向每秒移动的距离
        // destX above is the horizontal offset that puts the image's centre on the target's
        // centre, divided by time using integer division, which gives a per-second speed rounded
        // toward zero. For example, target x 500, root x 100, target width 100, root width 200 and
        // time 2 give (400+50-100)/2 = 175. destY is the plain vertical distance between the two
        // top edges.
        int destY = endLocationProduct[1] - mLocation[1];    // Y轴方向移动的距离

        // 按抛物线计算重力加速度
        float _gravity;
        float delta_y;
        // delta_y adds the size of the horizontal travel to destY so the arc can rise first and
        // still land on target; destY 600, destX 175 and time 2 give 950.
        if (destX > 0) {
            delta_y = destY + destX * time;
        } else {
            delta_y = destY - destX * time;
        }
        // Since y = g·t²/2 − |destX|·t must equal destY at t = time, g = 2·delta_y/time²; with 950
        // and time 2 this gives 475.
        _gravity = (delta_y / time / time) * 2;

        // 5.属性动画
        final float finalGravity = _gravity;
        final float finalDestX = destX;
        final int finalTime = time;
        ValueAnimator mValueAnimator = new ValueAnimator();
        mValueAnimator.setDuration(time*1000); // 时间必须是long类型(固定的单位毫秒)
        // A single object value gives the animator its PointF type; the evaluator ignores the
        // start and end values and uses only the fraction.
        mValueAnimator.setObjectValues(new PointF(0, 0));
        mValueAnimator.setEvaluator(new TypeEvaluator<PointF>() {

            @Override
            public PointF evaluate(float fraction, PointF startValue,
                                   PointF endValue) {
                PointF pointF = new PointF();
                // Here t = fraction·time seconds and x = destX·t, while y subtracts |destX|·t so
                // the image climbs first and then falls. At fraction 1 with the numbers above, x =
                // 350 and y = 475·4/2 − 350 = 600, which lands on destY.
                pointF.x= finalDestX * fraction * finalTime;
                if (finalDestX > 0) {
                    pointF.y = (finalGravity*(finalTime * fraction)*(finalTime * fraction)/2) - finalDestX * fraction * finalTime;
                } else {
                    pointF.y = (finalGravity*(finalTime * fraction)*(finalTime * fraction)/2) + finalDestX * fraction * finalTime;
                }
                return pointF;
            }

        });

        // Despite their names, these two animators shrink the image's width and height from 0.9 to
        // 0.1 in step with the flight.
        ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(mImg, "scaleX", new float[]{0.9f, 0.1f});
        ObjectAnimator mAlphaAnimatory = ObjectAnimator.ofFloat(mImg, "scaleY", new float[]{0.9f, 0.1f});

        AnimatorSet mAnimatorSet = new AnimatorSet();//组合动画
        mAnimatorSet.setDuration(time*1000); //时间必须是long类型(固定的单位毫秒)
        // The decelerate interpolator applies to all three animators, so the fraction the
        // evaluator receives advances more slowly near the end.
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());//添加差值器
        mAnimatorSet.playTogether(mValueAnimator, mAlphaAnimator,mAlphaAnimatory);//三个动画同时执行
        mAnimatorSet.start();

        // 给我们的属性值添加一个动画刷新的监听
        mValueAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // On each frame the evaluated point is applied as a translation, which is an
                    // offset from the position set by the layout margins.
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 把我们计算好的坐标值的那个集合强转成我们的点
                        PointF mPointF = (PointF) animation
                                .getAnimatedValue();
                        // 通过设置动画值改变图片的坐标
                        mImg.setTranslationX(mPointF.x);
                        mImg.setTranslationY(mPointF.y);
                    }
                });
        // 6.给属性动画添加一个监听
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            // Removing the image when the animation ends stops repeated calls from piling images
            // up in root; a cancel does not remove it.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后当前动画图层中移除执行动画的商品图标
                root.removeView(mImg);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }
}
