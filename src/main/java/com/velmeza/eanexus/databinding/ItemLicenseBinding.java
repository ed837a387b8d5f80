/*
 * Holds typed references to the views of the item_license layout. These are a CardView root,
 * activate, delete and refresh card buttons, text views for product name, key, expiry, status and
 * a text1 view, and two Material chips for license type and subscription status. inflate creates
 * the tree from the layout and delegates to bind. bind walks ten child IDs in order and builds the
 * holder only if each one resolves. A missing ID ends binding with a NullPointerException that
 * carries that ID's resource name.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.velmeza.eanexus.R;

public final class ItemLicenseBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView activateButton;

  @NonNull
  public final CardView deleteButton;

  @NonNull
  public final TextView expiryDate;

  /**
   * The same object as rootView, taken by casting the root rather than by a lookup.
   */
  @NonNull
  public final CardView licenseCard;

  @NonNull
  public final TextView licenseKey;

  @NonNull
  public final Chip licenseTypeChip;

  @NonNull
  public final TextView productName;

  @NonNull
  public final CardView refreshButton;

  @NonNull
  public final TextView status;

  @NonNull
  public final Chip subscriptionStatusChip;

  /**
   * Found under android.R.id.text1, the platform's own ID, rather than an ID from the app's R
   * class.
   */
  @NonNull
  public final TextView text1;

  private ItemLicenseBinding(@NonNull CardView rootView, @NonNull CardView activateButton,
      @NonNull CardView deleteButton, @NonNull TextView expiryDate,
      @NonNull CardView licenseCard, @NonNull TextView licenseKey,
      @NonNull Chip licenseTypeChip, @NonNull TextView productName,
      @NonNull CardView refreshButton, @NonNull TextView status,
      @NonNull Chip subscriptionStatusChip, @NonNull TextView text1) {
    this.rootView = rootView;
    this.activateButton = activateButton;
    this.deleteButton = deleteButton;
    this.expiryDate = expiryDate;
    this.licenseCard = licenseCard;
    this.licenseKey = licenseKey;
    this.licenseTypeChip = licenseTypeChip;
    this.productName = productName;
    this.refreshButton = refreshButton;
    this.status = status;
    this.subscriptionStatusChip = subscriptionStatusChip;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is created without attaching so that the addView below controls attachment.
    // attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.item_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLicenseBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its ID in id first, so when a lookup returns null and breaks out, the
    // code after the block knows which ID to report.
    missingId: {
      id = R.id.activate_button;
      CardView activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      CardView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.expiry_date;
      TextView expiryDate = ViewBindings.findChildViewById(rootView, id);
      if (expiryDate == null) {
        break missingId;
      }

      // The root itself serves as the license card. The cast throws ClassCastException if the
      // inflated root is not a CardView.
      CardView licenseCard = (CardView) rootView;

      id = R.id.license_key;
      TextView licenseKey = ViewBindings.findChildViewById(rootView, id);
      if (licenseKey == null) {
        break missingId;
      }

      id = R.id.license_type_chip;
      Chip licenseTypeChip = ViewBindings.findChildViewById(rootView, id);
      if (licenseTypeChip == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      CardView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.subscription_status_chip;
      Chip subscriptionStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusChip == null) {
        break missingId;
      }

      // This uses the framework ID, so if this lookup fails, the resource name reported below
      // comes from the android package rather than the app's.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      return new ItemLicenseBinding((CardView) rootView, activateButton, deleteButton, expiryDate,
          licenseCard, licenseKey, licenseTypeChip, productName, refreshButton, status,
          subscriptionStatusChip, text1);
    }
    // Reached only through a break, with id holding the failed lookup's ID. For example, a layout
    // missing status resolves the seven earlier lookups and then reports status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
