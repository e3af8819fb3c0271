package com.calrovik.kerberos.dimmer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.ViewConfigurationCompat
import com.calrovik.kerberos.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Round dimmer dial: a 270° arc with the level in the middle.
 * Rotary scrolling changes the level in steps; a tap in the center toggles between off and the
 * last on level. All changes are reported through [Listener].
 */
class DimmerDialView(context: Context) : View(context) {

    fun interface Listener {
        /** [fromToggle] = the center toggle (off ↔ last on level). Rotary steps stay inside the arc and never wrap. */
        fun onPercentChanged(percent: Int, fromToggle: Boolean)
    }

    var listener: Listener? = null

    /** Control step in percent: each rotary step moves the level by this many percent. */
    var stepPercent: Int = 1
        set(value) {
            // A step of 0 would make pxPerStep zero and divide by zero in changeBy, so the step is
            // kept within 1..100.
            field = value.coerceIn(1, 100)
        }

    /** The level the center toggle returns to (last non-zero value). */
    private var lastOnPercent = 100

    private var _percent = 0
    var percent: Int
        get() = _percent
        set(value) {
            _percent = value.coerceIn(0, 100)
            // Only non-zero levels are remembered, so toggling from off restores the last level
            // instead of staying at 0.
            if (_percent > 0) lastOnPercent = _percent
            updateAccessibility()
            invalidate()
        }

    var title: String = ""
        set(value) {
            field = value
            invalidate()
        }

    var status: String = ""
        set(value) {
            field = value
            invalidate()
        }

    var statusIsError = false
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val scrollFactor = ViewConfigurationCompat.getScaledVerticalScrollFactor(
        ViewConfiguration.get(context), context
    )
    private var scrollAccumulator = 0f

