/*
 * Binds the fragment_all_pairs layout, a ConstraintLayout root with two required children, a card
 * and a RecyclerView. inflate builds the tree and passes it to bind, which finds both children,
 * throws naming the first one absent, and otherwise returns an object whose fields and getRoot
 * point into that tree.
 */
package com.velmeza.eanexus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.eanexus.R;

public final class FragmentAllPairsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView instructionsCard;

  @NonNull
  public final RecyclerView recyclerViewAllPairs;

  private FragmentAllPairsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView instructionsCard, @NonNull RecyclerView recyclerViewAllPairs) {
    this.rootView = rootView;
    this.instructionsCard = instructionsCard;
    this.recyclerViewAllPairs = recyclerViewAllPairs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllPairsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds by hand so bind receives the layout's own root rather than the
   * parent; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentAllPairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_all_pairs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With both children absent, the message names instructionsCard, since it is searched first.
   */
  @NonNull
  public static FragmentAllPairsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.instructionsCard;
      CardView instructionsCard = ViewBindings.findChildViewById(rootView, id);
      if (instructionsCard == null) {
        break missingId;
      }

      id = R.id.recyclerViewAllPairs;
      RecyclerView recyclerViewAllPairs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAllPairs == null) {
        break missingId;
      }

      // Both lookups succeeded; the cast assumes the root is a ConstraintLayout.
      return new FragmentAllPairsBinding((ConstraintLayout) rootView, instructionsCard,
          recyclerViewAllPairs);
    }
    // The id from the failed lookup becomes its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
