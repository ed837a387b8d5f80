/*
 * Binds the activity_permission layout, whose root is a RelativeLayout, to typed fields. inflate
 * creates the tree, and bind looks up the four required IDs in order. bind throws naming the first
 * missing ID, or otherwise builds the binding.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class ActivityPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView btnAllowDrawOnTop;

  @NonNull
  public final CardView iconCard;

  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final CardView permissionCard;

  @NonNull
  public final View smokeGlowEffect;

  private ActivityPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView btnAllowDrawOnTop, @NonNull CardView iconCard,
      @NonNull RelativeLayout mainContainer, @NonNull CardView permissionCard,
      @NonNull View smokeGlowEffect) {
    this.rootView = rootView;
    this.btnAllowDrawOnTop = btnAllowDrawOnTop;
    this.iconCard = iconCard;
    this.mainContainer = mainContainer;
    this.permissionCard = permissionCard;
    this.smokeGlowEffect = smokeGlowEffect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAllowDrawOnTop;
      CardView btnAllowDrawOnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowDrawOnTop == null) {
        break missingId;
      }

      // The XML ID is written in snake case (icon_card) while the field uses camel case
      // (iconCard). A mismatch in the layout shows up in the exception as icon_card.
      id = R.id.icon_card;
      CardView iconCard = ViewBindings.findChildViewById(rootView, id);
      if (iconCard == null) {
        break missingId;
      }

      // Taken from rootView by cast, not by lookup. A root that is not a RelativeLayout fails here
      // with ClassCastException, but only after the first two lookups have passed.
      RelativeLayout mainContainer = (RelativeLayout) rootView;

      id = R.id.permission_card;
      CardView permissionCard = ViewBindings.findChildViewById(rootView, id);
      if (permissionCard == null) {
        break missingId;
      }

      id = R.id.smoke_glow_effect;
      // Typed as plain View, so any widget class with this ID passes; only its absence fails.
      View smokeGlowEffect = ViewBindings.findChildViewById(rootView, id);
      if (smokeGlowEffect == null) {
        break missingId;
      }

      return new ActivityPermissionBinding((RelativeLayout) rootView, btnAllowDrawOnTop, iconCard,
          mainContainer, permissionCard, smokeGlowEffect);
    }
    // Only reached through a break. getResourceName turns the last tried ID into its full name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
