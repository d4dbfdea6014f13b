/*
 * Lists city strings in a RecyclerView and passes a tapped city to itemClicked. setList swaps in a
 * copy of the new list, sizes the host recycler to fit it and redraws all rows. Rows read destList
 * when they are bound and when they are tapped, so they follow the last list set. With no list,
 * the item count is zero.
 */
package com.ixreto.bo_nauf.ui.adapters

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixreto.bo_nauf.R

class SearchCityAdapter(
    val context: Context,
    private val cityRecycler: RecyclerView,
    var destList: List<String>? = null,
    val itemClicked: (String) -> Unit
) : RecyclerView.Adapter<SearchCityAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container = view.findViewById<TextView>(R.id.item_dropdown)
    }

    private fun getCitiesList(): List<String>? = destList

    fun setList(dest: List<String>) {
        destList = dest.toMutableList()
        // Hide the list when empty, wrap content up to 5 items, otherwise cap the height
        destList?.let {
            when (it.size) {
                0 -> {
                    // A zero height leaves no room for rows.
                    cityRecycler.layoutParams.height = 0
                }
                in 1..5 -> {
                    cityRecycler.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                else -> {
                    // Example: 180 dp at densityDpi 480, over the default 160, gives 180 * 3.0 =
                    // 540 px.
                    cityRecycler.layoutParams.height = convertDpToPixel(180, context)
                }
            }
        }


        notifyDataSetChanged()
    }

    private fun convertDpToPixel(dp: Int, context: Context): Int {
        return (dp * (context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.spinner_dropdown, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int  = destList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.container?.text = destList?.get(position)

        holder.container?.setOnClickListener {
            // Reads the list at tap time, so the city reported is the one now at that position.
            destList?.get(position)?.let { city -> itemClicked(city) }
        }
    }
}
