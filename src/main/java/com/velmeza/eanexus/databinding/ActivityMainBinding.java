/*
 * Binds every widget of the activity_main layout to a typed, final field, so callers reach each
 * view directly instead of searching for it themselves. Both inflate overloads load the layout and
 * pass its root to bind. bind looks up each expected id under that root in a fixed order, and
 * calls the private constructor only when every lookup has succeeded. The first id that cannot be
 * found ends the lookup and is thrown as a NullPointerException naming that resource, so a binding
 * object never holds a missing view. Apart from these references the class keeps no state, and the
 * root is stored twice, as rootView and as main.
 */
package com.velmeza.eanexus.databinding;

import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

/**
 * ViewBinding for activity_main.xml
 */
public final class ActivityMainBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Returned by getRoot. bind passes the same RelativeLayout here and to main, so the two fields
     * always point at one view.
     */
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootView;

    /**
     * Not found by id: bind casts the root it was given to RelativeLayout, so a layout whose root
     * is some other view class fails at that cast with a ClassCastException.
     */
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout main;

    // Header
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView headerCard;
    /**
     * Like the other widget fields, this is filled by bind from its matching id, here
     * header_background. If a view of a different class sits under that id, the assignment inside
     * bind throws a ClassCastException.
     */
    @androidx.annotation.NonNull
    public final android.view.View headerBackground;
    /**
     * robotAvatar and robotIcon come from two separate ids, robot_avatar and robot_icon, and bind
     * requires both to be present.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView robotAvatar;
    @androidx.annotation.NonNull
    public final android.widget.ImageView robotIcon;
    /**
     * Filled from ea_name_text. Typing it as TextView means any TextView subclass under that id
     * also passes the cast.
     */
    @androidx.annotation.NonNull
    public final android.widget.TextView eaNameText;
    @androidx.annotation.NonNull
    public final android.widget.TextView ownerNameText;

    // EA Selection Card
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView eaSelectionCard;
    @androidx.annotation.NonNull
    public final android.widget.TextView selectEaTitle;
    /**
     * A different view from addRobotButton: it is bound from add_robot_button_centered, and bind
     * fails if either of the two is absent.
     */
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView addRobotButtonCentered;

    // Action Buttons Card
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView actionButtonsCard;
    /**
     * Typed as LinearLayout, yet the buttons listed after it are looked up from the whole tree
     * under the root, not read from this container's children.
     */
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout actionButtonsContainer;
    @androidx.annotation.NonNull
    public final android.widget.TextView actionsTitle;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView addRobotButton;
    /**
     * Its id is written in camelCase, btnStartIcon, unlike most ids here. Renaming it in the
     * layout removes the R.id constant that bind refers to, and the code then no longer compiles.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView btnStartIcon;
    @androidx.annotation.NonNull
    public final android.widget.TextView btnStartText;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView symbolsButton;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView startButton;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView deleteButton;
    /**
     * divider1 and divider2 are typed only as View, so any view class placed under those ids
     * passes the cast. bind checks that they exist, not what they are.
     */
    @androidx.annotation.NonNull
    public final android.view.View divider1;
    @androidx.annotation.NonNull
    public final android.view.View divider2;

    // Subscription Warning
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView subscriptionWarningCard;
    @androidx.annotation.NonNull
    public final android.widget.TextView subscriptionWarningText;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView subscribeNowButton;

    // No License View
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout noLicenseContainer;
    @androidx.annotation.NonNull
    public final android.widget.TextView productNameHeader;

    // Navigation
    @androidx.annotation.NonNull
    public final com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigation;

    // FX Effects
    @androidx.annotation.NonNull
    public final android.view.View smokeGlowEffect;
    /**
     * Must be a FrameLayout or a subclass of it. The three scanning line views are bound by their
     * own ids rather than taken from this container's children.
     */
    @androidx.annotation.NonNull
    public final android.widget.FrameLayout scanningLinesContainer;
    /**
     * Each scanning line has its own required id, scanning_line_1 to scanning_line_3. Losing any
     * one of them makes the whole bind fail.
     */
    @androidx.annotation.NonNull
    public final android.view.View scanningLine1;
    @androidx.annotation.NonNull
    public final android.view.View scanningLine2;
    @androidx.annotation.NonNull
    public final android.view.View scanningLine3;
    /**
     * Like the other gradient and overlay views, it is declared as View, so only its presence is
     * checked.
     */
    @androidx.annotation.NonNull
    public final android.view.View topFadeGradient;
    @androidx.annotation.NonNull
    public final android.view.View bottomFadeGradient;
    @androidx.annotation.NonNull
    public final android.view.View vignetteOverlay;
    @androidx.annotation.NonNull
    public final android.view.View textOverlayGradient;

    /**
     * Only bind calls this constructor, and only after every lookup has succeeded, so each
     * argument is non-null. Many parameters share a type, such as the CardView and View ones, so
     * swapping two arguments would still compile but would bind the wrong widget to a field.
     */
    private ActivityMainBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
                                @androidx.annotation.NonNull android.widget.RelativeLayout main,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView headerCard,
                                @androidx.annotation.NonNull android.view.View headerBackground,
                                @androidx.annotation.NonNull android.widget.ImageView robotAvatar,
                                @androidx.annotation.NonNull android.widget.ImageView robotIcon,
                                @androidx.annotation.NonNull android.widget.TextView eaNameText,
                                @androidx.annotation.NonNull android.widget.TextView ownerNameText,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView eaSelectionCard,
                                @androidx.annotation.NonNull android.widget.TextView selectEaTitle,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView addRobotButtonCentered,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView actionButtonsCard,
                                @androidx.annotation.NonNull android.widget.LinearLayout actionButtonsContainer,
                                @androidx.annotation.NonNull android.widget.TextView actionsTitle,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView addRobotButton,
                                @androidx.annotation.NonNull android.widget.ImageView btnStartIcon,
                                @androidx.annotation.NonNull android.widget.TextView btnStartText,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView symbolsButton,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView startButton,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView deleteButton,
                                @androidx.annotation.NonNull android.view.View divider1,
                                @androidx.annotation.NonNull android.view.View divider2,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView subscriptionWarningCard,
                                @androidx.annotation.NonNull android.widget.TextView subscriptionWarningText,
                                @androidx.annotation.NonNull androidx.cardview.widget.CardView subscribeNowButton,
                                @androidx.annotation.NonNull android.widget.LinearLayout noLicenseContainer,
                                @androidx.annotation.NonNull android.widget.TextView productNameHeader,
                                @androidx.annotation.NonNull com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigation,
                                @androidx.annotation.NonNull android.view.View smokeGlowEffect,
                                @androidx.annotation.NonNull android.widget.FrameLayout scanningLinesContainer,
                                @androidx.annotation.NonNull android.view.View scanningLine1,
                                @androidx.annotation.NonNull android.view.View scanningLine2,
                                @androidx.annotation.NonNull android.view.View scanningLine3,
                                @androidx.annotation.NonNull android.view.View topFadeGradient,
                                @androidx.annotation.NonNull android.view.View bottomFadeGradient,
                                @androidx.annotation.NonNull android.view.View vignetteOverlay,
                                @androidx.annotation.NonNull android.view.View textOverlayGradient) {
        // Stores references only. No view is inspected or changed while the binding is built.
        this.rootView = rootView;
        this.main = main;
        this.headerCard = headerCard;
        this.headerBackground = headerBackground;
        this.robotAvatar = robotAvatar;
        this.robotIcon = robotIcon;
        this.eaNameText = eaNameText;
        this.ownerNameText = ownerNameText;
        this.eaSelectionCard = eaSelectionCard;
        this.selectEaTitle = selectEaTitle;
        this.addRobotButtonCentered = addRobotButtonCentered;
        this.actionButtonsCard = actionButtonsCard;
        this.actionButtonsContainer = actionButtonsContainer;
        this.actionsTitle = actionsTitle;
        this.addRobotButton = addRobotButton;
        this.btnStartIcon = btnStartIcon;
        this.btnStartText = btnStartText;
        this.symbolsButton = symbolsButton;
        this.startButton = startButton;
        this.deleteButton = deleteButton;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.subscriptionWarningCard = subscriptionWarningCard;
        this.subscriptionWarningText = subscriptionWarningText;
        this.subscribeNowButton = subscribeNowButton;
        this.noLicenseContainer = noLicenseContainer;
        this.productNameHeader = productNameHeader;
        this.bottomNavigation = bottomNavigation;
        this.smokeGlowEffect = smokeGlowEffect;
        this.scanningLinesContainer = scanningLinesContainer;
        this.scanningLine1 = scanningLine1;
        this.scanningLine2 = scanningLine2;
        this.scanningLine3 = scanningLine3;
        this.topFadeGradient = topFadeGradient;
        this.bottomFadeGradient = bottomFadeGradient;
        this.vignetteOverlay = vignetteOverlay;
        this.textOverlayGradient = textOverlayGradient;
    }

    @Override
    @androidx.annotation.NonNull
    public android.widget.RelativeLayout getRoot() {
        // Gives back the same RelativeLayout that bind received and cast, which is also the view
        // held in main.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityMainBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a parent. Passing false
        // keeps the three-argument overload from calling addView on the null parent.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityMainBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                              @androidx.annotation.Nullable android.view.ViewGroup parent,
                                              boolean attachToParent) {
        // Passing parent with attachToRoot false lets LayoutInflater use the parent only to build
        // the root's layout parameters. Attaching happens separately below, so this call returns
        // the layout's own root rather than the parent.
        android.view.View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Precondition: parent must be non-null whenever attachToParent is true, otherwise
            // this call throws a NullPointerException.
            parent.addView(root);
        }
        // bind runs after any attaching, so when a view is missing the exception is thrown while
        // the root may already be a child of parent.
        return bind(root);
    }

    /**
     * Accepts any root view, not only one produced by inflate. The root must be a RelativeLayout
     * and must contain every id checked below, or this method throws.
     */
    @androidx.annotation.NonNull
    public static ActivityMainBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Declared outside the labelled block so that its last value can still be read after a
        // break.
        int id;
        // Left as soon as a required view is missing; id then holds its ID
        missingId:
        {
            // Ids are checked in alphabetical order of their resource names, not in field order.
            // If divider1 and robot_icon were both absent, divider1 is reached first and is the
            // one reported.
            id = R.id.action_buttons_card;
            // findChildViewById searches the views under rootView for this id and returns null
            // when none has it. Each null check that follows depends on that.
            androidx.cardview.widget.CardView actionButtonsCard = ViewBindings.findChildViewById(rootView, id);
            if (actionButtonsCard == null) {
                break missingId;
            }
            // Setting id before each lookup is what keeps the error message accurate. If one of
            // these assignments were dropped, a failure there would report the previous view's id.
            id = R.id.action_buttons_container;
            android.widget.LinearLayout actionButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (actionButtonsContainer == null) {
                break missingId;
            }
            id = R.id.actions_title;
            android.widget.TextView actionsTitle = ViewBindings.findChildViewById(rootView, id);
            if (actionsTitle == null) {
                break missingId;
            }
            id = R.id.add_robot_button;
            androidx.cardview.widget.CardView addRobotButton = ViewBindings.findChildViewById(rootView, id);
            if (addRobotButton == null) {
                break missingId;
            }
            id = R.id.add_robot_button_centered;
            androidx.cardview.widget.CardView addRobotButtonCentered = ViewBindings.findChildViewById(rootView, id);
            if (addRobotButtonCentered == null) {
                break missingId;
            }
            id = R.id.bottom_fade_gradient;
            android.view.View bottomFadeGradient = ViewBindings.findChildViewById(rootView, id);
            if (bottomFadeGradient == null) {
                break missingId;
            }
            id = R.id.bottom_navigation;
            com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }
            // Here and on the next lookup the ids are camelCase, yet in the alphabetical ordering
            // they still sit between bottom_navigation and delete_button.
            id = R.id.btnStartIcon;
            android.widget.ImageView btnStartIcon = ViewBindings.findChildViewById(rootView, id);
            if (btnStartIcon == null) {
                break missingId;
            }
            id = R.id.btnStartText;
            android.widget.TextView btnStartText = ViewBindings.findChildViewById(rootView, id);
            if (btnStartText == null) {
                break missingId;
            }
            id = R.id.delete_button;
            androidx.cardview.widget.CardView deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }
            id = R.id.divider1;
            android.view.View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }
            id = R.id.divider2;
            android.view.View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }
            id = R.id.ea_name_text;
            android.widget.TextView eaNameText = ViewBindings.findChildViewById(rootView, id);
            if (eaNameText == null) {
                break missingId;
            }
            id = R.id.ea_selection_card;
            androidx.cardview.widget.CardView eaSelectionCard = ViewBindings.findChildViewById(rootView, id);
            if (eaSelectionCard == null) {
                break missingId;
            }
            id = R.id.header_background;
            android.view.View headerBackground = ViewBindings.findChildViewById(rootView, id);
            if (headerBackground == null) {
                break missingId;
            }
            id = R.id.header_card;
            androidx.cardview.widget.CardView headerCard = ViewBindings.findChildViewById(rootView, id);
            if (headerCard == null) {
                break missingId;
            }
            // This cast runs only after the earlier lookups have all succeeded. So for a root of
            // the wrong class with an earlier view also missing, the missing-view exception is
            // thrown, not the ClassCastException.
            android.widget.RelativeLayout main = (android.widget.RelativeLayout) rootView;
            id = R.id.no_license_container;
            android.widget.LinearLayout noLicenseContainer = ViewBindings.findChildViewById(rootView, id);
            if (noLicenseContainer == null) {
                break missingId;
            }
            id = R.id.owner_name_text;
            android.widget.TextView ownerNameText = ViewBindings.findChildViewById(rootView, id);
            if (ownerNameText == null) {
                break missingId;
            }
            id = R.id.product_name_header;
            android.widget.TextView productNameHeader = ViewBindings.findChildViewById(rootView, id);
            if (productNameHeader == null) {
                break missingId;
            }
            id = R.id.robot_avatar;
            android.widget.ImageView robotAvatar = ViewBindings.findChildViewById(rootView, id);
            if (robotAvatar == null) {
                break missingId;
            }
            id = R.id.robot_icon;
            android.widget.ImageView robotIcon = ViewBindings.findChildViewById(rootView, id);
            if (robotIcon == null) {
                break missingId;
            }
            // Each of the three lines is a separate required lookup, and a break at any one of
            // them skips the constructor below.
            id = R.id.scanning_line_1;
            android.view.View scanningLine1 = ViewBindings.findChildViewById(rootView, id);
            if (scanningLine1 == null) {
                break missingId;
            }
            id = R.id.scanning_line_2;
            android.view.View scanningLine2 = ViewBindings.findChildViewById(rootView, id);
            if (scanningLine2 == null) {
                break missingId;
            }
            id = R.id.scanning_line_3;
            android.view.View scanningLine3 = ViewBindings.findChildViewById(rootView, id);
            if (scanningLine3 == null) {
                break missingId;
            }
            id = R.id.scanning_lines_container;
            android.widget.FrameLayout scanningLinesContainer = ViewBindings.findChildViewById(rootView, id);
            if (scanningLinesContainer == null) {
                break missingId;
            }
            id = R.id.select_ea_title;
            android.widget.TextView selectEaTitle = ViewBindings.findChildViewById(rootView, id);
            if (selectEaTitle == null) {
                break missingId;
            }
            id = R.id.smoke_glow_effect;
            android.view.View smokeGlowEffect = ViewBindings.findChildViewById(rootView, id);
            if (smokeGlowEffect == null) {
                break missingId;
            }
            id = R.id.start_button;
            androidx.cardview.widget.CardView startButton = ViewBindings.findChildViewById(rootView, id);
            if (startButton == null) {
                break missingId;
            }
            id = R.id.subscribe_now_button;
            androidx.cardview.widget.CardView subscribeNowButton = ViewBindings.findChildViewById(rootView, id);
            if (subscribeNowButton == null) {
                break missingId;
            }
            id = R.id.subscription_warning_card;
            androidx.cardview.widget.CardView subscriptionWarningCard = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionWarningCard == null) {
                break missingId;
            }
            id = R.id.subscription_warning_text;
            android.widget.TextView subscriptionWarningText = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionWarningText == null) {
                break missingId;
            }
            id = R.id.symbols_button;
            androidx.cardview.widget.CardView symbolsButton = ViewBindings.findChildViewById(rootView, id);
            if (symbolsButton == null) {
                break missingId;
            }
            id = R.id.text_overlay_gradient;
            android.view.View textOverlayGradient = ViewBindings.findChildViewById(rootView, id);
            if (textOverlayGradient == null) {
                break missingId;
            }
            id = R.id.top_fade_gradient;
            android.view.View topFadeGradient = ViewBindings.findChildViewById(rootView, id);
            if (topFadeGradient == null) {
                break missingId;
            }
            id = R.id.vignette_overlay;
            android.view.View vignetteOverlay = ViewBindings.findChildViewById(rootView, id);
            if (vignetteOverlay == null) {
                break missingId;
            }

            // The cast root is passed twice, once for rootView and once for main. The arguments
            // follow the constructor's parameter order, not the lookup order above.
            return new ActivityMainBinding(main, main, headerCard, headerBackground,
                    robotAvatar, robotIcon, eaNameText, ownerNameText, eaSelectionCard, selectEaTitle,
                    addRobotButtonCentered, actionButtonsCard, actionButtonsContainer, actionsTitle,
                    addRobotButton, btnStartIcon, btnStartText, symbolsButton, startButton, deleteButton,
                    divider1, divider2, subscriptionWarningCard, subscriptionWarningText, subscribeNowButton,
                    noLicenseContainer, productNameHeader, bottomNavigation,
                    smokeGlowEffect, scanningLinesContainer, scanningLine1, scanningLine2, scanningLine3,
                    topFadeGradient, bottomFadeGradient, vignetteOverlay, textOverlayGradient);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/name form, so a missing delete_button gives a name ending in
        // id/delete_button.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views are reported as an unchecked NullPointerException, which reaches callers
        // of bind and of both inflate overloads. No binding object is created.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
