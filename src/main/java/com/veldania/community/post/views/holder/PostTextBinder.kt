/*
 * Binds a post item: its HTML description, a clickable row of its tags, the like count, and the
 * share, like and bookmark buttons. Like and bookmark clicks change the icon and the post's own
 * likedBy or bookmarked flag at once, then call the view model. When logged out, they open
 * LoginActivity with the intended action instead. A long tag row is cut near 50 characters and
 * ends in "...See more". Each word gets a HashtagClickSpan that either expands the row by calling
 * setTextWithLinks again or opens the tag's HashTagFragment, and LinkTouchListener turns touches
 * on the row into span clicks.
 */
package com.veldania.community.post.views.holder

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.veldania.R
import com.veldania.activities.BaseActivity
import com.veldania.activities.login.LoginActivity
import com.veldania.community.hashtag.HashTagFragment
import com.veldania.community.post.PostActions
import com.veldania.community.post.models.Post
import com.veldania.community.post.models.Tags
import com.veldania.community.post.viewmodels.PostViewModel
import com.veldania.databinding.PostItemBinding
import com.veldania.utils.AppUtils2
import com.veldania.utils.NumberUtils
import com.veldania.utils.PrefsHelper
import java.text.BreakIterator
import java.util.Locale

object PostTextBinder {

    fun bindPost(
        binding: PostItemBinding,
        post: List<Post>,
        viewModel: PostViewModel,
        apiPosition: Int
    ) {
        // Link movement lets spans inside the HTML description receive taps.
        binding.postText.movementMethod = LinkMovementMethod.getInstance()
        binding.postText.text = AppUtils2.fromHtmlCompat(post[apiPosition].description.trim())

        val tagRowText = joinTags(post[apiPosition].tags)
        if (tagRowText != "") {
            // Setting the text as SPANNABLE makes the TextView keep that buffer type for later
            // setText calls, which the Spannable cast in setTextWithLinks depends on.
            binding.tagsText.setText(tagRowText, TextView.BufferType.SPANNABLE)
            binding.tagsText.visibility = View.VISIBLE
            binding.tagsText.movementMethod = LinkMovementMethod.getInstance()
            // fullText is empty here, so a row of 50 or more characters is first shown truncated.
            setTextWithLinks(tagRowText, binding.tagsText, post[apiPosition].tags, "", viewModel)
            binding.tagsText.setOnTouchListener(LinkTouchListener())
        } else {
            binding.tagsText.text = ""
            binding.tagsText.visibility = View.GONE
        }

        binding.likeText.setText(post[apiPosition].likeCount)

        // Resets click state that a previous click on this recycled view may have disabled.
        binding.bookmarkIcon.isClickable = true
        binding.bookmarkIcon.isEnabled = true
        binding.likeAnimation.isClickable = true
        binding.likeAnimation.isEnabled = true

        binding.shareIcon.setOnClickListener {
            viewModel.getLoading().value = false
            // Shares the description as rendered, with the HTML already turned into text.
            PostActions.sharePost(it.context, post[apiPosition], binding.postText.text.toString())
        }

        if (post[apiPosition].likedBy == 1) {
            binding.likeAnimation.setImageResource(R.drawable.ic_thumbs_up_fill)
        } else {
            binding.likeAnimation.setImageResource(R.drawable.ic_thumbs_up)
        }

        if (post[apiPosition].bookmarked == 1) {
            binding.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled)
        } else {
            binding.bookmarkIcon.setImageResource(R.drawable.ic_bookmark)
        }

