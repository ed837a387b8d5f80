/*
 * Gives typed, non-null references to the views of the activity_welcome layout: three text input
 * pairs, several cards, a logo, a scroll view and the root container. The inflate overloads build
 * the tree and pass it to bind, which can also take a tree inflated elsewhere. bind looks up
 * fourteen children by id, takes the root itself as mainContainer, throws on the first child it
 * cannot find, and otherwise constructs the object. getRoot and mainContainer then return the same
 * RelativeLayout.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velmeza.eanexus.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  /**
   * Top of the bound tree, returned by getRoot; it is the same object as mainContainer.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each edit text and its input layout are bound as two separate fields, as each has its own id.
   */
  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final CardView errorCard;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final CardView inputCard;

  @NonNull
  public final TextInputEditText licenseKeyEditText;

  @NonNull
  public final TextInputLayout licenseKeyInputLayout;

  @NonNull
  public final CardView logoCard;

  @NonNull
  public final ImageView logoImageView;

  /**
   * Not a separate lookup: bind sets it from rootView, so changes to it affect the root returned
   * by getRoot.
   */
  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final TextInputEditText mentorIdEditText;

  @NonNull
  public final TextInputLayout mentorIdInputLayout;

  @NonNull
  public final CardView proceedButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final View smokeGlowEffect;

  /**
   * Private, so instances come only from bind after every null check; rootView and mainContainer
   * arrive as the same object.
   */
  private ActivityWelcomeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText emailEditText, @NonNull TextInputLayout emailInputLayout,
      @NonNull CardView errorCard, @NonNull TextView errorMessage, @NonNull CardView inputCard,
      @NonNull TextInputEditText licenseKeyEditText, @NonNull TextInputLayout licenseKeyInputLayout,
      @NonNull CardView logoCard, @NonNull ImageView logoImageView,
      @NonNull RelativeLayout mainContainer, @NonNull TextInputEditText mentorIdEditText,
      @NonNull TextInputLayout mentorIdInputLayout, @NonNull CardView proceedButton,
      @NonNull ScrollView scrollView, @NonNull View smokeGlowEffect) {
    this.rootView = rootView;
    this.emailEditText = emailEditText;
    this.emailInputLayout = emailInputLayout;
    this.errorCard = errorCard;
    this.errorMessage = errorMessage;
    this.inputCard = inputCard;
    this.licenseKeyEditText = licenseKeyEditText;
    this.licenseKeyInputLayout = licenseKeyInputLayout;
    this.logoCard = logoCard;
    this.logoImageView = logoImageView;
    this.mainContainer = mainContainer;
    this.mentorIdEditText = mentorIdEditText;
    this.mentorIdInputLayout = mentorIdInputLayout;
    this.proceedButton = proceedButton;
    this.scrollView = scrollView;
    this.smokeGlowEffect = smokeGlowEffect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root by hand, since LayoutInflater would return the parent
   * instead of the new root when attaching; a given parent still supplies the root's layout
   * params. attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing id in written order is the one reported: with both emailEditText and
   * scrollView absent, the message names emailEditText.
   */
  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Each failed lookup breaks to the shared exit below with id still holding the id it searched
    // for.
    missingId: {
      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.errorCard;
      CardView errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.input_card;
      CardView inputCard = ViewBindings.findChildViewById(rootView, id);
      if (inputCard == null) {
        break missingId;
      }

      id = R.id.licenseKeyEditText;
      TextInputEditText licenseKeyEditText = ViewBindings.findChildViewById(rootView, id);
      if (licenseKeyEditText == null) {
        break missingId;
      }

      id = R.id.licenseKeyInputLayout;
      TextInputLayout licenseKeyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (licenseKeyInputLayout == null) {
        break missingId;
      }

      id = R.id.logo_card;
      CardView logoCard = ViewBindings.findChildViewById(rootView, id);
      if (logoCard == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      // The container is the root itself, and findChildViewById only searches the root's
      // descendants, so it is taken by cast with no lookup or null check; a root of another type
      // fails here with a ClassCastException, before the later lookups run.
      RelativeLayout mainContainer = (RelativeLayout) rootView;

      id = R.id.mentorIdEditText;
      TextInputEditText mentorIdEditText = ViewBindings.findChildViewById(rootView, id);
      if (mentorIdEditText == null) {
        break missingId;
      }

      id = R.id.mentorIdInputLayout;
      TextInputLayout mentorIdInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (mentorIdInputLayout == null) {
        break missingId;
      }

      id = R.id.proceedButton;
      CardView proceedButton = ViewBindings.findChildViewById(rootView, id);
      if (proceedButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.smoke_glow_effect;
      View smokeGlowEffect = ViewBindings.findChildViewById(rootView, id);
      if (smokeGlowEffect == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the repeated cast of rootView matches the
      // one made for mainContainer.
      return new ActivityWelcomeBinding((RelativeLayout) rootView, emailEditText, emailInputLayout,
          errorCard, errorMessage, inputCard, licenseKeyEditText, licenseKeyInputLayout, logoCard,
          logoImageView, mainContainer, mentorIdEditText, mentorIdInputLayout, proceedButton,
          scrollView, smokeGlowEffect);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message
    // identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
