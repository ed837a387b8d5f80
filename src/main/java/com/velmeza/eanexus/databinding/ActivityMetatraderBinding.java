/*
 * Holds typed references to the views of the activity_metatrader layout, so screen code can reach
 * them as fields instead of looking each one up. Callers get an instance from one of the inflate
 * overloads, which inflate the layout and hand its root to bind, or from bind directly when the
 * view tree already exists. bind looks up each required ID in a fixed order and stops at the first
 * one it cannot find, throwing with that ID's resource name. Only when every lookup succeeds does
 * it call the private constructor, which stores the views in final fields that never change
 * afterwards.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velmeza.eanexus.R;

/**
 * Instances come only from bind, because the constructor is private. Every public field is
 * therefore non-null once an instance exists, since bind refuses to construct one when any lookup
 * fails.
 */
public final class ActivityMetatraderBinding implements ViewBinding {
  /**
   * The top of the bound tree, returned by getRoot. bind passes the same object it uses for
   * metatraderRoot, so both fields refer to one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final CardView brokerCard;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final CardView btnSaveConnection;

  @NonNull
  public final MaterialCardView btnTestConnection;

  @NonNull
  public final ImageView btnTogglePassword;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final EditText etLoginId;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServerName;

  @NonNull
  public final ScrollView formScrollView;

  @NonNull
  public final ImageView ivPlatformLogo;

  @NonNull
  public final ImageView ivSaveButtonIcon;

  @NonNull
  public final ImageView ivTestButtonIcon;

  @NonNull
  public final CardView loginCard;

  /**
   * Not found by ID: bind casts rootView itself, so this is the same instance that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout metatraderRoot;

  @NonNull
  public final LinearLayout navHome;

  @NonNull
  public final LinearLayout navMetaTrader;

  @NonNull
  public final LinearLayout navSettings;

  @NonNull
  public final CardView passwordCard;

  @NonNull
  public final CardView platformCard;

  @NonNull
  public final CardView platformLogoCard;

  @NonNull
  public final CardView serverCard;

  @NonNull
  public final CardView serverNameCard;

  @NonNull
  public final Spinner spinnerBroker;

  @NonNull
  public final Spinner spinnerPlatform;

  @NonNull
  public final Spinner spinnerServer;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final WebView testWebView;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvBrokerLabel;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvLoginLabel;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvPlatformLabel;

  @NonNull
  public final TextView tvPlatformName;

  @NonNull
  public final TextView tvSaveButtonText;

  @NonNull
  public final TextView tvServerLabel;

  @NonNull
  public final TextView tvServerNameLabel;

  @NonNull
  public final TextView tvTestButtonText;

  @NonNull
  public final TextView tvTopBarTitle;

  private ActivityMetatraderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomNavigation, @NonNull CardView brokerCard, @NonNull ImageView btnBack,
      @NonNull ImageView btnClose, @NonNull CardView btnSaveConnection,
      @NonNull MaterialCardView btnTestConnection, @NonNull ImageView btnTogglePassword,
      @NonNull LinearLayout buttonContainer, @NonNull EditText etLoginId,
      @NonNull EditText etPassword, @NonNull EditText etServerName,
      @NonNull ScrollView formScrollView, @NonNull ImageView ivPlatformLogo,
      @NonNull ImageView ivSaveButtonIcon, @NonNull ImageView ivTestButtonIcon,
      @NonNull CardView loginCard, @NonNull ConstraintLayout metatraderRoot,
      @NonNull LinearLayout navHome, @NonNull LinearLayout navMetaTrader,
      @NonNull LinearLayout navSettings, @NonNull CardView passwordCard,
      @NonNull CardView platformCard, @NonNull CardView platformLogoCard,
      @NonNull CardView serverCard, @NonNull CardView serverNameCard,
      @NonNull Spinner spinnerBroker, @NonNull Spinner spinnerPlatform,
      @NonNull Spinner spinnerServer, @NonNull CardView statusCard, @NonNull WebView testWebView,
      @NonNull LinearLayout topBar, @NonNull TextView tvBrokerLabel,
      @NonNull TextView tvConnectionStatus, @NonNull TextView tvLoginLabel,
      @NonNull TextView tvPasswordLabel, @NonNull TextView tvPlatformLabel,
      @NonNull TextView tvPlatformName, @NonNull TextView tvSaveButtonText,
      @NonNull TextView tvServerLabel, @NonNull TextView tvServerNameLabel,
      @NonNull TextView tvTestButtonText, @NonNull TextView tvTopBarTitle) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.brokerCard = brokerCard;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnSaveConnection = btnSaveConnection;
    this.btnTestConnection = btnTestConnection;
    this.btnTogglePassword = btnTogglePassword;
    this.buttonContainer = buttonContainer;
    this.etLoginId = etLoginId;
    this.etPassword = etPassword;
    this.etServerName = etServerName;
    this.formScrollView = formScrollView;
    this.ivPlatformLogo = ivPlatformLogo;
    this.ivSaveButtonIcon = ivSaveButtonIcon;
    this.ivTestButtonIcon = ivTestButtonIcon;
    this.loginCard = loginCard;
    this.metatraderRoot = metatraderRoot;
    this.navHome = navHome;
    this.navMetaTrader = navMetaTrader;
    this.navSettings = navSettings;
    this.passwordCard = passwordCard;
    this.platformCard = platformCard;
    this.platformLogoCard = platformLogoCard;
    this.serverCard = serverCard;
    this.serverNameCard = serverNameCard;
    this.spinnerBroker = spinnerBroker;
    this.spinnerPlatform = spinnerPlatform;
    this.spinnerServer = spinnerServer;
    this.statusCard = statusCard;
    this.testWebView = testWebView;
    this.topBar = topBar;
    this.tvBrokerLabel = tvBrokerLabel;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvLoginLabel = tvLoginLabel;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvPlatformLabel = tvPlatformLabel;
    this.tvPlatformName = tvPlatformName;
    this.tvSaveButtonText = tvSaveButtonText;
    this.tvServerLabel = tvServerLabel;
    this.tvServerNameLabel = tvServerNameLabel;
    this.tvTestButtonText = tvTestButtonText;
    this.tvTopBarTitle = tvTopBarTitle;
  }

  /**
   * Meets the ViewBinding contract through a covariant return, so callers get a ConstraintLayout
   * without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached, and the root element's layout_ attributes
   * have no container to be resolved against.
   */
  @NonNull
  public static ActivityMetatraderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static ActivityMetatraderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the inflated layout root rather than parent, which
    // bind needs. When parent is non-null, it is still used to build layout params for the root.
    // Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_metatrader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here after attachToParent was true, the view has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout, because it is cast for both the root and
   * metatraderRoot. It must also contain a view of the declared type for each required ID.
   */
  @NonNull
  public static ActivityMetatraderBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. It is declared outside the labelled block so the
    // error path after the block can name the view that was not found.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor and falling through to
    // the throw. Reaching the return means every lookup succeeded. Example: if both etPassword and
    // tvTopBarTitle are absent, the exception names etPassword, because its lookup runs first and
    // the later lookups never run.
    missingId: {
      id = R.id.bottomNavigation;
      // findChildViewById is generic, so its result is cast to LinearLayout at this assignment. A
      // view that has this ID but a different type fails here with ClassCastException rather than
      // reaching the null check.
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.brokerCard;
      CardView brokerCard = ViewBindings.findChildViewById(rootView, id);
      if (brokerCard == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSaveConnection;
      CardView btnSaveConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveConnection == null) {
        break missingId;
      }

      id = R.id.btnTestConnection;
      // Declared as MaterialCardView, unlike the CardView fields. The layout's view for this ID
      // must be that class or a subclass of it, or the assignment cast fails.
      MaterialCardView btnTestConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnTestConnection == null) {
        break missingId;
      }

