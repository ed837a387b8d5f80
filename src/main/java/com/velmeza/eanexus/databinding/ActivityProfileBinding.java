/*
 * Wraps the activity_profile layout as a set of typed, final view references, so callers reach
 * each view through a field instead of a lookup. A caller gets an instance from one of the inflate
 * methods, which inflate the layout and hand its root to bind, or calls bind directly on a root it
 * already holds. bind looks up 49 views by id in a fixed order. The first one it cannot find
 * aborts the whole binding with a NullPointerException naming that id, so an instance never holds
 * a null view. The fields are set once in the private constructor and never reassigned.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Same object as profileRoot: bind casts the inflated root once for this field and once for
   * profileRoot, so both point at the layout's top view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnManageLicenses;

  @NonNull
  public final CardView btnSaveTheme;

  /**
   * First of twenty ImageViews, checkBlack to checkYellow, each sharing a colour name with one of
   * the twenty colorX CardViews declared below; this class keeps no link between a check and its
   * card.
   */
  @NonNull
  public final ImageView checkBlack;

  @NonNull
  public final ImageView checkBlue;

  @NonNull
  public final ImageView checkCoral;

  @NonNull
  public final ImageView checkCyan;

  @NonNull
  public final ImageView checkDeepRed;

  @NonNull
  public final ImageView checkGold;

  @NonNull
  public final ImageView checkGreen;

  @NonNull
  public final ImageView checkLime;

  @NonNull
  public final ImageView checkMagenta;

  @NonNull
  public final ImageView checkNeonGreen;

  @NonNull
  public final ImageView checkOrange;

  @NonNull
  public final ImageView checkPink;

  @NonNull
  public final ImageView checkPureBlue;

  @NonNull
  public final ImageView checkPureRed;

  @NonNull
  public final ImageView checkPurple;

  @NonNull
  public final ImageView checkRed;

  @NonNull
  public final ImageView checkSilver;

  @NonNull
  public final ImageView checkTurquoise;

  @NonNull
  public final ImageView checkWhite;

  @NonNull
  public final ImageView checkYellow;

  /**
   * First of the twenty colorX cards; like every field here it is non-null once bind returns,
   * because bind throws before construction if any of them is absent.
   */
  @NonNull
  public final CardView colorBlack;

  @NonNull
  public final CardView colorBlue;

  @NonNull
  public final CardView colorCoral;

  @NonNull
  public final CardView colorCyan;

  @NonNull
  public final CardView colorDeepRed;

  @NonNull
  public final CardView colorGold;

  @NonNull
  public final CardView colorGreen;

  @NonNull
  public final CardView colorLime;

  @NonNull
  public final CardView colorMagenta;

  @NonNull
  public final CardView colorNeonGreen;

  @NonNull
  public final CardView colorOrange;

  @NonNull
  public final CardView colorPink;

  @NonNull
  public final CardView colorPureBlue;

  @NonNull
  public final CardView colorPureRed;

  @NonNull
  public final CardView colorPurple;

  @NonNull
  public final CardView colorRed;

  @NonNull
  public final CardView colorSilver;

  @NonNull
  public final CardView colorTurquoise;

  @NonNull
  public final CardView colorWhite;

  @NonNull
  public final CardView colorYellow;

  @NonNull
  public final CardView previewButton;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final CardView previewInfoCard;

  /**
   * Not looked up by id: bind fills it with the root itself, so it is the object getRoot returns.
   * A top view that is not a ConstraintLayout fails with a ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final ConstraintLayout profileRoot;

  /**
   * Typed as the platform Switch, so the view with this id must be a Switch or a subclass of it,
   * or the lookup's generic cast throws ClassCastException in bind.
   */
  @NonNull
  public final Switch switchTradingUI;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvThemeName;

  /**
   * Only bind calls this, passing every view positionally in declaration order. Many parameters
   * share a type (21 ImageViews, 25 CardViews), so swapping two of them still compiles but binds a
   * field to the wrong view.
   */
  private ActivityProfileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull CardView btnManageLicenses, @NonNull CardView btnSaveTheme,
      @NonNull ImageView checkBlack, @NonNull ImageView checkBlue, @NonNull ImageView checkCoral,
      @NonNull ImageView checkCyan, @NonNull ImageView checkDeepRed, @NonNull ImageView checkGold,
      @NonNull ImageView checkGreen, @NonNull ImageView checkLime, @NonNull ImageView checkMagenta,
      @NonNull ImageView checkNeonGreen, @NonNull ImageView checkOrange,
      @NonNull ImageView checkPink, @NonNull ImageView checkPureBlue,
      @NonNull ImageView checkPureRed, @NonNull ImageView checkPurple, @NonNull ImageView checkRed,
      @NonNull ImageView checkSilver, @NonNull ImageView checkTurquoise,
      @NonNull ImageView checkWhite, @NonNull ImageView checkYellow, @NonNull CardView colorBlack,
      @NonNull CardView colorBlue, @NonNull CardView colorCoral, @NonNull CardView colorCyan,
      @NonNull CardView colorDeepRed, @NonNull CardView colorGold, @NonNull CardView colorGreen,
      @NonNull CardView colorLime, @NonNull CardView colorMagenta,
      @NonNull CardView colorNeonGreen, @NonNull CardView colorOrange, @NonNull CardView colorPink,
      @NonNull CardView colorPureBlue, @NonNull CardView colorPureRed,
      @NonNull CardView colorPurple, @NonNull CardView colorRed, @NonNull CardView colorSilver,
      @NonNull CardView colorTurquoise, @NonNull CardView colorWhite,
      @NonNull CardView colorYellow, @NonNull CardView previewButton,
      @NonNull CardView previewCard, @NonNull CardView previewInfoCard,
      @NonNull ConstraintLayout profileRoot, @NonNull Switch switchTradingUI,
      @NonNull LinearLayout topBar, @NonNull TextView tvThemeName) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnManageLicenses = btnManageLicenses;
    this.btnSaveTheme = btnSaveTheme;
    this.checkBlack = checkBlack;
    this.checkBlue = checkBlue;
    this.checkCoral = checkCoral;
    this.checkCyan = checkCyan;
    this.checkDeepRed = checkDeepRed;
    this.checkGold = checkGold;
    this.checkGreen = checkGreen;
    this.checkLime = checkLime;
    this.checkMagenta = checkMagenta;
    this.checkNeonGreen = checkNeonGreen;
    this.checkOrange = checkOrange;
    this.checkPink = checkPink;
    this.checkPureBlue = checkPureBlue;
    this.checkPureRed = checkPureRed;
    this.checkPurple = checkPurple;
    this.checkRed = checkRed;
    this.checkSilver = checkSilver;
    this.checkTurquoise = checkTurquoise;
    this.checkWhite = checkWhite;
    this.checkYellow = checkYellow;
    this.colorBlack = colorBlack;
    this.colorBlue = colorBlue;
    this.colorCoral = colorCoral;
    this.colorCyan = colorCyan;
    this.colorDeepRed = colorDeepRed;
    this.colorGold = colorGold;
    this.colorGreen = colorGreen;
    this.colorLime = colorLime;
    this.colorMagenta = colorMagenta;
    this.colorNeonGreen = colorNeonGreen;
    this.colorOrange = colorOrange;
    this.colorPink = colorPink;
    this.colorPureBlue = colorPureBlue;
    this.colorPureRed = colorPureRed;
    this.colorPurple = colorPurple;
    this.colorRed = colorRed;
    this.colorSilver = colorSilver;
    this.colorTurquoise = colorTurquoise;
    this.colorWhite = colorWhite;
    this.colorYellow = colorYellow;
    this.previewButton = previewButton;
    this.previewCard = previewCard;
    this.previewInfoCard = previewInfoCard;
    this.profileRoot = profileRoot;
    this.switchTradingUI = switchTradingUI;
    this.topBar = topBar;
    this.tvThemeName = tvThemeName;
  }

  /**
   * Returns the stored root, the same ConstraintLayout held in profileRoot.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it; attachToParent true requires a non-null parent, because the
   * parent is then used directly for addView.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout params for the root, but attaches nothing
    // itself. When LayoutInflater attaches, it returns the parent rather than the inflated view,
    // and bind needs the inflated root.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching by hand adds the root as the parent's last child, carrying the layout params built
    // from the parent above.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree: rootView must be a ConstraintLayout with every id below
   * present beneath it. Either all 49 lookups succeed and a binding is returned, or the method
   * throws and no binding exists.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    // Every lookup sets id first, then breaks out of this block on null. The only normal exit from
    // the block is the return at its end, so reaching the code after it means some view was
    // missing.
    missingId: {
      // Lookups run in declaration order, which decides only which id is reported when several are
      // absent. A view with the right id but an incompatible type throws ClassCastException at the
      // assignment instead.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnManageLicenses;
      CardView btnManageLicenses = ViewBindings.findChildViewById(rootView, id);
      if (btnManageLicenses == null) {
        break missingId;
      }

      id = R.id.btnSaveTheme;
      CardView btnSaveTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveTheme == null) {
        break missingId;
      }

      // The twenty check images come next, alphabetically by colour name, matching the
      // constructor's parameter order.
      id = R.id.checkBlack;
      ImageView checkBlack = ViewBindings.findChildViewById(rootView, id);
      if (checkBlack == null) {
        break missingId;
      }

      id = R.id.checkBlue;
      ImageView checkBlue = ViewBindings.findChildViewById(rootView, id);
      if (checkBlue == null) {
        break missingId;
      }

      id = R.id.checkCoral;
      ImageView checkCoral = ViewBindings.findChildViewById(rootView, id);
      if (checkCoral == null) {
        break missingId;
      }

      id = R.id.checkCyan;
      ImageView checkCyan = ViewBindings.findChildViewById(rootView, id);
      if (checkCyan == null) {
        break missingId;
      }

      id = R.id.checkDeepRed;
      ImageView checkDeepRed = ViewBindings.findChildViewById(rootView, id);
      if (checkDeepRed == null) {
        break missingId;
      }

      id = R.id.checkGold;
      ImageView checkGold = ViewBindings.findChildViewById(rootView, id);
      if (checkGold == null) {
        break missingId;
      }

      id = R.id.checkGreen;
      ImageView checkGreen = ViewBindings.findChildViewById(rootView, id);
      if (checkGreen == null) {
        break missingId;
      }

      id = R.id.checkLime;
      ImageView checkLime = ViewBindings.findChildViewById(rootView, id);
      if (checkLime == null) {
        break missingId;
      }

      id = R.id.checkMagenta;
      ImageView checkMagenta = ViewBindings.findChildViewById(rootView, id);
      if (checkMagenta == null) {
        break missingId;
      }

      id = R.id.checkNeonGreen;
      ImageView checkNeonGreen = ViewBindings.findChildViewById(rootView, id);
      if (checkNeonGreen == null) {
        break missingId;
      }

      id = R.id.checkOrange;
      ImageView checkOrange = ViewBindings.findChildViewById(rootView, id);
      if (checkOrange == null) {
        break missingId;
      }

      id = R.id.checkPink;
      ImageView checkPink = ViewBindings.findChildViewById(rootView, id);
      if (checkPink == null) {
        break missingId;
      }

      id = R.id.checkPureBlue;
      ImageView checkPureBlue = ViewBindings.findChildViewById(rootView, id);
      if (checkPureBlue == null) {
        break missingId;
      }

      id = R.id.checkPureRed;
      ImageView checkPureRed = ViewBindings.findChildViewById(rootView, id);
      if (checkPureRed == null) {
        break missingId;
      }

      id = R.id.checkPurple;
      ImageView checkPurple = ViewBindings.findChildViewById(rootView, id);
      if (checkPurple == null) {
        break missingId;
      }

      id = R.id.checkRed;
      ImageView checkRed = ViewBindings.findChildViewById(rootView, id);
      if (checkRed == null) {
        break missingId;
      }

      id = R.id.checkSilver;
      ImageView checkSilver = ViewBindings.findChildViewById(rootView, id);
      if (checkSilver == null) {
        break missingId;
      }

      id = R.id.checkTurquoise;
      ImageView checkTurquoise = ViewBindings.findChildViewById(rootView, id);
      if (checkTurquoise == null) {
        break missingId;
      }

      id = R.id.checkWhite;
      ImageView checkWhite = ViewBindings.findChildViewById(rootView, id);
      if (checkWhite == null) {
        break missingId;
      }

      id = R.id.checkYellow;
      ImageView checkYellow = ViewBindings.findChildViewById(rootView, id);
      if (checkYellow == null) {
        break missingId;
      }

      // Then the twenty colour cards, in the same colour order as the checks.
      id = R.id.colorBlack;
      CardView colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.colorBlue;
      CardView colorBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorBlue == null) {
        break missingId;
      }

      id = R.id.colorCoral;
      CardView colorCoral = ViewBindings.findChildViewById(rootView, id);
      if (colorCoral == null) {
        break missingId;
      }

      id = R.id.colorCyan;
      CardView colorCyan = ViewBindings.findChildViewById(rootView, id);
      if (colorCyan == null) {
        break missingId;
      }

      id = R.id.colorDeepRed;
      CardView colorDeepRed = ViewBindings.findChildViewById(rootView, id);
      if (colorDeepRed == null) {
        break missingId;
      }

      id = R.id.colorGold;
      CardView colorGold = ViewBindings.findChildViewById(rootView, id);
      if (colorGold == null) {
        break missingId;
      }

      id = R.id.colorGreen;
      CardView colorGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorGreen == null) {
        break missingId;
      }

      id = R.id.colorLime;
      CardView colorLime = ViewBindings.findChildViewById(rootView, id);
      if (colorLime == null) {
        break missingId;
      }

      id = R.id.colorMagenta;
      CardView colorMagenta = ViewBindings.findChildViewById(rootView, id);
      if (colorMagenta == null) {
        break missingId;
      }

      id = R.id.colorNeonGreen;
      CardView colorNeonGreen = ViewBindings.findChildViewById(rootView, id);
      if (colorNeonGreen == null) {
        break missingId;
      }

      id = R.id.colorOrange;
      CardView colorOrange = ViewBindings.findChildViewById(rootView, id);
      if (colorOrange == null) {
        break missingId;
      }

      id = R.id.colorPink;
      CardView colorPink = ViewBindings.findChildViewById(rootView, id);
      if (colorPink == null) {
        break missingId;
      }

      id = R.id.colorPureBlue;
      CardView colorPureBlue = ViewBindings.findChildViewById(rootView, id);
      if (colorPureBlue == null) {
        break missingId;
      }

      id = R.id.colorPureRed;
      CardView colorPureRed = ViewBindings.findChildViewById(rootView, id);
      if (colorPureRed == null) {
        break missingId;
      }

      id = R.id.colorPurple;
      CardView colorPurple = ViewBindings.findChildViewById(rootView, id);
      if (colorPurple == null) {
        break missingId;
      }

      id = R.id.colorRed;
      CardView colorRed = ViewBindings.findChildViewById(rootView, id);
      if (colorRed == null) {
        break missingId;
      }

      id = R.id.colorSilver;
      CardView colorSilver = ViewBindings.findChildViewById(rootView, id);
      if (colorSilver == null) {
        break missingId;
      }

      id = R.id.colorTurquoise;
      CardView colorTurquoise = ViewBindings.findChildViewById(rootView, id);
      if (colorTurquoise == null) {
        break missingId;
      }

      id = R.id.colorWhite;
      CardView colorWhite = ViewBindings.findChildViewById(rootView, id);
      if (colorWhite == null) {
        break missingId;
      }

      id = R.id.colorYellow;
      CardView colorYellow = ViewBindings.findChildViewById(rootView, id);
      if (colorYellow == null) {
        break missingId;
      }

      id = R.id.previewButton;
      CardView previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.previewCard;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.previewInfoCard;
      CardView previewInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (previewInfoCard == null) {
        break missingId;
      }

      // profileRoot is the root view itself, cast rather than searched for, because the lookup
      // helper only looks among the root's children and their subtrees.
      ConstraintLayout profileRoot = (ConstraintLayout) rootView;

      // The last three lookups follow the cast. A missing one still reports its own id, because id
      // is reassigned before each search.
      id = R.id.switchTradingUI;
      Switch switchTradingUI = ViewBindings.findChildViewById(rootView, id);
      if (switchTradingUI == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvThemeName;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      // All 49 views were found; the root is cast again for rootView, so rootView and profileRoot
      // end up the same object.
      return new ActivityProfileBinding((ConstraintLayout) rootView, btnBack, btnManageLicenses,
          btnSaveTheme, checkBlack, checkBlue, checkCoral, checkCyan, checkDeepRed, checkGold,
          checkGreen, checkLime, checkMagenta, checkNeonGreen, checkOrange, checkPink,
          checkPureBlue, checkPureRed, checkPurple, checkRed, checkSilver, checkTurquoise,
          checkWhite, checkYellow, colorBlack, colorBlue, colorCoral, colorCyan, colorDeepRed,
          colorGold, colorGreen, colorLime, colorMagenta, colorNeonGreen, colorOrange, colorPink,
          colorPureBlue, colorPureRed, colorPurple, colorRed, colorSilver, colorTurquoise,
          colorWhite, colorYellow, previewButton, previewCard, previewInfoCard, profileRoot,
          switchTradingUI, topBar, tvThemeName);
    }
    // Turns the failing id into its full resource name for the message. For example, if checkLime
    // is absent, id still holds checkLime's id and the exception reads Missing required view with
    // ID: followed by a name of the form package:id/checkLime.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so a caller that wants to recover from a
    // mismatched layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
