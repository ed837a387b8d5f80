/*
 * Gives typed access to the views of the activity_pairs layout, including a TabLayout and a
 * ViewPager2. inflate creates the tree and passes its root to bind. bind looks up each required ID
 * in order, throws naming the first one that is missing, and otherwise builds the binding through
 * the private constructor.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.velmeza.eanexus.R;

/**
 * Every public field is non-null in any instance, because only bind constructs one, and bind does
 * so only after all lookups succeed.
 */
public final class ActivityPairsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * Not found by ID: bind casts rootView itself, so this is the same object as getRoot().
   */
  @NonNull
  public final ConstraintLayout pairsRoot;

  @NonNull
  public final SwitchMaterial switchTradeAllSymbols;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final CardView tradeAllSwitchCard;

  @NonNull
  public final TextView tvSwitchSubtitle;

  @NonNull
  public final TextView tvSwitchTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityPairsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull ConstraintLayout pairsRoot, @NonNull SwitchMaterial switchTradeAllSymbols,
      @NonNull TabLayout tabLayout, @NonNull LinearLayout topBar,
      @NonNull CardView tradeAllSwitchCard, @NonNull TextView tvSwitchSubtitle,
      @NonNull TextView tvSwitchTitle, @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.pairsRoot = pairsRoot;
    this.switchTradeAllSymbols = switchTradeAllSymbols;
    this.tabLayout = tabLayout;
    this.topBar = topBar;
    this.tradeAllSwitchCard = tradeAllSwitchCard;
    this.tvSwitchSubtitle = tvSwitchSubtitle;
    this.tvSwitchTitle = tvSwitchTitle;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root, which bind
    // needs. parent, if given, still supplies layout params. When attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.activity_pairs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field-name order and break at the first null. If tabLayout and viewPager were
    // both absent, the message would name tabLayout.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // This cast comes after the btnBack lookup, so a missing btnBack is reported before a root
      // of the wrong type is detected.
      ConstraintLayout pairsRoot = (ConstraintLayout) rootView;

      id = R.id.switchTradeAllSymbols;
      // The assignment casts the generic result. A view with this ID that is not a SwitchMaterial
      // throws ClassCastException instead of a missing-view error.
      SwitchMaterial switchTradeAllSymbols = ViewBindings.findChildViewById(rootView, id);
      if (switchTradeAllSymbols == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tradeAllSwitchCard;
      CardView tradeAllSwitchCard = ViewBindings.findChildViewById(rootView, id);
      if (tradeAllSwitchCard == null) {
        break missingId;
      }

      id = R.id.tvSwitchSubtitle;
      TextView tvSwitchSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSwitchTitle;
      TextView tvSwitchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is passed both as rootView and as pairsRoot, which is the same object.
      return new ActivityPairsBinding((ConstraintLayout) rootView, btnBack, pairsRoot,
          switchTradeAllSymbols, tabLayout, topBar, tradeAllSwitchCard, tvSwitchSubtitle,
          tvSwitchTitle, tvTitle, viewPager);
    }
    // Only reached through a break, with id still holding the ID that failed. The message carries
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
