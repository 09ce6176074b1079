/*
 * Builds and shows a bottom sheet that asks the user for a cancellation reason and hands back a
 * single string through a FeedbackListener. FeedbackSheetBuilder gathers the reasons and optional
 * colors, and build() creates a RoundedCornerBottomSheet for the feedback layout with the builder
 * registered as its listener. The FeedbackSheet it returns can only show that sheet. Once the
 * sheet's view exists, onViewCreated binds the views, adds one radio button per reason, wires the
 * click and text handlers, and tints the submit button. Submit reports the chosen reason or the
 * typed details, skip reports a fixed marker, and onDismiss reports an empty string.
 */
package com.payu.commonui.view.customViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import com.payu.commonui.R
import com.payu.commonui.model.listeners.FeedbackListener
import com.payu.commonui.model.widgets.RoundedCornerBottomSheet
import com.payu.commonui.utils.RegexMatchers

class FeedbackSheet(private val fragmentManager: FragmentManager, private val tag: String, private val sheet: RoundedCornerBottomSheet) {
    /**
     * The builder also acts as the sheet's listener. bottomSheet is set in build(), and the view
     * fields are set in onViewCreated, so every handler depends on build() and then show() having
     * run first.
     */
    class FeedbackSheetBuilder(private val context: Context, private val fragmentManager: FragmentManager, private val className: String) : RoundedCornerBottomSheet.BottomSheetListener {
        private lateinit var bottomSheet: RoundedCornerBottomSheet
        private lateinit var submitButton: Button
        private lateinit var skipTextView: TextView
        private lateinit var reasonGroup: RadioGroup
        private lateinit var detailsInput: EditText
        private var listener: FeedbackListener? = null
        /**
         * Starts as an empty list and becomes null only when setReasons is given null with
         * integrateWithPayU false.
         */
        private var reasons: ArrayList<String>? = arrayListOf()
        private var accentColor: String? = null
        private var textColorHex: String? = null

        private var selectedReason: String? = null
        private var detailsVisible = false
        /**
         * Radio id that reveals the details input. Ids are index + 1, so a value equal to the list
         * size marks the last reason, while -1 matches no button.
         */
        private var otherOptionId = -1

        fun setReasons(reasons: ArrayList<String>?, integrateWithPayU: Boolean): FeedbackSheetBuilder {
            if (integrateWithPayU) {
                // Appends the built-in reasons to the current list
                this.reasons?.addAll(context.resources.getStringArray(R.array.userCancellationFeedback))
                // The reasons argument is ignored on this branch. For example, if the list holds 5
                // strings after appending, otherOptionId is 5 and the fifth button opens the
                // details box.
                otherOptionId = this.reasons?.size ?: 0
            } else {
                this.reasons = reasons
                // The caller's list replaces the current one and its last entry becomes the
                // free-text option. A null list gives -1, so no button shows the details input.
                otherOptionId = this.reasons?.size ?: -1
            }
            return this
        }

        fun setListener(listener: FeedbackListener): FeedbackSheetBuilder {
            this.listener = listener
            return this
        }

        fun setAccentColor(primaryColor: String?): FeedbackSheetBuilder {
            this.accentColor = primaryColor
            return this
        }

        fun setTextColorHex(secondaryColor: String?): FeedbackSheetBuilder {
            this.textColorHex = secondaryColor
            return this
        }

        /**
         * populateReasons runs after the views are bound because its checked listener changes
         * submitButton and detailsInput. Submit starts dimmed and disabled until a reason is
         * picked or text is typed.
         */
        override fun onViewCreated(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
            submitButton = view.findViewById(R.id.btnSubmit)
            skipTextView = view.findViewById(R.id.tvSkip)
            reasonGroup = view.findViewById(R.id.rgUserCancelReasons)
            detailsInput = view.findViewById(R.id.etCancellationDetails)
            populateReasons()
            setupListeners()
            submitButton.alpha = 0.5f
            submitButton.isEnabled = false
            // The accent color is used only when it matches RegexMatchers.colorCodePattern, so
            // Color.parseColor gets a checked string, and the matcher is also stored in
            // RegexMatchers.colorCodeMatcher. mutate() keeps the tint from reaching other views
            // that share the drawable.
            if (!accentColor.isNullOrEmpty() && RegexMatchers.colorCodePattern!!.matcher(accentColor).also { RegexMatchers.colorCodeMatcher = it }.matches() && submitButton.background != null) {
                val wrappedDrawable = DrawableCompat.wrap(submitButton.background)
                wrappedDrawable.mutate()
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor(accentColor))
            } else {
                submitButton.background?.let {
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    wrappedDrawable.mutate()
                    DrawableCompat.setTint(wrappedDrawable, context.resources.getColor(R.color.one_payu_colorPrimary))
                }
            }
            // Same pattern check for the submit text color, falling back to the base text color.
            if (!textColorHex.isNullOrEmpty() && RegexMatchers.colorCodePattern!!.matcher(textColorHex).also { RegexMatchers.colorCodeMatcher = it }.matches()) {
                val secondaryColor = Color.parseColor(textColorHex)
                submitButton.setTextColor(secondaryColor)
            } else {
                submitButton.setTextColor(ContextCompat.getColor(context, R.color.one_payu_baseTextColor))
            }
        }

