/*
 * Binds the item_symbol layout, whose CardView root holds name and info text, signal badge and
 * indicator text, an on/off SwitchMaterial, and two input groups for lot size and trade count.
 * Each input group has a LinearLayout, an EditText and a range TextView. bind resolves eleven
 * child IDs in a fixed order, uses the root itself as symbolCard, and constructs the holder only
 * after every lookup succeeds. inflate produces the view tree and hands it to bind. On the first
 * missing ID the method throws, naming that resource, so a layout edit that drops or renames one
 * of these views fails when the view is bound.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velmeza.eanexus.R;

public final class ItemSymbolBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout lotSizeContainer;

  @NonNull
  public final TextView lotSizeRange;

  @NonNull
  public final TextView signalBadge;

  @NonNull
  public final TextView signalIndicator;

  /**
   * The same object as rootView: the card is the layout root, so bind takes it by cast, not by
   * lookup.
   */
  @NonNull
  public final CardView symbolCard;

  @NonNull
  public final TextView symbolInfo;

  @NonNull
  public final EditText symbolLotSize;

  @NonNull
  public final TextView symbolName;

  @NonNull
  public final SwitchMaterial symbolSwitch;

  @NonNull
  public final EditText symbolTrades;

  @NonNull
  public final LinearLayout tradesContainer;

  @NonNull
  public final TextView tradesRange;

  private ItemSymbolBinding(@NonNull CardView rootView, @NonNull LinearLayout lotSizeContainer,
      @NonNull TextView lotSizeRange, @NonNull TextView signalBadge,
      @NonNull TextView signalIndicator, @NonNull CardView symbolCard,
      @NonNull TextView symbolInfo, @NonNull EditText symbolLotSize,
      @NonNull TextView symbolName, @NonNull SwitchMaterial symbolSwitch,
      @NonNull EditText symbolTrades, @NonNull LinearLayout tradesContainer,
      @NonNull TextView tradesRange) {
    this.rootView = rootView;
    this.lotSizeContainer = lotSizeContainer;
    this.lotSizeRange = lotSizeRange;
    this.signalBadge = signalBadge;
    this.signalIndicator = signalIndicator;
    this.symbolCard = symbolCard;
    this.symbolInfo = symbolInfo;
    this.symbolLotSize = symbolLotSize;
    this.symbolName = symbolName;
    this.symbolSwitch = symbolSwitch;
    this.symbolTrades = symbolTrades;
    this.tradesContainer = tradesContainer;
    this.tradesRange = tradesRange;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent given, the root gets no parent layout params and is not attached.
   */
  @NonNull
  public static ItemSymbolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSymbolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so that binding happens on the detached tree. The optional
    // addView then attaches it, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_symbol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSymbolBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it still names the view that was not
    // found. Because lookups run in order, the first missing ID in that order is the one reported.
    missingId: {
      id = R.id.lot_size_container;
      LinearLayout lotSizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (lotSizeContainer == null) {
        break missingId;
      }

      id = R.id.lot_size_range;
      TextView lotSizeRange = ViewBindings.findChildViewById(rootView, id);
      if (lotSizeRange == null) {
        break missingId;
      }

      id = R.id.signal_badge;
      TextView signalBadge = ViewBindings.findChildViewById(rootView, id);
      if (signalBadge == null) {
        break missingId;
      }

      id = R.id.signal_indicator;
      TextView signalIndicator = ViewBindings.findChildViewById(rootView, id);
      if (signalIndicator == null) {
        break missingId;
      }

      // No lookup is needed because the root is the card. The cast throws ClassCastException if
      // the layout root is not a CardView.
      CardView symbolCard = (CardView) rootView;

      id = R.id.symbol_info;
      TextView symbolInfo = ViewBindings.findChildViewById(rootView, id);
      if (symbolInfo == null) {
        break missingId;
      }

      id = R.id.symbol_lot_size;
      EditText symbolLotSize = ViewBindings.findChildViewById(rootView, id);
      if (symbolLotSize == null) {
        break missingId;
      }

      id = R.id.symbol_name;
      TextView symbolName = ViewBindings.findChildViewById(rootView, id);
      if (symbolName == null) {
        break missingId;
      }

      id = R.id.symbol_switch;
      SwitchMaterial symbolSwitch = ViewBindings.findChildViewById(rootView, id);
      if (symbolSwitch == null) {
        break missingId;
      }

      id = R.id.symbol_trades;
      EditText symbolTrades = ViewBindings.findChildViewById(rootView, id);
      if (symbolTrades == null) {
        break missingId;
      }

      id = R.id.trades_container;
      LinearLayout tradesContainer = ViewBindings.findChildViewById(rootView, id);
      if (tradesContainer == null) {
        break missingId;
      }

      id = R.id.trades_range;
      TextView tradesRange = ViewBindings.findChildViewById(rootView, id);
      if (tradesRange == null) {
        break missingId;
      }

      return new ItemSymbolBinding((CardView) rootView, lotSizeContainer, lotSizeRange, signalBadge,
          signalIndicator, symbolCard, symbolInfo, symbolLotSize, symbolName, symbolSwitch,
          symbolTrades, tradesContainer, tradesRange);
    }
    // getResourceName converts the stored int into a readable package:type/name string for the
    // message. For example, a layout without trades_range passes ten lookups and reports that last
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
