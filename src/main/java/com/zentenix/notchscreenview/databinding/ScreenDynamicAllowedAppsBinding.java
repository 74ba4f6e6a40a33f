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

/** View binding over layout/screen_dynamic_allowed_apps.xml, as the view-binding generator would write it. */
public final class ScreenDynamicAllowedAppsBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backCall;

  public final EditText etSearch;

  public final ImageView imgSwitchAll;

  public final TextView txtNoFound;

  public final RecyclerView rvAppList;

  public final FrameLayout framSmall;

  public final RelativeLayout rlBanner;

  public final RelativeLayout parentYandNative;

  public final FrameLayout frameYandNative;

  public final RelativeLayout relFasBanner;

  public final FrameLayout framefbattach;

  public final NativeAdLayout nativelayfbsLayout;

  private ScreenDynamicAllowedAppsBinding(LinearLayout rootView, LinearLayout main, ImageView backCall, EditText etSearch, ImageView imgSwitchAll, TextView txtNoFound, RecyclerView rvAppList, FrameLayout framSmall, RelativeLayout rlBanner, RelativeLayout parentYandNative, FrameLayout frameYandNative, RelativeLayout relFasBanner, FrameLayout framefbattach, NativeAdLayout nativelayfbsLayout) {
    this.rootView = rootView;
    this.main = main;
    this.backCall = backCall;
    this.etSearch = etSearch;
    this.imgSwitchAll = imgSwitchAll;
    this.txtNoFound = txtNoFound;
    this.rvAppList = rvAppList;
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

  public static ScreenDynamicAllowedAppsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScreenDynamicAllowedAppsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_dynamic_allowed_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScreenDynamicAllowedAppsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.main;
      LinearLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.backCall;
      ImageView backCall = rootView.findViewById(id);
      if (backCall == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.imgSwitchAll;
      ImageView imgSwitchAll = rootView.findViewById(id);
      if (imgSwitchAll == null) {
        break missingId;
      }

      id = R.id.txtNoFound;
      TextView txtNoFound = rootView.findViewById(id);
      if (txtNoFound == null) {
        break missingId;
      }

      id = R.id.rvAppList;
      RecyclerView rvAppList = rootView.findViewById(id);
      if (rvAppList == null) {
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

      return new ScreenDynamicAllowedAppsBinding((LinearLayout) rootView, main, backCall, etSearch, imgSwitchAll, txtNoFound, rvAppList, framSmall, rlBanner, parentYandNative, frameYandNative, relFasBanner, framefbattach, nativelayfbsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
