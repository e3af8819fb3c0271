/*
 * Draws a circular selector for a list of moods and turns rotary-encoder scroll and centre taps
 * into selection events. Callers set moods, activeIds, title, status and statusIsError, and each
 * setter stores the value and calls invalidate, so onDraw repaints from these fields plus the
 * private selected index. Rotary scroll adds up in a pixel counter that is turned into whole
 * steps, and each step goes through select, which passes the index through MoodWheel.wrap with the
 * list size and updates the accessibility description. A touch that both starts and ends inside a
 * central square reports the current index to the listener as a centre tap. All sizes are given in
 * dp and multiplied by the screen density.
 */
package com.calrovik.kerberos.moods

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
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * A jog wheel for stepping through the mood list:
 *
 * - rotary knob:  onGenericMotionEvent → ACTION_SCROLL steps by accumulated scroll
 * - centre tap:   onTouchEvent ACTION_UP in centre zone → [Listener.onCentreTap]
 *
 * Each step updates the selection and the centre readout and fires
 * [Listener.onSelectionChanged].
 */
class MoodWheelView(context: Context) : View(context) {

    /** Receives selection changes and centre taps. */
    interface Listener {
        /**
         * Called after a rotary step moves the selection, with the new index; select() itself does
         * not call it, so selecting from code is silent.
         */
        fun onSelectionChanged(index: Int)

        /** Called when the user presses the centre of the wheel to activate the selected mood. */
        fun onCentreTap(index: Int)
    }

    /**
     * When null, rotary steps still move the selection and taps still give haptic feedback, but
     * nobody is notified.
     */
    var listener: Listener? = null

    /** Moods shown on the wheel. */
    var moods: List<Mood> = emptyList()
        set(value) {
            field = value
            // Running select on the old index fits it to the new list size before onDraw reads
            // moods[selected]. For an empty list the index is left as it is, and drawing and input
            // handling return early on an empty list.
            if (value.isNotEmpty()) select(selected)
            invalidate()
        }

    /** Ids of the currently active moods. */
    var activeIds: Set<Int> = emptySet()
        set(value) {
            field = value
            invalidate()
        }

    /** Title shown above the selected mood name. */
    var title: String = ""
        set(value) {
            field = value
            invalidate()
        }

    /** Status line under the selection counter. */
    var status: String = ""
        set(value) {
            field = value
            invalidate()
        }

    var statusIsError: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /** Currently selected mood index. */
    var selected: Int = 0
        /**
         * Written only by select(), so it has always passed through MoodWheel.wrap.
         */
        private set

    private val density = resources.displayMetrics.density

    /**
     * Converts the encoder's AXIS_SCROLL value into pixels, so that the dp-based step size in
     * onGenericMotionEvent applies.
     */
    private val scrollFactor: Float =
        ViewConfigurationCompat.getScaledVerticalScrollFactor(
            ViewConfiguration.get(context),
            context
        )
    /**
     * Signed pixels of scroll that have not yet made a full step; the value is kept across events.
     */
    private var scrollAccumulator = 0f
    private val ringStroke = 3f * density

    /**
     * Filled in by onDraw on each frame with the square that bounds the ring, for drawArc.
     */
    private val arcBounds = RectF()