        binding.likeAnimation.setOnClickListener {
            // Disabled to stop repeat taps. Only posts with displayTypeId "1" are re-enabled,
            // after 200 ms; others stay disabled until bindPost runs again.
            binding.likeAnimation.isEnabled = false
            binding.likeAnimation.isClickable = false

            // likedBy 0 gives target 1 (like); any other value gives 0.
            val liked = post[apiPosition].likedBy == 0
            val likeInt = if (liked) 1 else 0

            if (PrefsHelper.getBoolean(binding.likeAnimation.context, "login_status_new", false)) {
                if (likeInt == 1) {
                    binding.likeAnimation.setImageResource(R.drawable.ic_thumbs_up_fill)
                    viewModel.toggleLike(likeInt, post[apiPosition].id, apiPosition)
                    if (post[apiPosition].displayTypeId == "1") {
                        Handler().postDelayed({
                            binding.likeAnimation.isEnabled = true
                            binding.likeAnimation.isClickable = true
                        }, 200)
                    }
                    // The shown count is adjusted from the label text, not from the model. A label
                    // that does not parse counts as 0, so it becomes "1".
                    val localLikeCount = (NumberUtils.parseIntOrZero(binding.likeText.text.toString()) + 1)
                    binding.likeText.text = localLikeCount.toString()
                } else {
                    binding.likeAnimation.setImageResource(R.drawable.ic_thumbs_up)
                    val count = NumberUtils.parseIntOrZero(binding.likeText.text.toString())
                    var likeCount = ""
                    // A count that would reach 0 or less shows as blank: "1" becomes "" and "5"
                    // becomes "4".
                    if (count - 1 > 0) likeCount = "" + (count - 1)
                    binding.likeText.text = likeCount
                    viewModel.toggleLike(likeInt, post[apiPosition].id, apiPosition)
                    if (post[apiPosition].displayTypeId == "1") {
                        Handler().postDelayed({
                            binding.likeAnimation.isEnabled = true
                            binding.likeAnimation.isClickable = true
                        }, 200)
                    }
                }
                // Stored so the next tap sends the opposite status.
                post[apiPosition].likedBy = likeInt
            } else {
                viewModel.getLoading().value = false
                // Logged out: the extras record action, target status, post id and position for
                // the login result (request code 9003). The cast requires the context to be a
                // BaseActivity.
                val intent = Intent(binding.likeAnimation.context, LoginActivity::class.java)
                intent.putExtra("is_from_community", true)
                val extras = Bundle().apply {
                    putString("action", "like")
                    putInt("status", likeInt)
                    putString("extra_id", post[apiPosition].id)
                    putInt("position", apiPosition)
                }
                intent.putExtra("data", extras)
                (binding.likeAnimation.context as BaseActivity).startActivityForResult(intent, 9003)
            }
        }

