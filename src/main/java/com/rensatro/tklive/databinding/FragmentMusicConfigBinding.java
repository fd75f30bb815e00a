/*
 * Connects the music settings layout to code. inflate builds the layout and passes its root to
 * bind. bind looks up two sliders, an ear-monitoring switch and three text views by id, then hands
 * them to the private constructor. bind throws at the first view it cannot find, so a returned
 * binding holds only non-null views. The sliders and the switch are public final fields, and
 * getRoot returns the top-level ConstraintLayout.
 */
package com.rensatro.tklive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.slider.Slider;
import com.sdyjjj.yjys.R;

public final class FragmentMusicConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Slider sliderMicVolume;

  @NonNull
  public final Slider sliderMusicVolume;

  @NonNull
  public final SwitchCompat switchEarMonitoring;

  private FragmentMusicConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull Slider sliderMicVolume, @NonNull Slider sliderMusicVolume,
      @NonNull SwitchCompat switchEarMonitoring, @NonNull TextView tvEarMonitoring,
      @NonNull TextView tvMicVolume, @NonNull TextView tvMusicVolume) {
    this.rootView = rootView;
    this.sliderMicVolume = sliderMicVolume;
    this.sliderMusicVolume = sliderMusicVolume;
    this.switchEarMonitoring = switchEarMonitoring;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMusicConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new root rather than the parent, which
    // bind needs, while the parent still supplies layout parameters; passing attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_music_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMusicConfigBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break skips the return and reaches the throw with id still holding the failed lookup; e.g.
    // if sliderMicVolume is found but sliderMusicVolume is not, the message names
    // sliderMusicVolume.
    missingId: {
      id = R.id.sliderMicVolume;
      Slider sliderMicVolume = rootView.findViewById(id);
      if (sliderMicVolume == null) {
        break missingId;
      }

      id = R.id.sliderMusicVolume;
      Slider sliderMusicVolume = rootView.findViewById(id);
      if (sliderMusicVolume == null) {
        break missingId;
      }

      id = R.id.switchEarMonitoring;
      SwitchCompat switchEarMonitoring = rootView.findViewById(id);
      if (switchEarMonitoring == null) {
        break missingId;
      }

      id = R.id.tvEarMonitoring;
      TextView tvEarMonitoring = rootView.findViewById(id);
      if (tvEarMonitoring == null) {
        break missingId;
      }

      id = R.id.tvMicVolume;
      TextView tvMicVolume = rootView.findViewById(id);
      if (tvMicVolume == null) {
        break missingId;
      }

      id = R.id.tvMusicVolume;
      TextView tvMusicVolume = rootView.findViewById(id);
      if (tvMusicVolume == null) {
        break missingId;
      }

      return new FragmentMusicConfigBinding((ConstraintLayout) rootView, sliderMicVolume,
          sliderMusicVolume, switchEarMonitoring, tvEarMonitoring, tvMicVolume, tvMusicVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
