/*
 * Shows five tappable stars in a row and keeps selectedStars as the count lit from the left.
 * onFinishInflate puts the stars in order into list and gives each one a toggle handler that calls
 * setSelected or setUnSelected with the star's index. Both methods relight the row and tell
 * listener which band the rating falls in.
 */
package com.ixreto.bo_nauf.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixreto.bo_nauf.R

class IPRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val TAG = "IPRatingBar"

    var listener: OnStarSelected? = null
    var selectedStars = 0
    /**
     * Holds the stars from left to right; a star's index here is the num passed to setSelected and
     * setUnSelected.
     */
    val list: MutableList<ImageView> = ArrayList()

    interface OnStarSelected {
        fun clickedOnFourStars()
        fun clickedOnFiveStars()
        fun clickedOnLessThenFIveStars()
        fun showSendButton()
        fun hideSendButton()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.ip_rating_bar, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnStarClickListener(listener)
        val ratingBarRoot = findViewById<IPRatingBar>(R.id.rating_bar)

        val star1 = ratingBarRoot.findViewById<ImageView>(R.id.star1)
        val star2 = ratingBarRoot.findViewById<ImageView>(R.id.star2)
        val star3 = ratingBarRoot.findViewById<ImageView>(R.id.star3)
        val star4 = ratingBarRoot.findViewById<ImageView>(R.id.star4)
        val star5 = ratingBarRoot.findViewById<ImageView>(R.id.star5)

        // add to list
        list.add(star1)
        list.add(star2)
        list.add(star3)
        list.add(star4)
        list.add(star5)

        // add on click listener
        for (imageView in list) {
            // The tapped star's state is flipped first, and that new state decides which method
            // runs.
            imageView.setOnClickListener {view ->
                view.isSelected = !view.isSelected
                val position = list.indexOf(imageView)
                if (view.isSelected) {
                    setSelected(position)
                } else {
                    setUnSelected(position)
                }
            }
        }
    }

    fun setOnStarClickListener(listener: OnStarSelected?) {
        this.listener = listener
    }

    /**
     * Clears the star at num and every star to its right, leaving num lit. For example, num 2
     * leaves stars 0 and 1, so selectedStars is 2. Zero lit hides the send button, four lit
     * reports four stars, and counts in between report fewer than five.
     */
    fun setUnSelected(num: Int) {
        if (num == 0) {
            listener?.hideSendButton()
        } else if (num < 4) listener?.clickedOnLessThenFIveStars()
        else listener?.clickedOnFourStars()
        selectedStars = num
        for (index in num until list.size) {
            list[index].isSelected = false
        }
        Log.i(TAG, "selected stars: " + (selectedStars))
    }

    /**
     * Lights stars 0 through num, so selectedStars is num + 1. For example, index 3 lights four
     * stars and reports four; index 4 reports five; lower indices show the send button and report
     * fewer than five.
     */
    fun setSelected(num: Int) {
        if (num == 4) {
            listener?.clickedOnFiveStars()
        } else if (num == 3) {
            listener?.clickedOnFourStars()
        } else {
            listener?.showSendButton()
            listener?.clickedOnLessThenFIveStars()
        }
        selectedStars = num + 1
        for (index in 0..num) {
            list[index].isSelected = true
        }
        Log.i(TAG, "selected stars: " + (selectedStars))
    }

    /**
     * Turns taps on or off for every star without changing which stars are lit.
     */
    fun setClickableStars(clickable: Boolean) {
        for (imageView in list) {
            imageView.isEnabled = clickable
            imageView.isClickable = clickable
        }
    }
}
