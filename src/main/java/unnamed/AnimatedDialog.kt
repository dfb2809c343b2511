/*
 * Abstract Dialog base that sizes its window from a width ratio, plays an optional enter animation
 * once attached, and holds off the real dismissal until an optional exit animation ends.
 * Subclasses supply layoutRes and initViews, and may override the two animator factories; when
 * those return null, the dialog shows and closes without animation. Every close path ends in
 * dismissSafely, which calls the platform dismiss only while the dialog is showing.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.Window
import com.hzjl.train.tyzkhcp.R

/**
 * 基础对话框
 */
abstract class AnimatedDialog(context: Context) :
    Dialog(context, R.style.BaseNewDialog) {
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    var widthRatio = 0.85f
    abstract val layoutRes: Int
    var exitAnimator: AnimatorSet? = null
    var enterAnimator: AnimatorSet? = null
    val hostContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layoutRes of zero or below throws before any content is set.
        if (layoutRes <= 0) throw IllegalArgumentException("Layout resource ID must be defined")

        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutRes)

        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = it.attributes.apply {
                width = calculateWidth()
                dimAmount = 0.5f
            }
        }

        // With both flags off, the back key and outside touches leave the dialog open, so only
        // dismiss closes it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The width is recomputed on attach, so it follows the dialogWidthRatio and screen width
        // in effect when the dialog is shown.
        window?.attributes = window?.attributes?.apply { width = calculateWidth() }
        enterAnimator = createEnterAnimator()?.apply {
            // A cancelled enter animation closes the dialog, while a normal end changes nothing.
            addListener(createAnimationListener(
                onEnd = {},
                onCancel = { dismissSafely() }
            ))
            start()
        }
    }

    /**
     * 初始化视图
     */
    abstract fun initViews()

    /** Width of the dialog as a fraction of the screen width; <= 0 wraps content, >= 1 fills the screen. */
    open fun dialogWidthRatio(): Float = widthRatio

    private fun calculateWidth(): Int {
        val ratio = dialogWidthRatio()
        // For example, a ratio of 0.85 on a screen 1080 pixels wide gives 918 pixels.
        return when {
            ratio <= 0.0f -> ViewGroup.LayoutParams.WRAP_CONTENT
            ratio >= 1.0f -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> (displayMetrics.widthPixels * ratio).toInt()
        }
    }

    override fun dismiss() {
        try {
            if (isShowing) {
                exitAnimator = createExitAnimator()
                // apply returns the animator itself, so the elvis fallback closes the dialog at
                // once only when createExitAnimator returned null.
                exitAnimator?.apply {
                    addListener(createAnimationListener(
                        onEnd = { dismissSafely() },
                        onCancel = { dismissSafely() }
                    ))
                    start()
                } ?: dismissSafely()
            }
        } catch (e: Exception) {
            // If building or starting the exit animation throws, the dialog is closed directly
            // without animation.
            try {
                super.dismiss()
            } catch (e: Exception) {
                // Ignore the exception if the super call also fails
            }
        }
    }

    open fun createEnterAnimator(): AnimatorSet? = null
    open fun createExitAnimator(): AnimatorSet? = null

    fun dismissSafely() {
        try {
            if (isShowing) {
                // Calling super.dismiss skips the animated override, so this call cannot start a
                // second exit animation.
                super.dismiss()
            }
        } catch (e: Exception) {
            // Ignore the exception if dismissing fails
        }
    }

    /**
     * Each callback defaults to a no-op, so callers pass only the events they handle.
     */
    private fun createAnimationListener(
        onStart: (Animator) -> Unit = {},
        onEnd: (Animator) -> Unit = {},
        onCancel: (Animator) -> Unit = {},
        onRepeat: (Animator) -> Unit = {}
    ): Animator.AnimatorListener {
        return object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) = onCancel(animation)
            override fun onAnimationEnd(animation: Animator) = onEnd(animation)
            override fun onAnimationRepeat(animation: Animator) = onRepeat(animation)
            override fun onAnimationStart(animation: Animator) = onStart(animation)
        }
    }
}
