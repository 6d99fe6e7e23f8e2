/*
 * View binding for the activity_main layout. bind looks up main_draft_box, main_picture, main_set
 * and main_video in that order and stops at the first one missing, throwing NullPointerException
 * with its resource name. When all four exist, it returns a binding that keeps the root, mainSet
 * and mainVideo. inflate never attaches while inflating and adds the root to parent itself only
 * when asked.
 */
package com.video.editor.effect.cut.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fast.square.video.editor.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView mainSet;

  @NonNull
  public final TextView mainVideo;

  /**
   * All four views are required, but mainDraftBox and mainPicture are only checked, not stored.
   */
  public ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mainDraftBox,
      @NonNull TextView mainPicture, @NonNull ImageView mainSet, @NonNull TextView mainVideo) {
    this.rootView = rootView;
    this.mainSet = mainSet;
    this.mainVideo = mainVideo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off; when attachToParent is true, parent must be non-null since it
    // is then added by hand.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.main_draft_box;
      TextView mainDraftBox = rootView.findViewById(id);
      if (mainDraftBox == null) {
        break missingId;
      }

      id = R.id.main_picture;
      TextView mainPicture = rootView.findViewById(id);
      if (mainPicture == null) {
        break missingId;
      }

      id = R.id.main_set;
      ImageView mainSet = rootView.findViewById(id);
      if (mainSet == null) {
        break missingId;
      }

      id = R.id.main_video;
      TextView mainVideo = rootView.findViewById(id);
      if (mainVideo == null) {
        break missingId;
      }

      // rootView must be the ConstraintLayout root or the cast throws.
      return new ActivityMainBinding((ConstraintLayout) rootView, mainDraftBox, mainPicture,
          mainSet, mainVideo);
    }
    // id still holds the id that failed, since each step sets it just before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