        binding.bookmarkIcon.setOnClickListener {
            binding.bookmarkIcon.isClickable = false
            binding.bookmarkIcon.isEnabled = false

            // Same flip as for likes: 0 gives 1, and any other value gives 0.
            val bookmarked = post[apiPosition].bookmarked == 0
            val bookmarkInt = if (bookmarked) 1 else 0

            if (PrefsHelper.getBoolean(binding.likeAnimation.context, "login_status_new", false)) {
                if (bookmarkInt == 1) {
                    binding.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled)
                } else {
                    binding.bookmarkIcon.setImageResource(R.drawable.ic_bookmark)
                }
                // Stored before the view model call, while for likes the call comes first.
                post[apiPosition].bookmarked = bookmarkInt
                // Re-enabled at once for displayTypeId "1"; otherwise the icon stays disabled
                // until rebind.
                if (post[apiPosition].displayTypeId == "1") {
                    binding.bookmarkIcon.isClickable = true
                    binding.bookmarkIcon.isEnabled = true
                }
                viewModel.toggleBookmark(bookmarkInt, post[apiPosition].id, apiPosition)
            } else {
                viewModel.getLoading().value = false
                // Same login hand-off as for likes, with action "bookmark".
                val intent = Intent(binding.likeAnimation.context, LoginActivity::class.java)
                intent.putExtra("is_from_community", true)
                val extras = Bundle().apply {
                    putString("action", "bookmark")
                    putInt("status", bookmarkInt)
                    putString("extra_id", post[apiPosition].id)
                    putInt("position", apiPosition)
                }
                intent.putExtra("data", extras)
                (binding.likeAnimation.context as BaseActivity).startActivityForResult(intent, 9003)
            }
        }
    }

    /**
     * Exact, case-sensitive match against tagName, the same string joinTags put in the row. The
     * first match wins, and "" means no tag, which onClick treats as no navigation.
     */
    private fun findTagValue(word: String, tags: List<Tags>): String {
        for (tag in tags) {
            if (tag.tagName == word) return tag.tagId
        }
        return ""
    }

    private fun joinTags(tags: List<Tags>): String {
        // Each name is followed by one space and the final trim drops the last one: ["#a", "#b"]
        // gives "#a #b". An empty list gives "", which hides the row.
        var tagString = ""
        for (tag in tags) {
            if (tagString == "") {
                tagString = tag.tagName + " "
            } else {
                tagString = tagString + tag.tagName + " "
            }
        }
        return tagString.trim()
    }

    private fun createHashtagSpan(
        word: String,
        tags: List<Tags>,
        fullText: String,
        textView: TextView,
        displayText: String,
        viewModel: PostViewModel
    ): ClickableSpan = HashtagClickSpan(word, fullText, textView, tags, displayText, viewModel)

    /**
     * Needs text of at least 50 characters, which setTextWithLinks ensures. Example: seven
     * "#fashion" tags give a 62-character row with '#' at 0, 9, 18 and so on up to 54. Walking
     * back from 50, the prefix of length 46 is the first to end in " #" (the '#' at 45). The
     * result is the first 44 characters trimmed, which is five tags.
     */
    private fun truncateText(text: String): String {
        // Step back from 50 chars until a hashtag boundary is found, then cut before it
        var endCount = 50
        while (endCount >= 2 && !text.subSequence(0, endCount).toString().endsWith(" #")) {
            endCount--
        }
        // There is no " #" in the first 50 characters, for example when the row starts with one
        // very long tag. The text is then cut at the first " #" anywhere, or kept whole if there
        // is none.
        if (endCount < 2) {
            val next = text.indexOf(" #")
            return if (next < 0) text.trim() else text.substring(0, next).trim()
        }
        return text.subSequence(0, endCount - 2).toString().trim()
    }

    private fun setTextWithLinks(
        text: String,
        postText: TextView,
        tags: List<Tags>,
        fullText: String,
        viewModel: PostViewModel
    ) {
        // The first call passes fullText "", so rows of 50 or more characters are truncated. An
        // expand click passes the shown text, which contains ".See more", as fullText, so the
        // whole row is kept.
        val finalText = if (fullText.trim().contains(".See more") || text.length < 50) {
            text
        } else {
            truncateText(text) + "...See more"
        }
        postText.text = finalText

        // This cast works only because the view's buffer type is SPANNABLE, so the text just set
        // is read back as that buffer.
        val spannable = postText.text as Spannable
        val wordIterator = BreakIterator.getWordInstance(Locale.US)
        wordIterator.setText(finalText)
        var start = wordIterator.first()
        var end = wordIterator.next()

        while (end != BreakIterator.DONE) {
            val word = finalText.substring(start, end)
            if (word.trim().length == 1 || word.trim() == ".See") {
                // Start stays put so a single "#" joins the following word
                end = wordIterator.next()
                continue
            }
            // Every non-blank segment gets a span, not only hashtags; onClick ignores words that
            // neither start with "#" nor are a see-more marker.
            if (word.trim().isNotEmpty()) {
                // Each span carries the untruncated row and the shown text, so a see-more click
                // can rebuild the row in full.
                spannable.setSpan(createHashtagSpan(word, tags, text, postText, finalText, viewModel), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (word.contains("See more")) {
                    // The grey span covers the whole suffix, starting at its first occurrence.
                    val seeMoreStart = finalText.indexOf("...See more")
                    val seeMoreEnd = seeMoreStart + "...See more".length
                    spannable.setSpan(ForegroundColorSpan(Color.parseColor("#757575")), seeMoreStart, seeMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            start = end
            end = wordIterator.next()
        }
    }

    // ------------------------
    // Nested classes
    // ------------------------

    class HashtagClickSpan(
        private val word: String,
        private val fullText: String,
        private val textView: TextView,
        private val tags: List<Tags>,
        private val displayText: String,
        private val viewModel: PostViewModel
    ) : ClickableSpan() {

        /**
         * A see-more marker re-runs setTextWithLinks with the stored row as text and the shown
         * text as fullText, which keeps the full row. A hashtag opens HashTagFragment through
         * BaseActivity.addFragmentUnique only when findTagValue finds its id, so the context must
         * be a BaseActivity.
         */
        override fun onClick(view: View) {
            Log.d("Clicked word is : ", word)
            if (word == ".See more" || word == ".See less") {
                setTextWithLinks(fullText, textView, tags, displayText, viewModel)
            } else if (word.startsWith("#")) {
                val tagId = findTagValue(word, tags)
                if (tagId != "") {
                    viewModel.getLoading().value = false
                    (view.context as BaseActivity).addFragmentUnique(
                        HashTagFragment.newInstance(tagId, word), "product_list"
                    )
                }
            }
        }

        /**
         * Not calling super leaves the text in the TextView's own colour and without the default
         * underline; only linkColor is changed.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.linkColor = Color.BLACK
            ds.isUnderlineText = false
        }
    }

    /**
     * LinkTouchListener forwards touches to ClickableSpan if present inside TextView.
     * If none found, returns false so TextView keeps default behaviour.
     */
    class LinkTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val textView = v as TextView
            val text = textView.text
            if (text is Spanned) {
                val action = event.action
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    // Touch coordinates become layout coordinates: padding is removed and scroll
                    // is added, then the point is mapped to a line and a character offset.
                    var x = event.x.toInt()
                    var y = event.y.toInt()

                    x -= textView.totalPaddingLeft
                    y -= textView.totalPaddingTop

                    x += textView.scrollX
                    y += textView.scrollY

                    val layout = textView.layout
                    val line = layout.getLineForVertical(y)
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())

                    // Spans are searched at that single offset; a touch past a line's end maps to
                    // the nearest offset on that line.
                    val links = text.getSpans(off, off, ClickableSpan::class.java)
                    if (links.isNotEmpty()) {
                        // DOWN is also claimed with true so that the view gets the UP, and only UP
                        // fires the click. Returning true also keeps TextView.onTouchEvent and its
                        // LinkMovementMethod from handling the same touch, so the span is clicked
                        // once.
                        if (action == MotionEvent.ACTION_UP) {
                            // call first clickable span
                            links[0].onClick(textView)
                        }
                        return true
                    }
                }
            }
            return false
        }
    }
}
