/*
 * Binds each widget of the activity_manage_licenses layout to a typed, final field. inflate loads
 * the layout, attaches it to a parent if asked, and hands the root to bind. bind looks up every
 * expected id under that root, casts the root itself to RelativeLayout, and only then calls the
 * private constructor. A missing id stops the lookup and is thrown as a NullPointerException
 * carrying the resource name, so an instance always holds every view, with rootView and
 * mainContainer being the same object.
 */
package com.velmeza.eanexus.databinding;

import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

/**
 * ViewBinding for activity_manage_licenses.xml
 */
public final class ActivityManageLicensesBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Returned by getRoot. bind passes the same cast root here and to mainContainer.
     */
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootView;

    /**
     * Taken from the root itself rather than found by id, so the root's class must be
     * RelativeLayout or the cast in bind throws.
     */
    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout mainContainer;
    /**
     * Bound from the camelCase id topBar. btnBack is searched for across the whole tree, not
     * inside this bar.
     */
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout topBar;
    @androidx.annotation.NonNull
    public final android.widget.ImageView btnBack;
    @androidx.annotation.NonNull
    public final android.widget.TextView headerText;
    @androidx.annotation.NonNull
    public final android.widget.ImageView subscriptionIcon;
    @androidx.annotation.NonNull
    public final android.widget.TextView subscriptionStatusText;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView subscriptionStatusCard;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView manageSubscriptionButton;
    @androidx.annotation.NonNull
    public final android.widget.TextView licensesHeader;
    @androidx.annotation.NonNull
    public final android.widget.TextView emptyStateText;
    /**
     * Only the view reference is bound here. No adapter or layout manager is set on it.
     */
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView licensesRecyclerView;
    /**
     * licenseKeyInputLayout and licenseKeyInput come from two separate ids, and bind requires
     * both. The edit text is found directly by its own id, not obtained through this layout.
     */
    @androidx.annotation.NonNull
    public final com.google.android.material.textfield.TextInputLayout licenseKeyInputLayout;
    @androidx.annotation.NonNull
    public final com.google.android.material.textfield.TextInputEditText licenseKeyInput;
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView addLicenseButton;
    @androidx.annotation.NonNull
    public final android.widget.ProgressBar progressBar;
    /**
     * Uses the same id name as the smoke view in the main layout. Each binding searches only under
     * its own root, so the two do not collide.
     */
    @androidx.annotation.NonNull
    public final android.view.View smokeGlowEffect;

    /**
     * Called only from bind once every lookup has succeeded, so no argument is null. Several
     * parameters share a type, such as the CardView and TextView ones, so a reordered argument
     * would still compile but bind the wrong widget.
     */
    private ActivityManageLicensesBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
                                          @androidx.annotation.NonNull android.widget.RelativeLayout mainContainer,
                                          @androidx.annotation.NonNull android.widget.LinearLayout topBar,
                                          @androidx.annotation.NonNull android.widget.ImageView btnBack,
                                          @androidx.annotation.NonNull android.widget.TextView headerText,
                                          @androidx.annotation.NonNull android.widget.ImageView subscriptionIcon,
                                          @androidx.annotation.NonNull android.widget.TextView subscriptionStatusText,
                                          @androidx.annotation.NonNull androidx.cardview.widget.CardView subscriptionStatusCard,
                                          @androidx.annotation.NonNull androidx.cardview.widget.CardView manageSubscriptionButton,
                                          @androidx.annotation.NonNull android.widget.TextView licensesHeader,
                                          @androidx.annotation.NonNull android.widget.TextView emptyStateText,
                                          @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView licensesRecyclerView,
                                          @androidx.annotation.NonNull com.google.android.material.textfield.TextInputLayout licenseKeyInputLayout,
                                          @androidx.annotation.NonNull com.google.android.material.textfield.TextInputEditText licenseKeyInput,
                                          @androidx.annotation.NonNull androidx.cardview.widget.CardView addLicenseButton,
                                          @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
                                          @androidx.annotation.NonNull android.view.View smokeGlowEffect) {
        this.rootView = rootView;
        this.mainContainer = mainContainer;
        this.topBar = topBar;
        this.btnBack = btnBack;
        this.headerText = headerText;
        this.subscriptionIcon = subscriptionIcon;
        this.subscriptionStatusText = subscriptionStatusText;
        this.subscriptionStatusCard = subscriptionStatusCard;
        this.manageSubscriptionButton = manageSubscriptionButton;
        this.licensesHeader = licensesHeader;
        this.emptyStateText = emptyStateText;
        this.licensesRecyclerView = licensesRecyclerView;
        this.licenseKeyInputLayout = licenseKeyInputLayout;
        this.licenseKeyInput = licenseKeyInput;
        this.addLicenseButton = addLicenseButton;
        this.progressBar = progressBar;
        this.smokeGlowEffect = smokeGlowEffect;
    }

    @Override
    @androidx.annotation.NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityManageLicensesBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // With no parent and no attaching, the root is built without parent layout parameters and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityManageLicensesBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                         @androidx.annotation.Nullable android.view.ViewGroup parent,
                                                         boolean attachToParent) {
        // With attachToRoot false, the parent only supplies layout parameters. Attaching is done
        // below, so the returned view is the layout root, which bind needs.
        android.view.View root = inflater.inflate(R.layout.activity_manage_licenses, parent, false);
        if (attachToParent) {
            // Precondition: parent must be non-null when attachToParent is true, otherwise this
            // call throws a NullPointerException.
            parent.addView(root);
        }
        // Any missing view throws here, after the root may already have been added to parent.
        return bind(root);
    }

    /**
     * Works on any root view, not only one from inflate, provided it is a RelativeLayout
     * containing every id checked below.
     */
    @androidx.annotation.NonNull
    public static ActivityManageLicensesBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Kept outside the labelled block so that the id of the failed lookup is still available
        // after the break.
        int id;
        // Left as soon as a required view is missing; id then holds its ID
        missingId:
        {
            // Lookups run in alphabetical order of the resource names, so with both progress_bar
            // and topBar missing, progress_bar is the one reported.
            id = R.id.add_license_button;
            androidx.cardview.widget.CardView addLicenseButton = ViewBindings.findChildViewById(rootView, id);
            if (addLicenseButton == null) {
                break missingId;
            }

            id = R.id.btnBack;
            android.widget.ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.empty_state_text;
            android.widget.TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateText == null) {
                break missingId;
            }

            id = R.id.header_text;
            android.widget.TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            // license_key_input is checked before license_key_input_layout because its name is a
            // prefix of the other, which keeps the alphabetical order.
            id = R.id.license_key_input;
            com.google.android.material.textfield.TextInputEditText licenseKeyInput = ViewBindings.findChildViewById(rootView, id);
            if (licenseKeyInput == null) {
                break missingId;
            }

            id = R.id.license_key_input_layout;
            com.google.android.material.textfield.TextInputLayout licenseKeyInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (licenseKeyInputLayout == null) {
                break missingId;
            }

            id = R.id.licenses_header;
            android.widget.TextView licensesHeader = ViewBindings.findChildViewById(rootView, id);
            if (licensesHeader == null) {
                break missingId;
            }

            id = R.id.licenses_recycler_view;
            androidx.recyclerview.widget.RecyclerView licensesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (licensesRecyclerView == null) {
                break missingId;
            }

            // The cast runs only after the preceding lookups have succeeded, so a missing view
            // found earlier takes precedence over a ClassCastException.
            android.widget.RelativeLayout mainContainer = (android.widget.RelativeLayout) rootView;

            id = R.id.manage_subscription_button;
            androidx.cardview.widget.CardView manageSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
            if (manageSubscriptionButton == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.smoke_glow_effect;
            android.view.View smokeGlowEffect = ViewBindings.findChildViewById(rootView, id);
            if (smokeGlowEffect == null) {
                break missingId;
            }

            id = R.id.subscription_icon;
            android.widget.ImageView subscriptionIcon = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionIcon == null) {
                break missingId;
            }

            id = R.id.subscription_status_card;
            androidx.cardview.widget.CardView subscriptionStatusCard = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionStatusCard == null) {
                break missingId;
            }

            id = R.id.subscription_status_text;
            android.widget.TextView subscriptionStatusText = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionStatusText == null) {
                break missingId;
            }

            // Last lookup; if it succeeds, every required view is known to be non-null.
            id = R.id.topBar;
            android.widget.LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            // The root is passed for both rootView and mainContainer, and the arguments follow the
            // constructor's parameter order.
            return new ActivityManageLicensesBinding(mainContainer,
                    mainContainer, topBar, btnBack, headerText, subscriptionIcon,
                    subscriptionStatusText, subscriptionStatusCard, manageSubscriptionButton, licensesHeader,
                    emptyStateText, licensesRecyclerView, licenseKeyInputLayout, licenseKeyInput, addLicenseButton,
                    progressBar, smokeGlowEffect);
        }
        // Reached only by a break. getResourceName gives the package:type/name form, for example
        // ending in id/topBar when that view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views surface as an unchecked NullPointerException from bind and from either
        // inflate overload, and no binding object is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
