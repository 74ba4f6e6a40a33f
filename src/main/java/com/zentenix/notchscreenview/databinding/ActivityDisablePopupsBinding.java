package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_disable_popups.xml, as the view-binding generator would write it. */
public final class ActivityDisablePopupsBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final TextView btnReset;

  public final LinearLayout layoutAllow;

  public final TextView btnAllow;

  public final EditText searchEditText;

  public final ImageView imgSearchClear;

  public final FrameLayout shimmerList;

  public final RecyclerView recycler;

  public final TextView emptyText;

  private ActivityDisablePopupsBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, TextView btnReset, LinearLayout layoutAllow, TextView btnAllow, EditText searchEditText, ImageView imgSearchClear, FrameLayout shimmerList, RecyclerView recycler, TextView emptyText) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.btnReset = btnReset;
    this.layoutAllow = layoutAllow;
    this.btnAllow = btnAllow;
    this.searchEditText = searchEditText;
    this.imgSearchClear = imgSearchClear;
    this.shimmerList = shimmerList;
    this.recycler = recycler;
    this.emptyText = emptyText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityDisablePopupsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDisablePopupsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_disable_popups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDisablePopupsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.main;
      LinearLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnReset;
      TextView btnReset = rootView.findViewById(id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.layoutAllow;
      LinearLayout layoutAllow = rootView.findViewById(id);
      if (layoutAllow == null) {
        break missingId;
      }

      id = R.id.btnAllow;
      TextView btnAllow = rootView.findViewById(id);
      if (btnAllow == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      EditText searchEditText = rootView.findViewById(id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.imgSearchClear;
      ImageView imgSearchClear = rootView.findViewById(id);
      if (imgSearchClear == null) {
        break missingId;
      }

      id = R.id.shimmerList;
      FrameLayout shimmerList = rootView.findViewById(id);
      if (shimmerList == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      return new ActivityDisablePopupsBinding((LinearLayout) rootView, main, backButton, btnReset, layoutAllow, btnAllow, searchEditText, imgSearchClear, shimmerList, recycler, emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
