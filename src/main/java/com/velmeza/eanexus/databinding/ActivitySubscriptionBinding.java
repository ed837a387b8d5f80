/*
 * Gives typed, non-null references to the views of the activity_subscription layout so callers
 * reach them without repeated id lookups. A caller either inflates the layout through one of the
 * inflate overloads, which hand the new tree to bind, or passes an already inflated tree straight
 * to bind. bind looks up sixteen required children, throws if any is absent, and otherwise builds
 * the object through the private constructor. getRoot then returns the RelativeLayout at the top
 * of that tree, and the public fields point into the same tree.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  /**
   * Top element of the bound tree, kept private and exposed through getRoot; bind casts it to
   * RelativeLayout only after all lookups pass, so a layout whose root is another type fails there
   * with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field is final and set once in the constructor, and bind checks every one for
   * null first, so callers can use them directly.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final CardView monthlyCard;

  @NonNull
  public final RadioGroup paymentMethodGroup;

  @NonNull
  public final WebView paymentWebview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton radioPayfast;

  @NonNull
  public final RadioButton radioYoco;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final View smokeGlowEffect;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView title;

  @NonNull
  public final ProgressBar webviewProgress;

  @NonNull
  public final CardView yearlyButton;

  @NonNull
  public final CardView yearlyCard;

  @NonNull
  public final TextView yearlyPrice;

  /**
   * Private, so instances come only from bind, which passes each view after its null check; the
   * arguments must stay in the same order as the call that builds the result in bind.
   */
  private ActivitySubscriptionBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView infoText, @NonNull CardView monthlyCard,
      @NonNull RadioGroup paymentMethodGroup, @NonNull WebView paymentWebview,
      @NonNull ProgressBar progressBar, @NonNull RadioButton radioPayfast,
      @NonNull RadioButton radioYoco, @NonNull ScrollView scrollContainer,
      @NonNull View smokeGlowEffect, @NonNull TextView statusText, @NonNull TextView title,
      @NonNull ProgressBar webviewProgress, @NonNull CardView yearlyButton,
      @NonNull CardView yearlyCard, @NonNull TextView yearlyPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.infoText = infoText;
    this.monthlyCard = monthlyCard;
    this.paymentMethodGroup = paymentMethodGroup;
    this.paymentWebview = paymentWebview;
    this.progressBar = progressBar;
    this.radioPayfast = radioPayfast;
    this.radioYoco = radioYoco;
    this.scrollContainer = scrollContainer;
    this.smokeGlowEffect = smokeGlowEffect;
    this.statusText = statusText;
    this.title = title;
    this.webviewProgress = webviewProgress;
    this.yearlyButton = yearlyButton;
    this.yearlyCard = yearlyCard;
    this.yearlyPrice = yearlyPrice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the root by hand, because LayoutInflater returns the
   * parent rather than the new root when it attaches itself, and bind needs the layout's own root.
   * A given parent still supplies layout params for the root. Passing attachToParent true with a
   * null parent fails at addView.
   */
  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order written and stop at the first miss: if a tree lacked both info_text
   * and title, the exception would name info_text, since it is searched earlier.
   */
  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches the root's descendants, not rootView itself, so each id here
      // must sit on a view inside the root.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.monthly_card;
      CardView monthlyCard = ViewBindings.findChildViewById(rootView, id);
      if (monthlyCard == null) {
        break missingId;
      }

      id = R.id.payment_method_group;
      RadioGroup paymentMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodGroup == null) {
        break missingId;
      }

      id = R.id.payment_webview;
      WebView paymentWebview = ViewBindings.findChildViewById(rootView, id);
      if (paymentWebview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radio_payfast;
      RadioButton radioPayfast = ViewBindings.findChildViewById(rootView, id);
      if (radioPayfast == null) {
        break missingId;
      }

      id = R.id.radio_yoco;
      RadioButton radioYoco = ViewBindings.findChildViewById(rootView, id);
      if (radioYoco == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.smoke_glow_effect;
      View smokeGlowEffect = ViewBindings.findChildViewById(rootView, id);
      if (smokeGlowEffect == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webview_progress;
      ProgressBar webviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewProgress == null) {
        break missingId;
      }

      id = R.id.yearly_button;
      CardView yearlyButton = ViewBindings.findChildViewById(rootView, id);
      if (yearlyButton == null) {
        break missingId;
      }

      id = R.id.yearly_card;
      CardView yearlyCard = ViewBindings.findChildViewById(rootView, id);
      if (yearlyCard == null) {
        break missingId;
      }

      id = R.id.yearly_price;
      TextView yearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPrice == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view; the cast here is the one place the
      // root's type is checked.
      return new ActivitySubscriptionBinding((RelativeLayout) rootView, btnBack, infoText,
          monthlyCard, paymentMethodGroup, paymentWebview, progressBar, radioPayfast, radioYoco,
          scrollContainer, smokeGlowEffect, statusText, title, webviewProgress, yearlyButton,
          yearlyCard, yearlyPrice);
    }
    // id still holds the value from the failed lookup; getResourceName turns it into its full
    // package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
