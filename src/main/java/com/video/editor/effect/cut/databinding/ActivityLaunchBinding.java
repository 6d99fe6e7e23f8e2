/*
 * View binding for the activity_launch layout: inflate builds the view tree and bind checks it for
 * the launcher_logo ImageView, returning a binding that keeps only the ConstraintLayout root, or
 * throwing NullPointerException with the view's resource name when it is absent.
 */
package com.video.editor.effect.cut.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fast.square.video.editor.R;

public final class ActivityLaunchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The logo view is required by bind but not stored; only the root is kept.
   */
  public ActivityLaunchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView launcherLogo) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout params are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so its layout params apply, without attaching; when attachToParent is
    // true, parent must be non-null because it is then added here by hand.
    View root = inflater.inflate(R.layout.activity_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLaunchBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.launcher_logo;
      ImageView launcherLogo = rootView.findViewById(id);
      if (launcherLogo == null) {
        break missingId;
      }

      // rootView must be the layout's ConstraintLayout root or the cast throws.
      return new ActivityLaunchBinding((ConstraintLayout) rootView, launcherLogo);
    }
    // getResourceName gives the full package:type/entry name used in the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
