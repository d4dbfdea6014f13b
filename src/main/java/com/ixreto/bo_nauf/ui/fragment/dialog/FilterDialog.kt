/*
 * Shows a full-screen dialog that lists catList in a RecyclerView through FilterAdapter. When
 * confirm is pressed, it passes the categories the adapter reports as chosen to a
 * SetChosenCategoriesToFilter callback. onCreate stores the dialog itself in dialog before wiring
 * buttons and the adapter, because both read it.
 */
package com.ixreto.bo_nauf.ui.fragment.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixreto.bo_nauf.R
import com.ixreto.bo_nauf.ui.adapters.FilterAdapter
import com.ixreto.bo_nauf.ui.fragment.ContentFragment

class FilterDialog(context: Context, var catList : List<String> ,
                         var setChosenCategoriesToFilter: SetChosenCategoriesToFilter , val fragment : ContentFragment)
                            : Dialog(context, R.style.full_screen_dialog) {

    var dialog: Dialog? = null
    private var filterAdapter: FilterAdapter? = null

    /**
     * Looked up on every read; it stays null until onCreate sets dialog, and then setAdapter
     * attaches nothing.
     */
    private val categoriesRv: RecyclerView?
        get() = if (dialog != null) dialog!!.findViewById<RecyclerView>(R.id.categories_list_view) else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.dialog_filter)
        // Outside taps are ignored, so the buttons decide when it closes.
        this.setCanceledOnTouchOutside(false)
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog = this
        clickListener()
        setAdapter()
    }

    private fun setAdapter() {
        filterAdapter = FilterAdapter(catList , fragment)
        categoriesRv?.adapter = filterAdapter
    }

    private fun clickListener() {
        dialog?.findViewById<Button>(R.id.confirm_button)?.setOnClickListener {
            // The dialog closes before the callback runs; if the adapter was never built, the
            // callback is skipped.
            dialog?.dismiss()
            filterAdapter?.getChosenCategories()?.let { setChosenCategoriesToFilter.onConfirmClicked(it) }
        }
        dialog?.findViewById<ImageView>(R.id.cancel_button)?.setOnClickListener {
            // Cancel closes without calling the callback, so no change to the filter is reported.
            dialog?.dismiss()
        }
    }

    interface SetChosenCategoriesToFilter{
        fun onConfirmClicked(chosenCategories : List<String>)
    }
}
