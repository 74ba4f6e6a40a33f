package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.NativeAdLayout;
import com.zentenix.notchscreenview.R;

/** View binding over layout/screen_dynamic_music.xml, as the view-binding generator would write it. */
public final class ScreenDynamicMusicBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final ImageView backButton;

  public final ImageView imgSwitchMusicMain;

  public final LottieAnimationView iconPremium;

  public final ImageView imgSwitchAlbumAsBg;

  public final ImageView imgSwitchVolumeAdjust;

  public final ImageView imgToRotateMusic;

  public final LinearLayout layoutStyleRotationOff;

  public final LinearLayout layoutStyleRotationOn;

  public final ImageView imgSelectRotationOn;

  public final ImageView imgSelectRotationOff;

  public final FrameLayout framSmall;

  public final RelativeLayout rlBanner;

  public final RelativeLayout parentYandNative;

  public final FrameLayout frameYandNative;

  public final RelativeLayout relFasBanner;

  public final FrameLayout framefbattach;

  public final NativeAdLayout nativelayfbsLayout;

  private ScreenDynamicMusicBinding(LinearLayout rootView, LinearLayout main, ImageView backButton, ImageView imgSwitchMusicMain, LottieAnimationView iconPremium, ImageView imgSwitchAlbumAsBg, ImageView imgSwitchVolumeAdjust, ImageView imgToRotateMusic, LinearLayout layoutStyleRotationOff, LinearLayout layoutStyleRotationOn, ImageView imgSelectRotationOn, ImageView imgSelectRotationOff, FrameLayout framSmall, RelativeLayout rlBanner, RelativeLayout parentYandNative, FrameLayout frameYandNative, RelativeLayout relFasBanner, FrameLayout framefbattach, NativeAdLayout nativelayfbsLayout) {
    this.rootView = rootView;
    this.main = main;
    this.backButton = backButton;
    this.imgSwitchMusicMain = imgSwitchMusicMain;
    this.iconPremium = iconPremium;
    this.imgSwitchAlbumAsBg = imgSwitchAlbumAsBg;
    this.imgSwitchVolumeAdjust = imgSwitchVolumeAdjust;
    this.imgToRotateMusic = imgToRotateMusic;
    this.layoutStyleRotationOff = layoutStyleRotationOff;
    this.layoutStyleRotationOn = layoutStyleRotationOn;
    this.imgSelectRotationOn = imgSelectRotationOn;
    this.imgSelectRotationOff = imgSelectRotationOff;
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

  public static ScreenDynamicMusicBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScreenDynamicMusicBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.screen_dynamic_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScreenDynamicMusicBinding bind(View rootView) {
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

      id = R.id.imgSwitchMusicMain;
      ImageView imgSwitchMusicMain = rootView.findViewById(id);
      if (imgSwitchMusicMain == null) {
        break missingId;
      }

      id = R.id.iconPremium;
      LottieAnimationView iconPremium = rootView.findViewById(id);
      if (iconPremium == null) {
        break missingId;
      }

      id = R.id.imgSwitchAlbumAsBg;
      ImageView imgSwitchAlbumAsBg = rootView.findViewById(id);
      if (imgSwitchAlbumAsBg == null) {
        break missingId;
      }

      id = R.id.imgSwitchVolumeAdjust;
      ImageView imgSwitchVolumeAdjust = rootView.findViewById(id);
      if (imgSwitchVolumeAdjust == null) {
        break missingId;
      }

      id = R.id.imgToRotateMusic;
      ImageView imgToRotateMusic = rootView.findViewById(id);
      if (imgToRotateMusic == null) {
        break missingId;
      }

      id = R.id.layoutStyleRotationOff;
      LinearLayout layoutStyleRotationOff = rootView.findViewById(id);
      if (layoutStyleRotationOff == null) {
        break missingId;
      }

      id = R.id.layoutStyleRotationOn;
      LinearLayout layoutStyleRotationOn = rootView.findViewById(id);
      if (layoutStyleRotationOn == null) {
        break missingId;
      }

      id = R.id.imgSelectRotationOn;
      ImageView imgSelectRotationOn = rootView.findViewById(id);
      if (imgSelectRotationOn == null) {
        break missingId;
      }

      id = R.id.imgSelectRotationOff;
      ImageView imgSelectRotationOff = rootView.findViewById(id);
      if (imgSelectRotationOff == null) {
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

      return new ScreenDynamicMusicBinding((LinearLayout) rootView, main, backButton, imgSwitchMusicMain, iconPremium, imgSwitchAlbumAsBg, imgSwitchVolumeAdjust, imgToRotateMusic, layoutStyleRotationOff, layoutStyleRotationOn, imgSelectRotationOn, imgSelectRotationOff, framSmall, rlBanner, parentYandNative, frameYandNative, relFasBanner, framefbattach, nativelayfbsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
