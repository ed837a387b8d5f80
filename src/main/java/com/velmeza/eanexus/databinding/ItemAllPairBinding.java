/*
 * Wraps one inflated item_all_pair view, whose root is a CardView, with typed references to its
 * checkmark and symbol-name text views. inflate builds the view from the layout and hands it to
 * bind. bind can also be called on an existing view: it looks up each child by ID and either
 * returns the holder or throws naming the first ID it could not find.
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

import com.velmeza.eanexus.R;

public final class ItemAllPairBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView, because the layout root is the card, so bind fills both from a
   * single cast.
   */
  @NonNull
  public final CardView cardPair;

  @NonNull
  public final TextView tvCheckmark;

  @NonNull
  public final TextView tvSymbolName;

  private ItemAllPairBinding(@NonNull CardView rootView, @NonNull CardView cardPair,
      @NonNull TextView tvCheckmark, @NonNull TextView tvSymbolName) {
    this.rootView = rootView;
    this.cardPair = cardPair;
    this.tvCheckmark = tvCheckmark;
    this.tvSymbolName = tvSymbolName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAllPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and the view is attached below, so passing
    // attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_all_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllPairBinding bind(@NonNull View rootView) {
    CardView cardPair = (CardView) rootView;

    int id;
    // Each step sets id before its lookup, so after a break id still holds the ID that was not
    // found, and the code after the block reports it.
    missingId: {
      id = R.id.tvCheckmark;
      TextView tvCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckmark == null) {
        break missingId;
      }

      id = R.id.tvSymbolName;
      TextView tvSymbolName = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolName == null) {
        break missingId;
      }

      return new ItemAllPairBinding((CardView) rootView, cardPair, tvCheckmark, tvSymbolName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
