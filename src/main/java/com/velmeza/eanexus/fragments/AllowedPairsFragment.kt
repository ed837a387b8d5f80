/*
 * Lists the pairs that the host PairsActivity reports as allowed and lets each row's lot size and
 * number of trades be edited. The edit callback writes both values into the activity's pairs map,
 * saves with saveAllPairsToManager, and reloads this list. loadPairs rebuilds the list from
 * getAllowedPairs on every resume and every edit, and shows an empty-state layout instead when
 * nothing is allowed. AllPairsFragment also calls loadPairs after a toggle, when this fragment's
 * view fields may be null, and the ?. calls on them let that pass.
 */
package com.velmeza.eanexus.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.eanexus.PairsActivity
import com.velmeza.eanexus.R
import com.velmeza.eanexus.TradingPair
import com.velmeza.eanexus.adapters.AllowedPairsAdapter
import com.velmeza.eanexus.utils.ThemeHelper

/**
 * Fragment for managing allowed trading pairs
 * Displays the allowed pairs and allows editing of their lot size and number of trades
 */
class AllowedPairsFragment : Fragment() {

    private var adapter: AllowedPairsAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Shown instead of the list when no allowed pairs remain.
     */
    private var emptyStateLayout: LinearLayout? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_allowed_pairs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerViewAllowedPairs)
        emptyStateLayout = view.findViewById(R.id.emptyStateLayout)
        
        // Apply theme
        applyTheme(view)
        
        setupRecyclerView()
    }

    private fun applyTheme(view: View) {
        // Apply card background color
        view.findViewById<CardView>(R.id.instructionsCard)?.setCardBackgroundColor(
            ThemeHelper.getThemeColor(requireContext(), "card_background")
        )
        
        // Apply text colors
        view.findViewById<TextView>(R.id.tvInstructionTitle)?.setTextColor(
            ThemeHelper.getThemeColor(requireContext(), "primary")
        )
        
        view.findViewById<TextView>(R.id.tvInstructionText)?.setTextColor(
            ThemeHelper.getThemeColor(requireContext(), "text_secondary")
        )

    }

    private fun setupRecyclerView() {
        // Receives the row's pair with the edited values. Only the map entry with the same symbol
        // changes, and an unknown symbol still leads to a save and a reload.
        adapter = AllowedPairsAdapter(requireContext()) { pair, lotSize, numberOfTrades ->
            // Update the pair settings in the activity's map
            val activity = activity as? PairsActivity ?: return@AllowedPairsAdapter
            
            // Update the lot size and number of trades in the activity's pairs map
            activity.pairs[pair.symbol]?.let {
                it.lotSize = lotSize
                it.numberOfTrades = numberOfTrades
            }
            
            // Save all pairs to the manager
            activity.saveAllPairsToManager()
            
            // Refresh the list
            loadPairs()
        }
        
        // A single-column vertical list, unlike the grid of all pairs.
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = adapter
    }

    fun loadPairs() {
        // Get pairs from activity
        val activity = activity as? PairsActivity ?: return
        
        // Skips the reload when the fragment is not attached to its activity.
        if (!isAdded) return
        
        // Get allowed pairs from activity
        val allowedPairs = activity.getAllowedPairs().map { savedPair ->
            TradingPair(
                symbol = savedPair.symbol,
                numberOfTrades = savedPair.numberOfTrades,
                lotSize = savedPair.lotSize,
                isSelected = savedPair.isSelected
            )
        }
        
        // With a null adapter, before onViewCreated or after onDestroyView, this does nothing.
        adapter?.submitList(allowedPairs)
        
        // Show/hide empty state
        if (allowedPairs.isEmpty()) {
            // After each load, exactly one of the list and the empty-state layout is visible.
            recyclerView?.visibility = View.GONE
            emptyStateLayout?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyStateLayout?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume so that selection changes made in AllPairsFragment appear.
        loadPairs()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view references. A later loadPairs from AllPairsFragment then only reads the
        // allowed pairs and touches null fields.
        recyclerView = null
        emptyStateLayout = null
        adapter = null
    }
}
