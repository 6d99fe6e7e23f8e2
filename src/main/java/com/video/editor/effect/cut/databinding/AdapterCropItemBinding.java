/*
 * View binding for the adapter_crop_item layout: bind requires the item_crop_view ImageView and
 * returns a binding holding only the ConstraintLayout root, or throws NullPointerException naming
 * the missing id.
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

public final class AdapterCropItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The image view is checked by bind but not stored.
   */
  public AdapterCropItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView itemCropView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterCropItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterCropItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent's layout params still apply; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.adapter_crop_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterCropItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.item_crop_view;
      ImageView itemCropView = rootView.findViewById(id);
      if (itemCropView == null) {
        break missingId;
      }

      // rootView must be the ConstraintLayout root or the cast throws.
      return new AdapterCropItemBinding((ConstraintLayout) rootView, itemCropView);
    }
    // id is the last one assigned, that is, the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
