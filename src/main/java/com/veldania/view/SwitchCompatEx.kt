/*
 * A SwitchCompat that swaps its background, track and thumb for its own GradientDrawables and
 * draws labels on them. The track is a stroked pill whose left and right halves show textOff and
 * textOn. The thumb is a half-width pill that shows the label of the current state. onSizeChanged
 * sizes both drawables from the view size, and each drawable's onBoundsChange recomputes its
 * corner radius and text area. The companion values are computed once from the system display
 * metrics rather than the view's context.
 */
package com.veldania.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.SwitchCompat

class SwitchCompatEx : SwitchCompat {

    companion object {
        val thumbColor = Color.parseColor("#F5F5F5F5")
        val trackColor = Color.parseColor("#e0e0e0")
        /**
         * 2dp converted to pixels and truncated by toInt, so density 2.625 gives 5.25 and then 5.
         */
        val strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics
        ).toInt()
        private val textColor = Color.parseColor("#757575")

        private val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 14F, Resources.getSystem().displayMetrics
        )
        val checkedColor = Color.parseColor("#24a3b5")

        private val whiteColor = -1
        private val thumbTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 14F, Resources.getSystem().displayMetrics
        )

        // draws the text centred inside the given bounds
        fun drawCenteredText(canvas: Canvas, bounds: Rect, paint: Paint, text: CharSequence?) {
            // A null label draws nothing.
            if (text == null) {
                return
            }
            val textRect = RectF()
            textRect.right = paint.measureText(text, 0, text.length)
            textRect.bottom = paint.descent() - paint.ascent()
            textRect.left += bounds.centerX() - textRect.centerX()
            // textRect starts at 0,0 sized to the text, then is shifted so the centres match;
            // adding -ascent turns the top into a baseline. Example: bounds centre (100,50), width
            // 40, ascent -12, descent 4 gives x = 80 and y = 50 - 8 + 12 = 54.
            textRect.top += bounds.centerY() - textRect.centerY() - paint.ascent()
            canvas.drawText(text.toString(), textRect.left, textRect.top, paint)
        }
    }

    /**
     * Re-read on every access, so the thumb text follows isChecked.
     */
    private val thumbLabel: CharSequence? get() = if (isChecked) textOn else textOff

    /**
     * The casts rely on the constructors having installed these GradientDrawable subclasses; any
     * other drawable type throws ClassCastException here. The thumb gets half the width, matching
     * one track half.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        (trackDrawable as GradientDrawable).setSize(width, height)
        (thumbDrawable as GradientDrawable).setSize(width / 2, height)
    }


    /**
     * A null context throws at context!! before the superclass runs.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        background = null
        trackDrawable = TrackDrawable()
        thumbDrawable = ThumbDrawable()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        background = null
        trackDrawable = TrackDrawable()
        setThumbDrawable(ThumbDrawable())
    }


    // to define paint properties for text on track
    private val trackTextPaint = Paint().apply {
        isAntiAlias = true
        // The SwitchCompatEx qualifier is needed because inside apply a bare textSize means the
        // Paint's own property.
        textSize = SwitchCompatEx.textSize
        color = SwitchCompatEx.textColor
    }

    // to define paint properties for text on thumb
    private val thumbTextPaint = Paint().apply {
        isAntiAlias = true
        textSize = SwitchCompatEx.thumbTextSize
        color = SwitchCompatEx.whiteColor
    }

    // for switch track drawable
    inner class TrackDrawable() : GradientDrawable() {

        private val offBounds = Rect()
        private val onBounds = Rect()


        override fun draw(canvas: Canvas) {
            super.draw(canvas)

            drawCenteredText(canvas, offBounds, trackTextPaint, textOff)

            drawCenteredText(canvas, onBounds, trackTextPaint, textOn)

            this@SwitchCompatEx.invalidate()
            this@SwitchCompatEx.requestLayout()
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)
            // Half the height as the radius gives fully round ends.
            cornerRadius = bounds.height() / 2f
            offBounds.set(bounds)
            // Splits the track in two halves: bounds 0..200 gives off 0..100 and on 100..200. The
            // split is measured from the left edge.
            offBounds.right = offBounds.left + bounds.width() / 2
            onBounds.set(offBounds)
            // With an odd width such as 201, both halves are 100 wide, so the last pixel column
            // belongs to neither half.
            onBounds.offset(offBounds.width(), 0)
        }


        init {
            // The track gets a thumbColor fill and a trackColor outline, strokeWidth pixels wide.
            setColor(thumbColor)
            setStroke(strokeWidth, trackColor)
        }


    }

    inner class ThumbDrawable() : GradientDrawable() {

        private val bounds = Rect()


        override fun draw(canvas: Canvas) {
            super.draw(canvas)

            // Only the label of the current state is drawn on the thumb.
            drawCenteredText(canvas, bounds, thumbTextPaint, thumbLabel)


            this@SwitchCompatEx.invalidate()
            this@SwitchCompatEx.requestLayout()
        }

        override fun onBoundsChange(newBounds: Rect) {
            super.onBoundsChange(newBounds)
            cornerRadius = newBounds.height() / 2f
            bounds.set(newBounds)
        }


        init {
            // Fill only, with no stroke.
            setColor(checkedColor)
        }


    }
}
