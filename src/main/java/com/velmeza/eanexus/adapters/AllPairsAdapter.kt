/*
 * Shows trading pairs as tappable cards, one symbol per card, with a tinted background and
 * checkmark on the pairs marked selected. The ListAdapter diffs each submitted list with
 * PairDiffCallback, which matches items by symbol, and rebinds only changed rows through
 * ViewHolder.bind. A tap hands the pair to onPairClick and plays a short press animation. Nothing
 * here changes isSelected, so a card's look changes only after the caller submits a list with
 * updated pairs.
 */
package com.velmeza.eanexus.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.eanexus.R
import com.velmeza.eanexus.TradingPair
import com.velmeza.eanexus.utils.ThemeHelper

class AllPairsAdapter(
    private val context: Context,
    private val onPairClick: (TradingPair) -> Unit
) : ListAdapter<TradingPair, AllPairsAdapter.ViewHolder>(PairDiffCallback()) {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardPair: CardView = view.findViewById(R.id.cardPair)
        val tvSymbolName: TextView = view.findViewById(R.id.tvSymbolName)
        val tvCheckmark: TextView = view.findViewById(R.id.tvCheckmark)

        init {
            cardPair.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or before layout,
                // and getItem would fail on it.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val pair = getItem(position)
                    onPairClick(pair)
                    animateClick()
                }
            }
        }

        fun bind(pair: TradingPair) {
            tvSymbolName.text = pair.symbol
            updateSelectionUI(pair)
        }

        private fun updateSelectionUI(pair: TradingPair) {
            if (pair.isSelected) {
                val primaryColor = ThemeHelper.getThemeColor(context, "primary")
                // The selected background is the theme's primary colour passed through
                // adjustColorAlpha with 0.3f, so it is a lighter tint behind the checkmark.
                val lightColor = ThemeHelper.adjustColorAlpha(primaryColor, 0.3f)
                cardPair.setCardBackgroundColor(lightColor)
                tvCheckmark.visibility = View.VISIBLE
                tvCheckmark.setTextColor(ThemeHelper.getThemeColor(context, "primary"))
            } else {
                val cardColor = ThemeHelper.getThemeColor(context, "card_background")
                cardPair.setCardBackgroundColor(cardColor)
                // GONE rather than INVISIBLE, so unselected cards leave no space for the
                // checkmark.
                tvCheckmark.visibility = View.GONE
            }

            // Set in both cases because recycled holders may still carry colours from a previous
            // bind.
            tvSymbolName.setTextColor(ThemeHelper.getThemeColor(context, "text_primary"))
        }

        private fun animateClick() {
            // Shrinks to 95% over 100 ms, then the end action restores full size over another 100
            // ms, 200 ms in all.
            cardPair.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction {
                    cardPair.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start()
                }
                .start()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_all_pair, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class PairDiffCallback : DiffUtil.ItemCallback<TradingPair>() {
        override fun areItemsTheSame(oldItem: TradingPair, newItem: TradingPair): Boolean {
            // Identity is the symbol alone, so two pairs with the same symbol count as the same
            // row.
            return oldItem.symbol == newItem.symbol
        }

        override fun areContentsTheSame(oldItem: TradingPair, newItem: TradingPair): Boolean {
            // Lot size and trade count are compared even though this card shows neither, so
            // changing them still rebinds the row.
            return oldItem.symbol == newItem.symbol &&
                    oldItem.isSelected == newItem.isSelected &&
                    oldItem.lotSize == newItem.lotSize &&
                    oldItem.numberOfTrades == newItem.numberOfTrades
        }
    }
}
