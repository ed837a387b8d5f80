/*
 * Shows a list of LicenseInfo entries as themed cards. Each card shows a masked key, a formatted
 * expiry date, an active or inactive badge and chips for the license type. Taps on a row's buttons
 * go back to the three callbacks passed to the constructor. The whole list is replaced through
 * submitList, which redraws every row. Each bind sets every view's text, colour and visibility in
 * both branches, because recycled holders still carry the state of the row they showed before.
 */
package com.velmeza.eanexus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.velmeza.eanexus.utils.ThemeHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LicensesAdapter(
    private val context: Context,
    private val onActivateClick: (LicenseInfo) -> Unit,
    private val onRefreshClick: (LicenseInfo) -> Unit,
    private val onDeleteClick: (LicenseInfo) -> Unit
) : RecyclerView.Adapter<LicensesAdapter.LicenseViewHolder>() {
    /**
     * Holds whatever list submitList was last given; it starts empty, so the adapter reports no
     * rows until the first submission.
     */
    private var licenses: List<LicenseInfo> = emptyList()

    class LicenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productName: TextView = itemView.findViewById(R.id.product_name)
        val licenseKey: TextView = itemView.findViewById(R.id.license_key)
        val expiryDate: TextView = itemView.findViewById(R.id.expiry_date)
        val status: TextView = itemView.findViewById(R.id.status)
        val licenseTypeChip: Chip = itemView.findViewById(R.id.license_type_chip)
        val subscriptionStatusChip: Chip = itemView.findViewById(R.id.subscription_status_chip)
        // The buttons are nullable because findViewById returns null when the layout has no such
        // id; every use below goes through ?. so a missing button is skipped.
        val activateButton: CardView? = itemView.findViewById(R.id.activate_button)
        val refreshButton: CardView? = itemView.findViewById(R.id.refresh_button)
        val deleteButton: CardView? = itemView.findViewById(R.id.delete_button)
        // This cast throws ClassCastException if the root of item_license is not a CardView.
        val licenseCard: CardView = itemView as CardView // Root view is the card view
    }

    /**
     * The view is inflated against the parent so its layout params resolve, but attachToRoot is
     * false because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenseViewHolder {
        return LicenseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_license, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so the index stays within
        // licenses.
        val license = licenses[position]
        
        // Apply theme to the card background
        ThemeHelper.applyThemeToCard(context, holder.licenseCard, isPrimary = false)

        // Set basic license info
        holder.productName.text = license.productName
        holder.licenseKey.text = maskLicenseKey(license.licenseKey)
        // expiryDate is epoch milliseconds, as used by Date(long); any value of zero or below
        // shows "No expiration". A new formatter is built on every bind and uses the device's
        // default locale.
        holder.expiryDate.text = if (license.expiryDate > 0) {
            SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(license.expiryDate))
        } else {
            "No expiration"
        }

        // Set status
        holder.status.text = if (license.isActive) "Active" else "Inactive"
        
        // Status text color and badge depend on active state
        if (license.isActive) {
            // Both branches set the colour and the background, so a row recycled from an active
            // license loses its green badge.
            holder.status.setTextColor(context.getColor(R.color.status_green))
            holder.status.setBackgroundResource(R.drawable.rounded_status_badge)
        } else {
            holder.status.setTextColor(context.getColor(R.color.status_red))
            holder.status.setBackgroundResource(android.R.color.transparent)
        }

        // Set license type chip
        holder.licenseTypeChip.text = if (license.requiresSubscription) "Subscription" else "Perpetual"
        holder.licenseTypeChip.setChipBackgroundColorResource(
            if (license.requiresSubscription) R.color.chip_blue else R.color.chip_green
        )

        // Set subscription status chip for subscription licenses
        if (license.requiresSubscription) {
            // Visibility is set in both branches so a chip shown for an earlier subscription row
            // is hidden again on a perpetual one.
            holder.subscriptionStatusChip.visibility = View.VISIBLE
            if (license.canBeActivated) {
                holder.subscriptionStatusChip.text = "App Sub Active"
                holder.subscriptionStatusChip.setChipBackgroundColorResource(R.color.status_green)
            } else {
                holder.subscriptionStatusChip.text = "Needs App Sub"
                holder.subscriptionStatusChip.setChipBackgroundColorResource(R.color.status_red)
            }
        } else {
            holder.subscriptionStatusChip.visibility = View.GONE
        }

        // Configure buttons
        holder.activateButton?.let { button ->
            if (!license.isActive) {
                button.visibility = View.VISIBLE
                ThemeHelper.applyThemeToButton(context, button)
                
                // Get the text view inside the CardView
                val textView = button.findViewById<TextView>(android.R.id.text1) ?: button.getChildAt(0) as? TextView
                
                when {
                    // Both branches leave the button enabled and change only its label, so
                    // onActivateClick is called whether or not activation is possible, and the
                    // caller must handle both cases.
                    license.canBeActivated -> {
                        textView?.text = "Activate"
                        button.isEnabled = true
                    }
                    else -> {
                        // Keep button enabled but text says needs subscription
                        textView?.text = "Needs Subscription"
                        button.isEnabled = true
                    }
                }
            } else {
                button.visibility = View.GONE
            }
        }

        // The refresh button is shown only for subscription licenses and is themed only when it is
        // shown.
        holder.refreshButton?.let { button ->
            button.visibility = if (license.requiresSubscription) View.VISIBLE else View.GONE
            if (license.requiresSubscription) {
                ThemeHelper.applyThemeToButton(context, button)
            }
        }

        holder.deleteButton?.let { button ->
            ThemeHelper.applyThemeToButton(context, button)
        }

        // Set click listeners
        holder.activateButton?.setOnClickListener { onActivateClick(license) }
        // Listeners are set again on every bind and capture this position's license, so a recycled
        // row never reports the item it showed before.
        holder.refreshButton?.setOnClickListener { onRefreshClick(license) }
        holder.deleteButton?.setOnClickListener { onDeleteClick(license) }
    }

    override fun getItemCount(): Int = licenses.size

    fun submitList(newLicenses: List<LicenseInfo>) {
        licenses = newLicenses
        // The whole data set is reported as changed, so every visible row is rebound and there are
        // no per-item animations.
        notifyDataSetChanged()
    }

    private fun maskLicenseKey(key: String): String {
        // Keys longer than eight characters keep only their first and last four characters; for
        // example, "ABCDEFGHIJKL" becomes "ABCD-****-IJKL". Shorter keys are returned as they are,
        // since eight shown characters would cover the whole key.
        return if (key.length > 8) {
            val first4 = key.substring(0, 4)
            val last4 = key.substring(key.length - 4)
            "$first4-****-$last4"
        } else {
            key
        }
    }
}
