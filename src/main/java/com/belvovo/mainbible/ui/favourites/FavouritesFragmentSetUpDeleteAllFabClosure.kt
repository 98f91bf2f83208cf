/*
 * Asks for confirmation before deleting every favourite verse. Each click inflates the yes/no
 * layout, builds a new bottom sheet and stores it on the fragment. "Yes" calls the view model's
 * deleteAll and closes the sheet, and "No" only closes it.
 */
package com.belvovo.mainbible.ui.favourites

import android.view.View
import android.widget.Button
import com.belvovo.mainbible.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class FavouritesFragmentSetUpDeleteAllFabClosure(private val fragment: FavouritesFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val dialogView = fragment._inflater.inflate(R.layout.view_delete_all_dialog, null)

        // A fresh dialog replaces the fragment's field on every click, so both button handlers
        // dismiss the sheet that is currently showing.
        fragment.bottomSheetDialog = BottomSheetDialog(fragment._root.context)
        fragment.bottomSheetDialog.setTitle(fragment._root.context.getString(R.string.app_name))

        val btnYes = dialogView.findViewById<Button>(R.id.btnYes)
        btnYes.setOnClickListener {
            fragment.favouritesViewModel.deleteAll()
            fragment.bottomSheetDialog.dismiss()
        }

        val btnNo = dialogView.findViewById<Button>(R.id.btnNo)
        btnNo.setOnClickListener {
            fragment.bottomSheetDialog.dismiss()
        }

        // The content view must be set before show(), or the sheet appears without the buttons.
        fragment.bottomSheetDialog.setContentView(dialogView)
        fragment.bottomSheetDialog.show()
    }
}
