/*
 * Shows the bible's books as a divided vertical list, Old Testament names before New, and opens
 * NavigateDialog from a floating button. All of this is set up in onCreateView on the freshly
 * inflated layout.
 */
package com.belvovo.mainbible.ui.bible

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB

class BibleFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_bible, container, false)

        // Old Testament, then New Testament: the order of the books in the bible data
        val bookNames = DB.books.oldTestament + DB.books.newTestament
        val recyclerView = root.findViewById<RecyclerView>(R.id.bibleRecyclerView)
        // Without a layout manager the RecyclerView lays out no items.
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        recyclerView.addItemDecoration(DividerItemDecoration(root.context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = BibleRecyclerAdapter(root.context, bookNames)

        root.findViewById<View>(R.id.navigateFab).setOnClickListener {
            NavigateDialog.show(requireContext(), layoutInflater)
        }
        return root
    }
}
