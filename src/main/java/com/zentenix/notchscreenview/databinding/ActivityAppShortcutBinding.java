package com.zentenix.notchscreenview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.ads.NativeAdLayout;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_app_shortcut.xml, as the view-binding generator would write it. */
public final class ActivityAppShortcutBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final EditText etSearch;

  public final TextView txtNoFound;

  public final RecyclerView recyclerView;

  public final FrameLayout framSmall;

  public final RelativeLayout rlBanner;

  public final RelativeLayout parentYandNative;

  public final FrameLayout frameYandNative;

  public final RelativeLayout relFasBanner;

  public final FrameLayout framefbattach;

  public final NativeAdLayout nativelayfbsLayout;

  private ActivityAppShortcutBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, EditText etSearch, TextView txtNoFound, RecyclerView recyclerView, FrameLayout framSmall, RelativeLayout rlBanner, RelativeLayout parentYandNative, FrameLayout frameYandNative, RelativeLayout relFasBanner, FrameLayout framefbattach, NativeAdLayout nativelayfbsLayout) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.etSearch = etSearch;
    this.txtNoFound = txtNoFound;
    this.recyclerView = recyclerView;
    this.framSmall = framSmall;
    this.rlBanner = rlBanner;
    this.parentYandNative = parentYandNative;
    this.frameYandNative = frameYandNative;
    this.relFasBanner = relFasBanner;
    this.framefbattach = framefbattach;
    this.nativelayfbsLayout = nativelayfbsLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAppShortcutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAppShortcutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAppShortcutBinding bind(View rootView) {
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

      id = R.id.etSearch;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.txtNoFound;
      TextView txtNoFound = rootView.findViewById(id);
      if (txtNoFound == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.framSmall;
      FrameLayout framSmall = rootView.findViewById(id);
      if (framSmall == null) {
        break missingId;
      }

      id = R.id.rlBanner;
      RelativeLayout rlBanner = rootView.findViewById(id);
      if (rlBanner == null) {
        break missingId;
      }

      id = R.id.parentYandNative;
      RelativeLayout parentYandNative = rootView.findViewById(id);
      if (parentYandNative == null) {
        break missingId;
      }

      id = R.id.frameYandNative;
      FrameLayout frameYandNative = rootView.findViewById(id);
      if (frameYandNative == null) {
        break missingId;
      }

      id = R.id.relFasBanner;
      RelativeLayout relFasBanner = rootView.findViewById(id);
      if (relFasBanner == null) {
        break missingId;
      }

      id = R.id.framefbattach;
      FrameLayout framefbattach = rootView.findViewById(id);
      if (framefbattach == null) {
        break missingId;
      }

      id = R.id.nativelayfbsLayout;
      NativeAdLayout nativelayfbsLayout = rootView.findViewById(id);
      if (nativelayfbsLayout == null) {
        break missingId;
      }

      return new ActivityAppShortcutBinding((LinearLayout) rootView, main, backButton, etSearch, txtNoFound, recyclerView, framSmall, rlBanner, parentYandNative, frameYandNative, relFasBanner, framefbattach, nativelayfbsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
