/*
 * Lists the allowed trading pairs as cards, each expanding to edit lot size and number of trades,
 * with at most one card open at a time. expandedPosition is the state shared by the holders:
 * toggleExpanded and saveSettings change it and call notifyItemChanged, which makes
 * onBindViewHolder rebind those rows with the new open or closed state. Saving checks the two
 * fields, then hands the parsed numbers to onSaveSettings. Removing works through the hosting
 * PairsActivity, clearing isSelected in its pairs map and persisting it. Rows themselves change
 * only when the caller submits a new list.
 */
package com.velmeza.eanexus.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.eanexus.PairsActivity
import com.velmeza.eanexus.R
import com.velmeza.eanexus.TradingPair
import com.velmeza.eanexus.utils.ThemeHelper

class AllowedPairsAdapter(
    private val context: Context,
    private val onSaveSettings: (TradingPair, Double, Int) -> Unit
) : ListAdapter<TradingPair, AllowedPairsAdapter.ViewHolder>(PairDiffCallback()) {

    /**
     * Stores an index, not a symbol, so after a new list is submitted it marks whichever pair sits
     * at that index.
     */
    private var expandedPosition: Int = RecyclerView.NO_POSITION

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardAllowedPair: CardView = view.findViewById(R.id.cardAllowedPair)
        val tvSymbolName: TextView = view.findViewById(R.id.tvSymbolName)
        val tvSymbolInfo: TextView = view.findViewById(R.id.tvSymbolInfo)
        val ivExpandIndicator: ImageView = view.findViewById(R.id.ivExpandIndicator)
        val divider: View = view.findViewById(R.id.divider)
        val expandableSection: LinearLayout = view.findViewById(R.id.expandableSection)
        val etLotSize: EditText = view.findViewById(R.id.etLotSize)
        val etNumberOfTrades: EditText = view.findViewById(R.id.etNumberOfTrades)
        val btnSave: CardView = view.findViewById(R.id.btnSave)
        val btnRemove: CardView = view.findViewById(R.id.btnRemove)

        init {
            // Click header to expand/collapse
            cardAllowedPair.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    toggleExpanded(position)
                }
            }

            // Save settings
            btnSave.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    saveSettings(position)
                }
            }

            // Remove pair
            btnRemove.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    removePair(position)
                }
            }
        }

        fun bind(pair: TradingPair, isExpanded: Boolean) {
            // Set header
            tvSymbolName.text = pair.symbol
            // For a pair with lot 0.1 and 3 trades this reads "Lot: 0.1 | Trades: 3".
            tvSymbolInfo.text = "Lot: ${pair.lotSize} | Trades: ${pair.numberOfTrades}"

            // Apply theme colors
            tvSymbolName.setTextColor(ThemeHelper.getThemeColor(context, "text_primary"))
            tvSymbolInfo.setTextColor(ThemeHelper.getThemeColor(context, "text_secondary"))
            ivExpandIndicator.setColorFilter(ThemeHelper.getThemeColor(context, "primary"))

            // Set current values
            etLotSize.setText(pair.lotSize.toString())
            etNumberOfTrades.setText(pair.numberOfTrades.toString())

            // Expand/collapse
            if (isExpanded) {
                expandableSection.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
                // The indicator points the other way while open and is reset to 0 on collapse.
                ivExpandIndicator.rotation = 180f

                // Auto-scroll to show the expanded content
                expandableSection.post {
                    scrollToView(cardAllowedPair)
                }
            } else {
                expandableSection.visibility = View.GONE
                divider.visibility = View.GONE
                ivExpandIndicator.rotation = 0f
            }
        }

        private fun scrollToView(view: View) {
            // Find the RecyclerView parent
            var parent = view.parent
            // Walks up the view tree; if no RecyclerView ancestor exists, no scroll happens.
            while (parent != null && parent !is RecyclerView) {
                parent = parent.parent
            }

            if (parent is RecyclerView) {
                parent.post {
                    // Re-read inside the post because the holder's position may have changed or
                    // become invalid by the time it runs.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        parent.smoothScrollToPosition(position)
                    }
                }
            }
        }

        private fun toggleExpanded(position: Int) {
            // Kept before overwriting so the previously open card can be rebound closed.
            val previousExpanded = expandedPosition

            // With card 2 open, tapping 5 sets expandedPosition to 5 and rebinds 5 and 2; tapping
            // 5 again sets NO_POSITION and rebinds only 5.
            if (expandedPosition == position) {
                // Collapse current
                expandedPosition = RecyclerView.NO_POSITION
                notifyItemChanged(position)
            } else {
                // Expand new, collapse previous
                expandedPosition = position
                notifyItemChanged(position)

                if (previousExpanded != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previousExpanded)
                }
            }
        }

        private fun saveSettings(position: Int) {
            val pair = getItem(position)
            val lotText = etLotSize.text.toString()
            val tradesText = etNumberOfTrades.text.toString()

            // Empty fields are rejected before parsing.
            if (lotText.isEmpty() || tradesText.isEmpty()) {
                Toast.makeText(context, "Please fill all fields", Toast.LENGTH_SHORT).show()
                return
            }

            try {
                // Decimals such as "0.01" are accepted for lot size, but "2.5" for trades makes
                // toInt throw, which the catch below reports.
                val lotSize = lotText.toDouble()
                val numberOfTrades = tradesText.toInt()

                // Zero and negatives parse fine, so they need this separate check.
                if (lotSize <= 0 || numberOfTrades <= 0) {
                    Toast.makeText(context, "Values must be greater than 0", Toast.LENGTH_SHORT).show()
                    return
                }

                // Callback to activity
                onSaveSettings(pair, lotSize, numberOfTrades)

                Toast.makeText(context, "✓ Saved ${pair.symbol}", Toast.LENGTH_SHORT).show()

                // Update header to show new values
                tvSymbolInfo.text = "Lot: $lotSize | Trades: $numberOfTrades"

                // Collapse after save
                expandedPosition = RecyclerView.NO_POSITION
                notifyItemChanged(position)

            } catch (e: NumberFormatException) {
                Toast.makeText(context, "Please enter valid numbers", Toast.LENGTH_SHORT).show()
            }
        }

        private fun removePair(position: Int) {
            val pair = getItem(position)

            // Get PairsActivity to update pairs map
            val activity = context as? PairsActivity ?: return

            // Deselect in pairs map
            activity.pairs[pair.symbol]?.isSelected = false

            // Persist all pairs
            activity.saveAllPairsToManager()

            // This adapter does not drop the row itself; it goes away only when a new list is
            // submitted.
            Toast.makeText(context, "Removed ${pair.symbol}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_allowed_pair, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pair = getItem(position)
        // Only the row whose position equals expandedPosition is bound open.
        val isExpanded = position == expandedPosition
        holder.bind(pair, isExpanded)
    }

    class PairDiffCallback : DiffUtil.ItemCallback<TradingPair>() {
        override fun areItemsTheSame(oldItem: TradingPair, newItem: TradingPair): Boolean {
            // Rows are matched by symbol alone.
            return oldItem.symbol == newItem.symbol
        }

        override fun areContentsTheSame(oldItem: TradingPair, newItem: TradingPair): Boolean {
            // A change to selection, lot size or trade count marks the row as changed and rebinds
            // it.
            return oldItem.symbol == newItem.symbol &&
                    oldItem.isSelected == newItem.isSelected &&
                    oldItem.lotSize == newItem.lotSize &&
                    oldItem.numberOfTrades == newItem.numberOfTrades
        }
    }
}