    private val ringPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = ringStroke
            color = TRACK
        }

    private val selectionArcPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 10f * density
            strokeCap = Paint.Cap.ROUND
            color = GREEN
        }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = DOT }

    private val activeRingPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f * density
            color = GREEN
        }

    private val selectedDotPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val namePaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = 24f * this@MoodWheelView.density
            isFakeBoldText = true
        }

    private val labelPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = SUBTITLE
            textAlign = Paint.Align.CENTER
            textSize = 11f * this@MoodWheelView.density
        }

    /**
     * Copies of labelPaint keep its colour and centre alignment, and only the size differs;
     * statusPaint's colour is set again on every draw.
     */
    private val titlePaint = TextPaint(labelPaint).apply { textSize = 13f * this@MoodWheelView.density }
    private val statusPaint = TextPaint(labelPaint).apply { textSize = 12f * this@MoodWheelView.density }

    init {
        // Rotary encoder events go to the focused view, so the view must be able to take focus, in
        // touch mode too.
        isFocusable = true
        isFocusableInTouchMode = true
        isHapticFeedbackEnabled = true
        setBackgroundColor(Color.BLACK)
    }

    // ------------------------------------------------------------------
    // Public controls
    // ------------------------------------------------------------------

    fun select(index: Int) {
        // contentDescription follows the selected name, and it becomes null when the list is
        // empty.
        selected = MoodWheel.wrap(index, moods.size)
        contentDescription = moods.getOrNull(selected)?.name
        invalidate()
    }

    // ------------------------------------------------------------------
    // Rotary input
    // ------------------------------------------------------------------

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_SCROLL &&
            event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER) &&
            moods.isNotEmpty()
        ) {
            // Accumulate scroll; every PX_PER_MOOD dp of scroll steps the selection by one,
            // the remainder carries over to the next event.
            scrollAccumulator += -event.getAxisValue(MotionEvent.AXIS_SCROLL) * scrollFactor
            // Example with density 2: one step is 32 px, so an accumulator of 70 gives 2 steps and
            // leaves 6. Because toInt truncates toward zero, -40 gives -1 step and leaves -8.
            val steps = (scrollAccumulator / (PX_PER_MOOD * density)).toInt()
            // Scroll below one step is still consumed by returning true, and it only builds up the
            // remainder.
            if (steps != 0) {
                scrollAccumulator -= steps * (PX_PER_MOOD * density)
                select(selected + steps)
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                // The listener is called after select, so it gets the index that is already in
                // range.
                listener?.onSelectionChanged(selected)
            }
            return true
        }
        return super.onGenericMotionEvent(event)
    }

    // ------------------------------------------------------------------
    // Centre tap
    // ------------------------------------------------------------------

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        when (event.action) {
            // The tap only counts if ACTION_DOWN also landed in the centre, because otherwise this
            // view never receives the ACTION_UP.
            MotionEvent.ACTION_UP -> {
                // Centre tap → notify the listener for the selected mood. The centre zone
                // spans 55 % of the wheel radius.
                if (isInCenter(event.x, event.y) && moods.isNotEmpty()) {
                    performHapticFeedback(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            HapticFeedbackConstants.CONFIRM
                        else HapticFeedbackConstants.VIRTUAL_KEY
                    )
                    listener?.onCentreTap(selected)
                    // Called after the listener, so any OnClickListener and the accessibility
                    // click event fire for centre taps only.
                    performClick()
                    true
                } else {
                    false
                }
            }
            // Returning false here gives up the gesture, so presses that start outside the centre
            // are ignored.
            MotionEvent.ACTION_DOWN -> isInCenter(event.x, event.y)
            else -> false
        }

    override fun performClick(): Boolean = super.performClick()

    /**
     * Tests a square, not a circle. Example: for a 400×300 view, r is 150 × 0.55 = 82.5, so the
     * hit zone is 200±82.5 by 150±82.5.
     */
    private fun isInCenter(x: Float, y: Float): Boolean {
        val cx = width / 2f
        val cy = height / 2f
        val r = (minOf(width, height) / 2f) * 0.55f
        return abs(x - cx) < r && abs(y - cy) < r
    }

    // ------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------

    private fun angleOf(index: Int): Float = -90f + (index * 360f / moods.size)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (moods.isEmpty()) return

        val cx = width / 2f
        val cy = height / 2f
        // The 14 dp margin keeps the 9 dp active ring and the stroke widths drawn around edge dots
        // inside the view.
        val radius = minOf(width, height) / 2f - 14f * density
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)

        val selectedMood = moods[selected]

        // Soft radial glow behind the centre readout, skipped for mood id 778
        if (selectedMood.id != 778) {
            // The gradient depends on cx, cy and radius, which follow the view size, so it is
            // rebuilt on each draw.
            glowPaint.shader = RadialGradient(
                cx,
                cy,
                radius * 0.8f,
                Color.argb(110, 255, 196, 110),
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(cx, cy, radius * 0.8f, glowPaint)
        }

        // Track ring
        canvas.drawCircle(cx, cy, radius, ringPaint)

        // Highlighted arc over the selected wedge, width scaled to wedge size
        val sweepBudget = 360f / moods.size
        // Example: 4 moods give a 90° wedge, and 0.6 of that is 54°, which is capped to 40°. 12
        // moods give 30° × 0.6 = 18°.
        val arcSweep = (sweepBudget * 0.6f).coerceAtMost(40f)
        // angleOf starts at -90°, which is the top, because canvas angles run clockwise from 3
        // o'clock. With 4 moods, index 1 is at 0°, the right side.
        canvas.drawArc(
            arcBounds,
            angleOf(selected) - arcSweep / 2f,
            arcSweep,
            false,
            selectionArcPaint
        )

        // Tick dots; active moods get an accent stroke
        val showLabels = moods.size <= MAX_LABELLED_MOODS
        // Labels sit 26 dp inside the ring, and they are drawn only when there are at most
        // MAX_LABELLED_MOODS moods.
        val labelRadius = radius - 26f * density
        // Available arc length between adjacent label centres (px).
        val arcLabelWidth = (2f * labelRadius * PI / moods.size).toFloat()
        // Example: with a label radius of 100 px and 8 moods, each label gets 2π·100/8 ≈ 78.5 px,
        // capped at 90 dp.
        val maxLabelWidth = 90f * density
        moods.forEachIndexed { i, mood ->
            val angleRad = Math.toRadians(angleOf(i).toDouble())
            val px = cx + cos(angleRad).toFloat() * radius
            val py = cy + sin(angleRad).toFloat() * radius

            // The selected dot is larger (6 dp against 4 dp) and white.
            if (i == selected) {
                canvas.drawCircle(px, py, 6f * density, selectedDotPaint)
            } else {
                canvas.drawCircle(px, py, 4f * density, dotPaint)
            }

            if (mood.id in activeIds) {
                canvas.drawCircle(px, py, 9f * density, activeRingPaint)
            }

            // The selected mood is left without a label because its name is drawn in the centre.
            if (showLabels && i != selected) {
                val lx = cx + cos(angleRad).toFloat() * labelRadius
                val ly = cy + sin(angleRad).toFloat() * labelRadius
                val tipLabel =
                    TextUtils.ellipsize(
                        mood.name,
                        labelPaint,
                        arcLabelWidth.coerceAtMost(maxLabelWidth),
                        TextUtils.TruncateAt.END
                    )
                // Moving the baseline down by a third of the text size roughly centres the glyphs
                // on the label point.
                canvas.drawText(tipLabel, 0, tipLabel.length, lx, ly + labelPaint.textSize / 3f, labelPaint)
            }
        }

        // All centre texts are ellipsized to 1.15 × radius so they fit inside the ring.
        val centerWidth = radius * 1.15f
        val titleText =
            TextUtils.ellipsize(title, titlePaint, centerWidth, TextUtils.TruncateAt.END)
        canvas.drawText(titleText, 0, titleText.length, cx, cy - 26f * density, titlePaint)

        val moodText =
            TextUtils.ellipsize(
                selectedMood.name,
                namePaint,
                centerWidth,
                TextUtils.TruncateAt.END
            )
        canvas.drawText(moodText, 0, moodText.length, cx, cy + 9f * density, namePaint)
        // Shown as one-based, so the third of eight moods reads "3 / 8".
        val countText = "${selected + 1} / ${moods.size}"
        canvas.drawText(countText, cx, cy + 30f * density, labelPaint)

        if (status.isNotEmpty()) {
            // The colour is chosen again on every draw because the shared paint keeps whatever
            // colour it was last given.
            statusPaint.color = if (statusIsError) ERROR else SUBTITLE
            val statusText =
                TextUtils.ellipsize(status, statusPaint, centerWidth, TextUtils.TruncateAt.END)
            canvas.drawText(statusText, 0, statusText.length, cx, cy + 50f * density, statusPaint)
        }
    }

    private companion object {
        const val MAX_LABELLED_MOODS = 8
        const val PX_PER_MOOD = 16f

        /**
         * These hex ARGB literals go beyond Int.MAX_VALUE, so Kotlin types them as Long, and
         * toInt() keeps the same 32 bits as a colour Int.
         */
        val GREEN = 0xFF69C350.toInt()

        val TRACK = 0xFF2A2A2E.toInt()
        val DOT = 0xFF5A5A60.toInt()
        val SUBTITLE = 0xFF8E8E93.toInt()
        val ERROR = 0xFFFF5A4F.toInt()
    }
}