    private val offText = context.getString(R.string.off)
    private val stroke = 12f * density
    private val arcBounds = RectF()

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = TRACK
    }
    private val valuePaint = Paint(trackPaint).apply { color = GREEN }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val percentPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textAlign = Paint.Align.CENTER
        textSize = 46f * density
        isFakeBoldText = true
    }
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = SUBTITLE
        textAlign = Paint.Align.CENTER
        textSize = 15f * density
    }
    private val statusPaint = TextPaint(titlePaint).apply { textSize = 12f * density }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        isHapticFeedbackEnabled = true
        setBackgroundColor(0xFF000000.toInt())
    }

    // Physical rotary input.
    @Suppress("DEPRECATION")
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_SCROLL &&
            event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)
        ) {
            // The scroll axis is negated so that clockwise rotation increases the level.
            val delta = -event.getAxisValue(MotionEvent.AXIS_SCROLL) * scrollFactor
            // Partial rotation carries over between events, so slow turns still add up to whole
            // steps.
            scrollAccumulator += delta
            val pxPerStep = PX_PER_PERCENT * density * stepPercent
            // toInt truncates toward zero, which works the same in both directions. With density 2
            // and a 5% step, pxPerStep is 30, so 70 gives 2 steps and keeps 10.
            val steps = (scrollAccumulator / pxPerStep).toInt()
            if (steps != 0) {
                scrollAccumulator -= steps * pxPerStep
                changeBy(steps)
            }
            // Every rotary scroll is consumed, even one too small to make a step.
            return true
        }
        return super.onGenericMotionEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility") // custom view; accessibility is the contentDescription
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Tap in the center toggles on/off; tap elsewhere does nothing.
        if (event.action == MotionEvent.ACTION_UP && isInCenter(event.x, event.y)) {
            toggle()
            performClick()
            return true
        }
        // Claim touches that start in the center so the matching ACTION_UP arrives here.
        return event.action == MotionEvent.ACTION_DOWN && isInCenter(event.x, event.y)
    }

    override fun performClick(): Boolean = super.performClick()

    private fun changeBy(steps: Int) {
        val old = _percent
        // Snap to the control step grid; only the upper end may land off-grid at 100.
        val raw = _percent + steps * stepPercent
        // Integer division rounds toward zero onto the grid. With a 30% step, one step down from
        // 100 gives raw 70 and lands on 60. A raw of -40 gives -30, which is clamped to 0.
        val target = if (raw >= 100) 100 else ((raw / stepPercent) * stepPercent).coerceAtLeast(0)
        // At a hard stop nothing changes, so there is no haptic and no listener call.
        if (target == old) return
        percent = target
        // Haptics: firm click at the hard stops; light tick on every step when the control step is
        // at least 5%, otherwise only when a 5% boundary is crossed.
        if (target == 0 || target == 100) {
            haptic(strong = true)
        } else if (stepPercent >= TICK_EVERY || old / TICK_EVERY != target / TICK_EVERY) {
            haptic(strong = false)
        }
        listener?.onPercentChanged(target, fromToggle = false)
    }

    /** Center tap: snap between off and the last on level. */
    private fun toggle() {
        percent = if (_percent > 0) 0 else lastOnPercent
        haptic(strong = true)
        listener?.onPercentChanged(_percent, fromToggle = true)
    }

    private fun haptic(strong: Boolean) {
        performHapticFeedback(
            when {
                // CONFIRM exists only from API 30; older devices use VIRTUAL_KEY.
                strong && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                    HapticFeedbackConstants.CONFIRM
                strong -> HapticFeedbackConstants.VIRTUAL_KEY
                else -> HapticFeedbackConstants.CLOCK_TICK
            }
        )
    }

    private fun isInCenter(x: Float, y: Float): Boolean {
        val r = min(width, height) / 2f
        // The tap zone is a square with a half-side of 0.55 of the half-size, not a circle.
        return abs(x - width / 2f) < r * 0.55f && abs(y - height / 2f) < r * 0.55f
    }

    private fun updateAccessibility() {
        contentDescription = "$title $_percent %"
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // Keeps the whole stroke inside the view with a 4dp margin.
        val radius = min(width, height) / 2f - stroke / 2f - 4f * density
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)

        // Glow behind the arc grows with the level.
        if (_percent > 0) {
            // At 50% the alpha is 120; at 100% it reaches the 200 cap.
            val a = (40 + _percent * 1.6f).toInt().coerceAtMost(200)
            glowPaint.shader = RadialGradient(
                cx, cy, radius * 0.85f, Color.argb(a, 255, 196, 110), Color.TRANSPARENT, Shader.TileMode.CLAMP
            )
            canvas.drawCircle(cx, cy, radius * 0.85f, glowPaint)
        }

        canvas.drawArc(arcBounds, START_ANGLE, SWEEP, false, trackPaint)
        // 0–100% maps to 0–270°; 50% sweeps 135°.
        val sweep = SWEEP * _percent / 100f
        // A zero sweep is skipped, so at 0% only the track and the knob are drawn.
        if (_percent > 0) canvas.drawArc(arcBounds, START_ANGLE, sweep, false, valuePaint)

        // Knob at the arc end shows the exact position of the level.
        val knobAngle = Math.toRadians((START_ANGLE + sweep).toDouble())
        canvas.drawCircle(
            cx + cos(knobAngle).toFloat() * radius,
            cy + sin(knobAngle).toFloat() * radius,
            stroke * 0.7f,
            knobPaint
        )

        val maxWidth = radius * 1.4f
        val titleText = TextUtils.ellipsize(title, titlePaint, maxWidth, TextUtils.TruncateAt.END)
        canvas.drawText(titleText, 0, titleText.length, cx, cy - 34f * density, titlePaint)
        canvas.drawText(
            if (_percent == 0) offText else "$_percent%",
            cx,
            cy + 16f * density,
            percentPaint
        )
        if (status.isNotEmpty()) {
            statusPaint.color = if (statusIsError) ERROR else SUBTITLE
            val statusText = TextUtils.ellipsize(status, statusPaint, radius * 0.9f, TextUtils.TruncateAt.END)
            canvas.drawText(statusText, 0, statusText.length, cx, cy + radius - 2f * density, statusPaint)
        }
    }

    private companion object {
        const val START_ANGLE = 135f
        const val SWEEP = 270f
        /** Scroll travel in density-independent pixels per percent step. */
        const val PX_PER_PERCENT = 3f
        /** Spacing of the light haptic ticks in percent when the control step is finer. */
        const val TICK_EVERY = 5

        val GREEN = Color.parseColor("#69C350")
        val TRACK = Color.parseColor("#2A2A2E")
        val SUBTITLE = Color.parseColor("#8E8E93")
        val ERROR = Color.parseColor("#FF5A4F")
    }
}
