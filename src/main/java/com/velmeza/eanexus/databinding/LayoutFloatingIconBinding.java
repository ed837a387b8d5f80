/*
 * Binds the layout_floating_icon layout, whose root is a FrameLayout with a glow background view,
 * a CardView and an ImageView icon beneath it. inflate creates the tree and passes it to bind.
 * bind looks up the three children by ID and returns the holder, or throws a NullPointerException
 * naming the first ID it could not find.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class LayoutFloatingIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View floatingGlowBackground;

  @NonNull
  public final CardView floatingIconCard;

  @NonNull
  public final ImageView floatingMoneyIcon;

  private LayoutFloatingIconBinding(@NonNull FrameLayout rootView,
      @NonNull View floatingGlowBackground, @NonNull CardView floatingIconCard,
      @NonNull ImageView floatingMoneyIcon) {
    this.rootView = rootView;
    this.floatingGlowBackground = floatingGlowBackground;
    this.floatingIconCard = floatingIconCard;
    this.floatingMoneyIcon = floatingMoneyIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent for layout params. The addView below does the attaching and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_floating_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingIconBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before the lookup, so on a break id identifies the missing view for
    // the message after the block.
    missingId: {
      id = R.id.floating_glow_background;
      View floatingGlowBackground = ViewBindings.findChildViewById(rootView, id);
      if (floatingGlowBackground == null) {
        break missingId;
      }

      id = R.id.floating_icon_card;
      CardView floatingIconCard = ViewBindings.findChildViewById(rootView, id);
      if (floatingIconCard == null) {
        break missingId;
      }

      id = R.id.floating_money_icon;
      ImageView floatingMoneyIcon = ViewBindings.findChildViewById(rootView, id);
      if (floatingMoneyIcon == null) {
        break missingId;
      }

      // Here the root is cast to FrameLayout, not CardView. The card is a separate child that was
      // found by ID, so a root of another type throws ClassCastException.
      return new LayoutFloatingIconBinding((FrameLayout) rootView, floatingGlowBackground,
          floatingIconCard, floatingMoneyIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
