/*
 * Binds the item_allowed_pair layout: a CardView root with remove and save card buttons, a
 * divider, lot-size and trade-count inputs, an expandable section with an indicator icon, and two
 * symbol text views. inflate builds the view tree from the layout and passes it to bind. bind
 * resolves the children by ID in a fixed order and builds the holder only when all nine lookups
 * succeed. Otherwise it throws with the resource name of the first missing ID. The holder keeps
 * only these final references, so each instance is tied to the one view it was bound to.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class ItemAllowedPairBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView btnRemove;

  @NonNull
  public final CardView btnSave;

  /**
   * The same object as rootView: the root itself is the card, so no lookup is done for it.
   */
  @NonNull
  public final CardView cardAllowedPair;

  @NonNull
  public final View divider;

  @NonNull
  public final EditText etLotSize;

  @NonNull
  public final EditText etNumberOfTrades;

  @NonNull
  public final LinearLayout expandableSection;

  @NonNull
  public final ImageView ivExpandIndicator;

  @NonNull
  public final TextView tvSymbolInfo;

  @NonNull
  public final TextView tvSymbolName;

  private ItemAllowedPairBinding(@NonNull CardView rootView, @NonNull CardView btnRemove,
      @NonNull CardView btnSave, @NonNull CardView cardAllowedPair, @NonNull View divider,
      @NonNull EditText etLotSize, @NonNull EditText etNumberOfTrades,
      @NonNull LinearLayout expandableSection, @NonNull ImageView ivExpandIndicator,
      @NonNull TextView tvSymbolInfo, @NonNull TextView tvSymbolName) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.btnSave = btnSave;
    this.cardAllowedPair = cardAllowedPair;
    this.divider = divider;
    this.etLotSize = etLotSize;
    this.etNumberOfTrades = etNumberOfTrades;
    this.expandableSection = expandableSection;
    this.ivExpandIndicator = ivExpandIndicator;
    this.tvSymbolInfo = tvSymbolInfo;
    this.tvSymbolName = tvSymbolName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ItemAllowedPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAllowedPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params because attach is false here. The explicit
    // addView below does the attaching, and it fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_allowed_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllowedPairBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup, so a break leaves it naming the exact view that was
    // missing. The order of steps decides which missing view is reported when several are absent.
    missingId: {
      id = R.id.btnRemove;
      CardView btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.btnSave;
      CardView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // This step does no lookup because the root is the card. The cast throws ClassCastException
      // if the layout root is not a CardView.
      CardView cardAllowedPair = (CardView) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.etLotSize;
      EditText etLotSize = ViewBindings.findChildViewById(rootView, id);
      if (etLotSize == null) {
        break missingId;
      }

      id = R.id.etNumberOfTrades;
      EditText etNumberOfTrades = ViewBindings.findChildViewById(rootView, id);
      if (etNumberOfTrades == null) {
        break missingId;
      }

      id = R.id.expandableSection;
      LinearLayout expandableSection = ViewBindings.findChildViewById(rootView, id);
      if (expandableSection == null) {
        break missingId;
      }

      id = R.id.ivExpandIndicator;
      ImageView ivExpandIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivExpandIndicator == null) {
        break missingId;
      }

      id = R.id.tvSymbolInfo;
      TextView tvSymbolInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolInfo == null) {
        break missingId;
      }

      id = R.id.tvSymbolName;
      TextView tvSymbolName = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolName == null) {
        break missingId;
      }

      return new ItemAllowedPairBinding((CardView) rootView, btnRemove, btnSave, cardAllowedPair,
          divider, etLotSize, etNumberOfTrades, expandableSection, ivExpandIndicator, tvSymbolInfo,
          tvSymbolName);
    }
    // getResourceName turns the int ID into its package:type/name form so the message can name the
    // view. For example, a layout without btnSave passes the first lookup, breaks at the second,
    // and reports the btnSave ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
