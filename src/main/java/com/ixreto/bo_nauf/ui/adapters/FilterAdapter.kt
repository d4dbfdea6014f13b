package com.ixreto.bo_nauf.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixreto.bo_nauf.R
import com.ixreto.bo_nauf.ui.fragment.ContentFragment

class FilterAdapter(var categoryList: List<String>, val fragment: ContentFragment
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val container: RelativeLayout = itemView.findViewById(R.id.item_dialog_container)
        val button: ImageView = container.findViewById(R.id.item_filter_check_button)
        val title: TextView = container.findViewById(R.id.item_filter_category_title)

    }

    /**
     * Filled both by taps and by the preselection in onBindViewHolder. getChosenCategories returns
     * this list.
     */
    private val chosenList = mutableListOf<String>()

    /** Rows already preselected, so a row bound again keeps what the taps made of it. */
    private val preselectedRows = mutableSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_filter, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val name = holder.title
        name.text = categoryList[position]


        holder.button.setOnClickListener {
            // The button's selected state drives whether the category is kept in chosenList.
            it.isSelected = !it.isSelected
            if (it.isSelected) chosenList.add(categoryList[position]) else chosenList.remove(categoryList[position])

        }


        // A recycled row shows this category's state, not the previous one's.
        holder.button.isSelected = chosenList.contains(categoryList[position])
        // Preselect the category, on the row's first bind, if any already filtered package belongs to it
        if (fragment.filteredPackages.isNotEmpty() && preselectedRows.add(position)){
            // A set, so a category that several packages share is added once.
            val matchedCategories = mutableSetOf<String>()
            for (pac in fragment.filteredPackages){
                if (categoryList[position] == pac.type) {
                    holder.button.isSelected = true
                    matchedCategories.add(categoryList[position])
                }
            }
            chosenList.addAll(matchedCategories)
        }

    }

    /**
     * Returns the adapter's own list, not a copy, so later taps show up to the caller.
     */
    fun getChosenCategories(): List<String> = chosenList


}
