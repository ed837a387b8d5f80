/*
 * Binds the layout_floating_popup layout, a FrameLayout root whose views include a popup card,
 * header and content area, robot name and icon, a platform badge, status text with a badge
 * container and indicator dot, last-signal text, a product image with its container, and stop and
 * view buttons. bind resolves fifteen child IDs in a fixed order and builds the holder only when
 * every lookup succeeds. Otherwise it throws a NullPointerException naming the first missing ID.
 * inflate builds the tree from the layout resource and then calls bind, so both entry points end
 * in the same checks.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class LayoutFloatingPopupBinding implements ViewBinding {
  /**
   * The root is a FrameLayout and is a different view from popupCard, which bind finds by ID.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView eaPlatformBadge;

  /**
   * Typed as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View nameGlowUnderline;

  @NonNull
  public final CardView popupCard;

  @NonNull
  public final LinearLayout popupContentArea;

  @NonNull
  public final LinearLayout popupHeader;

  @NonNull
  public final TextView popupLastSignal;

  @NonNull
  public final ImageView popupProductImage;

  @NonNull
  public final ImageView popupRobotIcon;

  @NonNull
  public final TextView popupRobotName;

  @NonNull
  public final TextView popupStatus;

  /**
   * These two are typed as Button, so callers get Button methods directly from the holder.
   */
  @NonNull
  public final Button popupStopButton;

  @NonNull
  public final Button popupViewButton;

  @NonNull
  public final FrameLayout productImageContainer;

  @NonNull
  public final LinearLayout statusBadgeContainer;

  @NonNull
  public final View statusIndicatorDot;

  private LayoutFloatingPopupBinding(@NonNull FrameLayout rootView,
      @NonNull TextView eaPlatformBadge, @NonNull View nameGlowUnderline,
      @NonNull CardView popupCard, @NonNull LinearLayout popupContentArea,
      @NonNull LinearLayout popupHeader, @NonNull TextView popupLastSignal,
      @NonNull ImageView popupProductImage, @NonNull ImageView popupRobotIcon,
      @NonNull TextView popupRobotName, @NonNull TextView popupStatus,
      @NonNull Button popupStopButton, @NonNull Button popupViewButton,
      @NonNull FrameLayout productImageContainer, @NonNull LinearLayout statusBadgeContainer,
      @NonNull View statusIndicatorDot) {
    this.rootView = rootView;
    this.eaPlatformBadge = eaPlatformBadge;
    this.nameGlowUnderline = nameGlowUnderline;
    this.popupCard = popupCard;
    this.popupContentArea = popupContentArea;
    this.popupHeader = popupHeader;
    this.popupLastSignal = popupLastSignal;
    this.popupProductImage = popupProductImage;
    this.popupRobotIcon = popupRobotIcon;
    this.popupRobotName = popupRobotName;
    this.popupStatus = popupStatus;
    this.popupStopButton = popupStopButton;
    this.popupViewButton = popupViewButton;
    this.productImageContainer = productImageContainer;
    this.statusBadgeContainer = statusBadgeContainer;
    this.statusIndicatorDot = statusIndicatorDot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach the view. The explicit addView below does, and it needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_floating_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingPopupBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so when a lookup returns null and breaks out, id still
    // names the view that was missing.
    missingId: {
      // The lookups run in alphabetical order of ID name, so when several views are missing, the
      // one earliest in that order is reported.
      id = R.id.ea_platform_badge;
      TextView eaPlatformBadge = ViewBindings.findChildViewById(rootView, id);
      if (eaPlatformBadge == null) {
        break missingId;
      }

      id = R.id.name_glow_underline;
      View nameGlowUnderline = ViewBindings.findChildViewById(rootView, id);
      if (nameGlowUnderline == null) {
        break missingId;
      }

      id = R.id.popup_card;
      // Unlike the item layouts, the card here is a child found by ID, not the root.
      CardView popupCard = ViewBindings.findChildViewById(rootView, id);
      if (popupCard == null) {
        break missingId;
      }

      id = R.id.popup_content_area;
      LinearLayout popupContentArea = ViewBindings.findChildViewById(rootView, id);
      if (popupContentArea == null) {
        break missingId;
      }

      id = R.id.popup_header;
      LinearLayout popupHeader = ViewBindings.findChildViewById(rootView, id);
      if (popupHeader == null) {
        break missingId;
      }

      id = R.id.popup_last_signal;
      TextView popupLastSignal = ViewBindings.findChildViewById(rootView, id);
      if (popupLastSignal == null) {
        break missingId;
      }

      id = R.id.popup_product_image;
      ImageView popupProductImage = ViewBindings.findChildViewById(rootView, id);
      if (popupProductImage == null) {
        break missingId;
      }

      id = R.id.popup_robot_icon;
      ImageView popupRobotIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupRobotIcon == null) {
        break missingId;
      }

      id = R.id.popup_robot_name;
      TextView popupRobotName = ViewBindings.findChildViewById(rootView, id);
      if (popupRobotName == null) {
        break missingId;
      }

      id = R.id.popup_status;
      TextView popupStatus = ViewBindings.findChildViewById(rootView, id);
      if (popupStatus == null) {
        break missingId;
      }

      id = R.id.popup_stop_button;
      Button popupStopButton = ViewBindings.findChildViewById(rootView, id);
      if (popupStopButton == null) {
        break missingId;
      }

      id = R.id.popup_view_button;
      Button popupViewButton = ViewBindings.findChildViewById(rootView, id);
      if (popupViewButton == null) {
        break missingId;
      }

      id = R.id.product_image_container;
      FrameLayout productImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (productImageContainer == null) {
        break missingId;
      }

      id = R.id.status_badge_container;
      LinearLayout statusBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusBadgeContainer == null) {
        break missingId;
      }

      id = R.id.status_indicator_dot;
      View statusIndicatorDot = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorDot == null) {
        break missingId;
      }

      // The root is cast only at this point, after all lookups, so a root of the wrong type throws
      // ClassCastException even when every child was found.
      return new LayoutFloatingPopupBinding((FrameLayout) rootView, eaPlatformBadge,
          nameGlowUnderline, popupCard, popupContentArea, popupHeader, popupLastSignal,
          popupProductImage, popupRobotIcon, popupRobotName, popupStatus, popupStopButton,
          popupViewButton, productImageContainer, statusBadgeContainer, statusIndicatorDot);
    }
    // For example, if the layout lacked popup_status, the nine lookups before it succeed, id holds
    // R.id.popup_status, and the message ends with that resource's full package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