        override fun onDismiss() {
            // An empty string tells the listener that the sheet closed through onDismiss with no
            // reason given.
            listener?.onFeedback("")
        }

        private fun setupListeners() {
            submitButton.setOnClickListener { onSubmitClicked() }
            skipTextView.setOnClickListener { onSkipClicked() }
            detailsInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    // Spaces and newlines are removed so that whitespace-only input keeps submit
                    // disabled. For example, " \n " becomes "" and leaves the button at alpha 0.5.
                    // Tabs are not removed.
                    val inputDetails = editable.toString().replace(" ", "").replace("\n", "")
                    if (editable.isNullOrEmpty() || inputDetails.isEmpty()) {
                        submitButton.alpha = 0.5f
                        submitButton.isEnabled = false
                    } else {
                        submitButton.alpha = 1f
                        submitButton.isEnabled = true
                    }
                }
            })
        }

        private fun onSubmitClicked() {
            bottomSheet.dismissAllowingStateLoss()
            // When the free-text option is chosen, the typed details replace that option's label.
            // If no reason was picked, orEmpty reports "".
            if (detailsVisible) {
                selectedReason = detailsInput.text.toString()
            }
            listener?.onFeedback(selectedReason.orEmpty())
            reasonGroup.removeAllViews()
        }

        private fun onSkipClicked() {
            bottomSheet.dismissAllowingStateLoss()
            // A fixed marker lets the listener tell a skip apart from the empty string sent by
            // onDismiss.
            listener?.onFeedback("PayU - Skipped")
            reasonGroup.removeAllViews()
        }

        private fun populateReasons() {
            // A null or empty list adds no buttons and no checked listener.
            if (reasons.isNullOrEmpty()) return
            reasons?.forEachIndexed { index, reason ->
                val radioButton = RadioButton(context)
                val drawable = ContextCompat.getDrawable(context, R.drawable.custom_radio_button)
                radioButton.buttonDrawable = drawable
                // The accent color is checked again for each button and falls back to the primary
                // color resource when it fails the pattern.
                val primaryColor = if (accentColor.isNullOrEmpty() || !RegexMatchers.colorCodePattern!!.matcher(accentColor).also { RegexMatchers.colorCodeMatcher = it }.matches()) {
                    ContextCompat.getColor(context, R.color.one_payu_colorPrimary)
                } else {
                    Color.parseColor(accentColor)
                }
                val defaultColorStateList = ContextCompat.getColorStateList(context, R.color.payu_color_7B7B7B)
                // ColorStateList takes the first state that matches. The empty state array matches
                // every state, so it must come last, otherwise the checked color would never
                // apply.
                val states = arrayOf(
                        intArrayOf(android.R.attr.state_checked), // checked
                        intArrayOf() // unchecked
                )
                val colors = defaultColorStateList?.let {
                    intArrayOf(
                            primaryColor,
                            it.defaultColor
                    )
                }
                val colorStateList = ColorStateList(states, colors)
                radioButton.buttonTintList = colorStateList
                radioButton.text = reason
                val textColorStateList = ContextCompat.getColorStateList(context, R.color.payu_color_7B7B7B)
                radioButton.setTextColor(textColorStateList)
                val layoutParams = RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(0, 28, 0, 28)
                radioButton.setPadding(15, 0, 0, 0)
                // Ids start at 1, so the checked listener subtracts 1 to find the reason. For
                // example, the third reason gets id 3 and maps back to reasons[2].
                radioButton.id = index + 1
                radioButton.layoutParams = layoutParams
                radioButton.isSingleLine = false
                reasonGroup.addView(radioButton)
            }
            reasonGroup.setOnCheckedChangeListener { _, i ->
                if (i == otherOptionId) {
                    submitButton.alpha = 0.5f
                    submitButton.isEnabled = false
                    detailsVisible = true
                    detailsInput.visibility = View.VISIBLE
                } else {
                    submitButton.alpha = 1f
                    submitButton.isEnabled = true
                    detailsVisible = false
                    detailsInput.visibility = View.GONE
                }
                // For the free-text option this stores the label, and onSubmitClicked later
                // replaces it with the typed text.
                selectedReason = reasons?.get(i - 1)
            }
        }

        fun build(): FeedbackSheet {
            // The layoutId argument selects the sheet's layout. Registering the builder as
            // bottomSheetListener is what makes the sheet call onViewCreated and onDismiss.
            bottomSheet = RoundedCornerBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt("layoutId", R.layout.user_cancellation_feedback_bottomsheet)
                }
                bottomSheetListener = this@FeedbackSheetBuilder
            }
            // className becomes the fragment tag that show() uses.
            return FeedbackSheet(fragmentManager, className, bottomSheet)
        }
    }

    /**
     * opens user cancellation feedback dialog
     */
    fun show() {
        sheet.show(fragmentManager, tag)
    }
}
