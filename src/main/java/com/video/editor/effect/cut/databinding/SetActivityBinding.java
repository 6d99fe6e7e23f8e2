/*
 * View binding for the set_activity layout, whose root is a LinearLayout. bind requires black,
 * contaceus, privacy and shareapp in that order and throws NullPointerException naming the first
 * one missing. Otherwise it returns a binding that keeps only the root, and inflate attaches the
 * root to parent itself when asked.
 */
package com.video.editor.effect.cut.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fast.square.video.editor.R;

public final class SetActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The four child views are checked by bind but none is kept.
   */
  public SetActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView black,
      @NonNull LinearLayout contaceus, @NonNull LinearLayout privacy,
      @NonNull LinearLayout shareapp) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SetActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; with attachToParent true, parent must be non-null because it is
    // then added by hand.
    View root = inflater.inflate(R.layout.set_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetActivityBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.black;
      ImageView black = rootView.findViewById(id);
      if (black == null) {
        break missingId;
      }

      id = R.id.contaceus;
      LinearLayout contaceus = rootView.findViewById(id);
      if (contaceus == null) {
        break missingId;
      }

      id = R.id.privacy;
      LinearLayout privacy = rootView.findViewById(id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.shareapp;
      LinearLayout shareapp = rootView.findViewById(id);
      if (shareapp == null) {
        break missingId;
      }

      // rootView must be the LinearLayout root or the cast throws.
      return new SetActivityBinding((LinearLayout) rootView, black, contaceus, privacy, shareapp);
    }
    // id still names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
