/*
 * Shows a dialog fragment with a five-column grid of video slots, each drawn as watched or
 * unwatched. The view comes from a view binding inflated in onCreateView, and onViewCreated fills
 * the adapter with five fixed entries. In onStart the window gets a transparent background and a
 * width of 85% of the screen, and a touch outside closes it. Any held Disposable is disposed when
 * the fragment is destroyed.
 */
package com.rensatro.tklive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.rensatro.tklive.databinding.DialogWatchVideoBinding;
import com.rensatro.tklive.model.WatchVideo;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sdyjjj.yjys.R;

import io.reactivex.disposables.Disposable;

public final class WatchVideoDialog
    extends AppCompatDialogFragment
    implements DialogInterface, View.OnClickListener {

  private DialogWatchVideoBinding binding;
  /**
   * Created with the fragment, so the adapter and its data outlive a view that is recreated.
   */
  private WatchVideoAdapter adapter = new WatchVideoAdapter();
  private Disposable disposable;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    binding = DialogWatchVideoBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onDestroy() {
    if (disposable != null) {
      disposable.dispose();
    }
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    final Dialog dialog = getDialog();
    if (dialog != null) {
      // The dialog exists only after the fragment has created it, hence the null checks.
      dialog.setCanceledOnTouchOutside(true);
    }
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // For example, on a 1080 px wide screen the dialog is 918 px wide, and its height follows
        // the content.
        window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    binding.recyclerView.setAdapter(adapter);
    binding.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 5));

    // Only the first slot is marked watched, and the other four show as not yet watched.
    adapter.addData(new WatchVideo("1", true));
    adapter.addData(new WatchVideo("1", false));
    adapter.addData(new WatchVideo("1", false));
    adapter.addData(new WatchVideo("1", false));
    adapter.addData(new WatchVideo("1", false));
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void cancel() {

  }

  public void setButtonClickListener(OnClickListener listener) {

  }

  private static final class WatchVideoAdapter
      extends BaseQuickAdapter<WatchVideo, BaseViewHolder> {

    public WatchVideoAdapter() {
      // Passing null data starts the adapter with an empty list.
      super(R.layout.adapter_watch_video, null);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull WatchVideo item) {
      // Watched items get the read cover and label, and the rest get the unread cover and the
      // watch prompt.
      if (item.getWatched()) {
        holder.setImageResource(R.id.iv_cover, R.mipmap.icon_video_readed);
        holder.setText(R.id.tv_title, "已看");
      } else {
        holder.setImageResource(R.id.iv_cover, R.mipmap.icon_video_unread);
        holder.setText(R.id.tv_title, "看视频");
      }
    }
  }
}
