/*
 * Gives typed, non-null references to the views of the activity_trading layout, a ConstraintLayout
 * root with ten required children. The inflate overloads build the tree and pass it to bind, and
 * bind can also take a tree inflated elsewhere. bind finds each child, throws naming the first one
 * absent, and otherwise constructs the object, after which getRoot and the public fields all refer
 * into the same tree.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.velmeza.eanexus.R;

public final class ActivityTradingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to ConstraintLayout, so another root type fails there
   * with a ClassCastException after the lookups.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final, set once by the private constructor, and null-checked by bind
   * beforehand.
   */
  @NonNull
  public final MaterialCardView closeButton;

  @NonNull
  public final LinearProgressIndicator loadingProgress;

  @NonNull
  public final MaterialCardView statusCard;

  @NonNull
  public final View statusIndicator;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final View topGlowEffect;

  @NonNull
  public final MaterialCardView trademarkCard;

  @NonNull
  public final TextView trademarkText;

  @NonNull
  public final WebView tradingWebview;

  @NonNull
  public final MaterialCardView webviewContainer;

  private ActivityTradingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView closeButton, @NonNull LinearProgressIndicator loadingProgress,
      @NonNull MaterialCardView statusCard, @NonNull View statusIndicator,
      @NonNull TextView statusText, @NonNull View topGlowEffect,
      @NonNull MaterialCardView trademarkCard, @NonNull TextView trademarkText,
      @NonNull WebView tradingWebview, @NonNull MaterialCardView webviewContainer) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.loadingProgress = loadingProgress;
    this.statusCard = statusCard;
    this.statusIndicator = statusIndicator;
    this.statusText = statusText;
    this.topGlowEffect = topGlowEffect;
    this.trademarkCard = trademarkCard;
    this.trademarkText = trademarkText;
    this.tradingWebview = tradingWebview;
    this.webviewContainer = webviewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no container layout params and stays detached until the caller
   * attaches it.
   */
  @NonNull
  public static ActivityTradingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added by hand so bind gets the layout's own root, not the
   * parent LayoutInflater would return when attaching; a parent, if given, still supplies the
   * root's layout params. attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityTradingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing id wins: with both close_button and webview_container absent, the message
   * names close_button, since its lookup runs first.
   */
  @NonNull
  public static ActivityTradingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // All misses break to the same exit below, with id holding the id just searched for.
    missingId: {
      id = R.id.close_button;
      MaterialCardView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      LinearProgressIndicator loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.status_card;
      MaterialCardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.status_indicator;
      View statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.top_glow_effect;
      View topGlowEffect = ViewBindings.findChildViewById(rootView, id);
      if (topGlowEffect == null) {
        break missingId;
      }

      id = R.id.trademark_card;
      MaterialCardView trademarkCard = ViewBindings.findChildViewById(rootView, id);
      if (trademarkCard == null) {
        break missingId;
      }

      id = R.id.trademark_text;
      TextView trademarkText = ViewBindings.findChildViewById(rootView, id);
      if (trademarkText == null) {
        break missingId;
      }

      id = R.id.trading_webview;
      WebView tradingWebview = ViewBindings.findChildViewById(rootView, id);
      if (tradingWebview == null) {
        break missingId;
      }

      id = R.id.webview_container;
      MaterialCardView webviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) {
        break missingId;
      }

      // Only reached after all ten lookups succeed, so no field is ever left null.
      return new ActivityTradingBinding((ConstraintLayout) rootView, closeButton, loadingProgress,
          statusCard, statusIndicator, statusText, topGlowEffect, trademarkCard, trademarkText,
          tradingWebview, webviewContainer);
    }
    // The numeric id becomes its full resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
