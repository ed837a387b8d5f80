/*
 * Shows every trading pair from the host PairsActivity in a two-column grid, and a tap flips that
 * pair's selection. The tap callback changes the activity's pairs map and saves through
 * saveAllPairsToManager. It then reloads this list and the sibling AllowedPairsFragment, which it
 * finds in the same fragment manager. The list is rebuilt as new TradingPair objects from
 * getAllPairs on every resume and after every tap. The fragment only acts when hosted by
 * PairsActivity, and with any other host both loading and taps return at once.
 */
package com.velmeza.eanexus.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.eanexus.PairsActivity
import com.velmeza.eanexus.R
import com.velmeza.eanexus.TradingPair
import com.velmeza.eanexus.adapters.AllPairsAdapter
import com.velmeza.eanexus.utils.ThemeHelper

/**
 * Fragment for displaying all available trading pairs in a grid layout
 * Pairs can be selected/deselected with tap
 */
class AllPairsFragment : Fragment() {

    private var adapter: AllPairsAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_all_pairs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerViewAllPairs)
        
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
        // Runs once per tap. A symbol missing from the activity's map is not toggled, but the save
        // and both reloads still run.
        adapter = AllPairsAdapter(requireContext()) { pair ->
            // Toggle pair selection when tapped
            val activity = activity as? PairsActivity ?: return@AllPairsAdapter
            
            // Toggle the selection state in the activity's pairs map
            activity.pairs[pair.symbol]?.let {
                it.isSelected = !it.isSelected
            }
            
            // Save all pairs to the manager
            activity.saveAllPairsToManager()
            
            // Refresh this fragment's list
            loadPairs()
            
            // Force the AllowedPairsFragment to refresh as well
            parentFragmentManager.fragments.find { it is AllowedPairsFragment }?.let {
                (it as AllowedPairsFragment).loadPairs()
            }
        }
        
        // The adapter stays null until this runs, so a loadPairs call before onViewCreated submits
        // nothing.
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
        recyclerView?.adapter = adapter
    }

    fun loadPairs() {
        // Get pairs from activity
        val activity = activity as? PairsActivity ?: return
        
        // Skips the reload when the fragment is not attached to its activity.
        if (!isAdded) return
        
        // Copies each saved pair into a new TradingPair, so the adapter's list holds objects apart
        // from those getAllPairs returned.
        val pairs = activity.getAllPairs().map { savedPair ->
            TradingPair(
                symbol = savedPair.symbol,
                numberOfTrades = savedPair.numberOfTrades,
                lotSize = savedPair.lotSize,
                isSelected = savedPair.isSelected
            )
        }
        
        adapter?.submitList(pairs)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume so that changes made elsewhere in the activity appear.
        loadPairs()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not held, and onViewCreated
        // creates both again.
        recyclerView = null
        adapter = null
    }
}
