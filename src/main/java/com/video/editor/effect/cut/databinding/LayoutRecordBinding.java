/*
 * View binding for the layout_record layout. bind looks up record_btn, record_preview, record_sure
 * and record_video_music in order, throwing NullPointerException with the first missing id's
 * resource name. When all four exist, it returns a binding that keeps only the ConstraintLayout
 * root. inflate adds the root to parent itself when attachToParent is true.
 */
package com.video.editor.effect.cut.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fast.square.video.editor.R;
import com.video.editor.effect.cut.view.VideoMusic;

public final class LayoutRecordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * All four views are required by bind, yet none is stored.
   */
  public LayoutRecordBinding(@NonNull ConstraintLayout rootView, @NonNull View recordBtn,
      @NonNull RecyclerView recordPreview, @NonNull ImageView recordSure,
      @NonNull VideoMusic recordVideoMusic) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachment off; when attachToParent is true, parent must be non-null because
    // it is then added by hand.
    View root = inflater.inflate(R.layout.layout_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRecordBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.record_btn;
      // Looked up as a plain View, so any view type at this id passes.
      View recordBtn = rootView.findViewById(id);
      if (recordBtn == null) {
        break missingId;
      }

      id = R.id.record_preview;
      RecyclerView recordPreview = rootView.findViewById(id);
      if (recordPreview == null) {
        break missingId;
      }

      id = R.id.record_sure;
      ImageView recordSure = rootView.findViewById(id);
      if (recordSure == null) {
        break missingId;
      }

      id = R.id.record_video_music;
      // findViewById's generic result is assigned to VideoMusic, so another view type at this id
      // fails with ClassCastException rather than the missing-view error.
      VideoMusic recordVideoMusic = rootView.findViewById(id);
      if (recordVideoMusic == null) {
        break missingId;
      }

      return new LayoutRecordBinding((ConstraintLayout) rootView, recordBtn, recordPreview,
          recordSure, recordVideoMusic);
    }
    // id holds the lookup that failed, since each step reassigns it first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