      id = R.id.btnTogglePassword;
      ImageView btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.etLoginId;
      EditText etLoginId = ViewBindings.findChildViewById(rootView, id);
      if (etLoginId == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etServerName;
      EditText etServerName = ViewBindings.findChildViewById(rootView, id);
      if (etServerName == null) {
        break missingId;
      }

      id = R.id.formScrollView;
      ScrollView formScrollView = ViewBindings.findChildViewById(rootView, id);
      if (formScrollView == null) {
        break missingId;
      }

      id = R.id.ivPlatformLogo;
      ImageView ivPlatformLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlatformLogo == null) {
        break missingId;
      }

      id = R.id.ivSaveButtonIcon;
      ImageView ivSaveButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSaveButtonIcon == null) {
        break missingId;
      }

      id = R.id.ivTestButtonIcon;
      ImageView ivTestButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTestButtonIcon == null) {
        break missingId;
      }

      id = R.id.loginCard;
      CardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      // Placed in the same alphabetical order as the lookups. A failure in any earlier lookup is
      // therefore reported before this cast runs. A root that is not a ConstraintLayout fails here
      // with ClassCastException.
      ConstraintLayout metatraderRoot = (ConstraintLayout) rootView;

      id = R.id.navHome;
      LinearLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navMetaTrader;
      LinearLayout navMetaTrader = ViewBindings.findChildViewById(rootView, id);
      if (navMetaTrader == null) {
        break missingId;
      }

      id = R.id.navSettings;
      LinearLayout navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }

      id = R.id.passwordCard;
      CardView passwordCard = ViewBindings.findChildViewById(rootView, id);
      if (passwordCard == null) {
        break missingId;
      }

      id = R.id.platformCard;
      CardView platformCard = ViewBindings.findChildViewById(rootView, id);
      if (platformCard == null) {
        break missingId;
      }

      id = R.id.platformLogoCard;
      CardView platformLogoCard = ViewBindings.findChildViewById(rootView, id);
      if (platformLogoCard == null) {
        break missingId;
      }

      id = R.id.serverCard;
      CardView serverCard = ViewBindings.findChildViewById(rootView, id);
      if (serverCard == null) {
        break missingId;
      }

      id = R.id.serverNameCard;
      CardView serverNameCard = ViewBindings.findChildViewById(rootView, id);
      if (serverNameCard == null) {
        break missingId;
      }

      id = R.id.spinnerBroker;
      Spinner spinnerBroker = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBroker == null) {
        break missingId;
      }

      id = R.id.spinnerPlatform;
      Spinner spinnerPlatform = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPlatform == null) {
        break missingId;
      }

      id = R.id.spinnerServer;
      Spinner spinnerServer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerServer == null) {
        break missingId;
      }

      id = R.id.statusCard;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.testWebView;
      WebView testWebView = ViewBindings.findChildViewById(rootView, id);
      if (testWebView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvBrokerLabel;
      TextView tvBrokerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBrokerLabel == null) {
        break missingId;
      }

      id = R.id.tvConnectionStatus;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvLoginLabel;
      TextView tvLoginLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginLabel == null) {
        break missingId;
      }

      id = R.id.tvPasswordLabel;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.tvPlatformLabel;
      TextView tvPlatformLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlatformLabel == null) {
        break missingId;
      }

      id = R.id.tvPlatformName;
      TextView tvPlatformName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlatformName == null) {
        break missingId;
      }

      id = R.id.tvSaveButtonText;
      TextView tvSaveButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveButtonText == null) {
        break missingId;
      }

      id = R.id.tvServerLabel;
      TextView tvServerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServerLabel == null) {
        break missingId;
      }

      id = R.id.tvServerNameLabel;
      TextView tvServerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServerNameLabel == null) {
        break missingId;
      }

      id = R.id.tvTestButtonText;
      TextView tvTestButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvTestButtonText == null) {
        break missingId;
      }

      // This is the last lookup. Once it passes, every local declared above is non-null.
      id = R.id.tvTopBarTitle;
      TextView tvTopBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTopBarTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Adding a view therefore means
      // inserting it at the same position in the field list, the constructor, the assignments and
      // this call. rootView appears as the root and again, through metatraderRoot, as the same
      // object.
      return new ActivityMetatraderBinding((ConstraintLayout) rootView, bottomNavigation,
          brokerCard, btnBack, btnClose, btnSaveConnection, btnTestConnection, btnTogglePassword,
          buttonContainer, etLoginId, etPassword, etServerName, formScrollView, ivPlatformLogo,
          ivSaveButtonIcon, ivTestButtonIcon, loginCard, metatraderRoot, navHome, navMetaTrader,
          navSettings, passwordCard, platformCard, platformLogoCard, serverCard, serverNameCard,
          spinnerBroker, spinnerPlatform, spinnerServer, statusCard, testWebView, topBar,
          tvBrokerLabel, tvConnectionStatus, tvLoginLabel, tvPasswordLabel, tvPlatformLabel,
          tvPlatformName, tvSaveButtonText, tvServerLabel, tvServerNameLabel, tvTestButtonText,
          tvTopBarTitle);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full name in
    // package:type/entry form, such as com.velmeza.eanexus:id/etPassword, so the message says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
