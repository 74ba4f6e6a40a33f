package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.narayanacharya.waveview.WaveView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenview.R;

/** View binding over layout/activity_wave_theme.xml, as the view-binding generator would write it. */
public final class ActivityWaveThemeBinding {
  private final LinearLayout rootView;

  public final LinearLayout main;

  public final RadioButton rabtnSingle;

  public final RadioButton rabtnDouble;

  public final ImageView btBack;

  public final RecyclerView rvFont;

  public final MyLanguageTextView btApply;

  public final ImageView btPreview;

  public final TextView tvDate;

  public final TextView tvTime;

  public final TextView tvPer;

  public final TextView tvDate2;

  public final TextView tvTime2;

  public final TextView tvPer2;

  public final WaveView waveView;

  public final CardView cardView;

  public final TextView btTextColor;

  public final TextView btWaveColor;

  public final ColorSeekBar seeKColor;

  public final ConstraintLayout cvDate1;

  public final ConstraintLayout cvDate2;

  public final ImageView imageView;

  public final RelativeLayout cardBAnner;

  public final FrameLayout admobBanner;

  public final RelativeLayout cardFbanner;

  public final FrameLayout bannerAdfbcontainer;

  public final RelativeLayout parentYandBanner;

  public final FrameLayout frameYandBanner;

  private ActivityWaveThemeBinding(LinearLayout rootView, LinearLayout main, RadioButton rabtnSingle, RadioButton rabtnDouble, ImageView btBack, RecyclerView rvFont, MyLanguageTextView btApply, ImageView btPreview, TextView tvDate, TextView tvTime, TextView tvPer, TextView tvDate2, TextView tvTime2, TextView tvPer2, WaveView waveView, CardView cardView, TextView btTextColor, TextView btWaveColor, ColorSeekBar seeKColor, ConstraintLayout cvDate1, ConstraintLayout cvDate2, ImageView imageView, RelativeLayout cardBAnner, FrameLayout admobBanner, RelativeLayout cardFbanner, FrameLayout bannerAdfbcontainer, RelativeLayout parentYandBanner, FrameLayout frameYandBanner) {
    this.rootView = rootView;
    this.main = main;
    this.rabtnSingle = rabtnSingle;
    this.rabtnDouble = rabtnDouble;
    this.btBack = btBack;
    this.rvFont = rvFont;
    this.btApply = btApply;
    this.btPreview = btPreview;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
    this.tvPer = tvPer;
    this.tvDate2 = tvDate2;
    this.tvTime2 = tvTime2;
    this.tvPer2 = tvPer2;
    this.waveView = waveView;
    this.cardView = cardView;
    this.btTextColor = btTextColor;
    this.btWaveColor = btWaveColor;
    this.seeKColor = seeKColor;
    this.cvDate1 = cvDate1;
    this.cvDate2 = cvDate2;
    this.imageView = imageView;
    this.cardBAnner = cardBAnner;
    this.admobBanner = admobBanner;
    this.cardFbanner = cardFbanner;
    this.bannerAdfbcontainer = bannerAdfbcontainer;
    this.parentYandBanner = parentYandBanner;
    this.frameYandBanner = frameYandBanner;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWaveThemeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityWaveThemeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wave_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityWaveThemeBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.main;
      LinearLayout main = rootView.findViewById(id);
      if (main == null) {
        break missingId;
      }

      id = R.id.rabtnSingle;
      RadioButton rabtnSingle = rootView.findViewById(id);
      if (rabtnSingle == null) {
        break missingId;
      }

      id = R.id.rabtnDouble;
      RadioButton rabtnDouble = rootView.findViewById(id);
      if (rabtnDouble == null) {
        break missingId;
      }

      id = R.id.btBack;
      ImageView btBack = rootView.findViewById(id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.rvFont;
      RecyclerView rvFont = rootView.findViewById(id);
      if (rvFont == null) {
        break missingId;
      }

      id = R.id.btApply;
      MyLanguageTextView btApply = rootView.findViewById(id);
      if (btApply == null) {
        break missingId;
      }

      id = R.id.btPreview;
      ImageView btPreview = rootView.findViewById(id);
      if (btPreview == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvPer;
      TextView tvPer = rootView.findViewById(id);
      if (tvPer == null) {
        break missingId;
      }

      id = R.id.tvDate2;
      TextView tvDate2 = rootView.findViewById(id);
      if (tvDate2 == null) {
        break missingId;
      }

      id = R.id.tvTime2;
      TextView tvTime2 = rootView.findViewById(id);
      if (tvTime2 == null) {
        break missingId;
      }

      id = R.id.tvPer2;
      TextView tvPer2 = rootView.findViewById(id);
      if (tvPer2 == null) {
        break missingId;
      }

      id = R.id.waveView;
      WaveView waveView = rootView.findViewById(id);
      if (waveView == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.btTextColor;
      TextView btTextColor = rootView.findViewById(id);
      if (btTextColor == null) {
        break missingId;
      }

      id = R.id.btWaveColor;
      TextView btWaveColor = rootView.findViewById(id);
      if (btWaveColor == null) {
        break missingId;
      }

      id = R.id.seeKColor;
      ColorSeekBar seeKColor = rootView.findViewById(id);
      if (seeKColor == null) {
        break missingId;
      }

      id = R.id.cvDate1;
      ConstraintLayout cvDate1 = rootView.findViewById(id);
      if (cvDate1 == null) {
        break missingId;
      }

      id = R.id.cvDate2;
      ConstraintLayout cvDate2 = rootView.findViewById(id);
      if (cvDate2 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.cardBAnner;
      RelativeLayout cardBAnner = rootView.findViewById(id);
      if (cardBAnner == null) {
        break missingId;
      }

      id = R.id.admobBanner;
      FrameLayout admobBanner = rootView.findViewById(id);
      if (admobBanner == null) {
        break missingId;
      }

      id = R.id.cardFbanner;
      RelativeLayout cardFbanner = rootView.findViewById(id);
      if (cardFbanner == null) {
        break missingId;
      }

      id = R.id.bannerAdfbcontainer;
      FrameLayout bannerAdfbcontainer = rootView.findViewById(id);
      if (bannerAdfbcontainer == null) {
        break missingId;
      }

      id = R.id.parentYandBanner;
      RelativeLayout parentYandBanner = rootView.findViewById(id);
      if (parentYandBanner == null) {
        break missingId;
      }

      id = R.id.frameYandBanner;
      FrameLayout frameYandBanner = rootView.findViewById(id);
      if (frameYandBanner == null) {
        break missingId;
      }

      return new ActivityWaveThemeBinding((LinearLayout) rootView, main, rabtnSingle, rabtnDouble, btBack, rvFont, btApply, btPreview, tvDate, tvTime, tvPer, tvDate2, tvTime2, tvPer2, waveView, cardView, btTextColor, btWaveColor, seeKColor, cvDate1, cvDate2, imageView, cardBAnner, admobBanner, cardFbanner, bannerAdfbcontainer, parentYandBanner, frameYandBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
