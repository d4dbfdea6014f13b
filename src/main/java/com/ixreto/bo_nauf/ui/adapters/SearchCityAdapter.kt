package com.ixreto.bo_nauf.ui.adapters

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixreto.bo_nauf.R

class SearchCityAdapter(
    val context: Context,
    private val cityRecycler: RecyclerView,
    var destMap: List<String>? = null,
    val itemClicked: (String) -> Unit
) : RecyclerView.Adapter<SearchCityAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container = view.findViewById<TextView>(R.id.item_dropdown)
    }

    private fun getCitiesList(): List<String>? = destMap

    fun setList(dest: List<String>) {
        // A copy, so later changes to the caller's list do not alter what the adapter shows.
        destMap = dest.toMutableList()
        // Hide the list when empty, wrap content up to 5 items, otherwise cap the height
        destMap?.let {
            when (it.size) {
                0 -> {
                    cityRecycler.layoutParams.height = 0
                }
                in 1..5 -> {
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
                    cityRecycler.layoutParams.height = -2
                }
                else -> {
                    cityRecycler.layoutParams.height = convertDpToPixel(180, context)
                }
            }
        }


        notifyDataSetChanged()
    }

    private fun convertDpToPixel(dp: Int, context: Context): Int {
        val resources: Resources = context.resources
        // Scales by densityDpi / 160. For example, 180 dp at 480 dpi gives 180 × 3 = 540 px.
        return (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.spinner_dropdown, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int  = destMap?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.container?.text = destMap?.get(position)

        holder.container?.setOnClickListener {
            // Looks up the item by the position captured when the row was bound.
            destMap?.get(position)?.let { it1 -> itemClicked(it1) }
        }
    }
}
