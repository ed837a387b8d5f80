/*
 * Binds the fragment_allowed_pairs layout, a ConstraintLayout root with five required children: a
 * LinearLayout, a card, a RecyclerView and two text views. The inflate overloads build the tree
 * and pass it to bind, which can also take an existing tree. bind finds each child in turn, throws
 * naming the first one absent, and otherwise constructs the object, so getRoot and every field
 * refer into the same tree.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class FragmentAllowedPairsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind's cast requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and non-null, set once from a lookup that bind has already checked.
   */
  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final CardView instructionsCard;

  @NonNull
  public final RecyclerView recyclerViewAllowedPairs;

  @NonNull
  public final TextView tvInstructionText;

  @NonNull
  public final TextView tvInstructionTitle;

  private FragmentAllowedPairsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyStateLayout, @NonNull CardView instructionsCard,
      @NonNull RecyclerView recyclerViewAllowedPairs, @NonNull TextView tvInstructionText,
      @NonNull TextView tvInstructionTitle) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.instructionsCard = instructionsCard;
    this.recyclerViewAllowedPairs = recyclerViewAllowedPairs;
    this.tvInstructionText = tvInstructionText;
    this.tvInstructionTitle = tvInstructionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllowedPairsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds the root by hand, since attaching through LayoutInflater would
   * return the parent rather than the new root; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentAllowedPairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_allowed_pairs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order decides the report: with both emptyStateLayout and tvInstructionTitle absent, the
   * message names emptyStateLayout.
   */
  @NonNull
  public static FragmentAllowedPairsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.instructionsCard;
      CardView instructionsCard = ViewBindings.findChildViewById(rootView, id);
      if (instructionsCard == null) {
        break missingId;
      }

      id = R.id.recyclerViewAllowedPairs;
      RecyclerView recyclerViewAllowedPairs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAllowedPairs == null) {
        break missingId;
      }

      id = R.id.tvInstructionText;
      TextView tvInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionText == null) {
        break missingId;
      }

      id = R.id.tvInstructionTitle;
      TextView tvInstructionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view.
      return new FragmentAllowedPairsBinding((ConstraintLayout) rootView, emptyStateLayout,
          instructionsCard, recyclerViewAllowedPairs, tvInstructionText, tvInstructionTitle);
    }
    // id still holds the failed lookup's id; getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
