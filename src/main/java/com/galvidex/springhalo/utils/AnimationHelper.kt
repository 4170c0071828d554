/*
 * Plays a floating heart at a touch point. showFloatHeart adds a 66dp ImageView to the container,
 * centred on the given coordinates, and runs an AnimatorSet of ObjectAnimators built by the
 * private helpers. All animators in the set start together, so the visible sequence comes from
 * each one's start delay and duration. An end listener then takes the view out of the container
 * again. halfScreenWidth and the num angles decide which way the heart tilts.
 */
package com.galvidex.springhalo.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.galvidex.springhalo.R

object AnimationHelper {

    /**
     * Computed once, when the object is first used, so it keeps the screen width from that moment.
     */
    private val halfScreenWidth = ScreenUtils.getAppScreenWidth() / 2

    /**
     * Tilt angles in degrees: index 0 is used for touches right of the screen middle, index 1 for
     * all others.
     */
    var num = floatArrayOf(35F, -35F)

    fun showFloatHeart(x: Float, y: Float, container: ViewGroup) {
        val animatedView = ImageView(container.context).apply {
            setImageResource(R.drawable.icon_click_fav_heart)
            val widthSizePX = ConvertUtils.dp2px(66F)
            // Constraint target 0 is ConstraintLayout's parent id, so the margins place the view
            // from the container's top-left; the container must accept ConstraintLayout params,
            // and x and y must be in its coordinates.
            val layoutParamsView = ConstraintLayout.LayoutParams(widthSizePX, widthSizePX).apply {
                leftToLeft = 0
                topToTop = 0
                // Subtracting half the size centres the square on the touch point.
                leftMargin = (x - widthSizePX / 2).toInt()
                topMargin = (y - widthSizePX / 2).toInt()
            }
            layoutParams = layoutParamsView
        }
        val set = AnimatorSet()
        // Timeline in ms: the tilt is applied at once, fade in runs 0-100 and the scale goes from
        // 0.9 to 1 at 150-200. From 400 the view rises 600px until 1200, fades out until 700 and
        // grows to 3x until 1100.
        set.play(
            animateRotation(
                animatedView,
                0,
                0,
                num[if (x > halfScreenWidth) 0 else 1]
            )
        )
            .with(animateAlpha(animatedView, 0F, 1F, 100, 0))
            .with(animateProperty(animatedView, "scaleX", 0.9F, 1F, 50, 150))
            .with(animateProperty(animatedView, "scaleY", 0.9F, 1F, 50, 150))
            .with(animateTranslationY(animatedView, 0F, -600F, 800, 400))
            .with(animateAlpha(animatedView, 1F, 0F, 300, 400))
            .with(animateProperty(animatedView, "scaleX", (1F), 3F, 700, 400))
            .with(animateProperty(animatedView, "scaleY", (1F), 3F, 700, 400))
        // The set ends with its longest child, the rise at 1200 ms; removeViewInLayout then drops
        // the view without requesting a new layout pass.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                container.removeViewInLayout(animatedView)
            }
        })
        set.start()
        container.addView(animatedView)
    }

    private fun animateAlpha(
        target: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(target, "alpha", startValue, endValue).apply {
            interpolator = LinearInterpolator()
            setDuration(duration)
            setStartDelay(startDelay)
        }
    }

    private fun animateTranslationY(
        target: View,
        startValue: Float,
        endValue: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(target, "translationY", startValue, endValue).apply {
            interpolator = LinearInterpolator()
            setStartDelay(startDelay)
            setDuration(duration)
        }
    }

    /**
     * Unlike the other helpers, this one takes duration before endValue.
     */
    private fun animateTranslationX(
        target: View,
        startValue: Float,
        duration: Long,
        endValue: Float,
        startDelay: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(target, "translationX", startValue, endValue).apply {
            setStartDelay(startDelay)
            setDuration(duration)
            interpolator = LinearInterpolator()
        }
    }

    /**
     * ObjectAnimator maps propertyName to the view's setter, so scaleX calls setScaleX.
     */
    private fun animateProperty(
        target: View,
        propertyName: String,
        from: Float,
        to: Float,
        duration: Long,
        startDelay: Long
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(target, propertyName, from, to).apply {
            interpolator = LinearInterpolator()
            setStartDelay(startDelay)
            setDuration(duration)
        }
    }

    /**
     * With a single rotation value, the animator runs from the view's current rotation to that
     * value; a zero duration makes that a jump.
     */
    private fun animateRotation(
        target: View,
        duration: Long,
        startDelay: Long,
        vararg rotation: Float
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(target, "rotation", *rotation).apply {
            setDuration(duration)
            setStartDelay(startDelay)
            interpolator = IdentityInterpolator.IDENTITY
        }
    }
}
