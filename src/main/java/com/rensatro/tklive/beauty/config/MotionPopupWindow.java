/*
 * Shows a paged five-column grid of camera motions fetched from the server, lets the user pick one
 * and downloads it on first use. loadMotions fetches a page from the stored offset and appends it
 * after a fixed none cell. A click goes through MotionAdapter's selection logic to
 * itemClickListener, which either reports the motion to OnMotionSelectedListener or starts
 * downloadMotion. A download streams progress into a loading dialog and is unzipped by
 * MotionUnzipper. Its folder path is then saved in shared preferences under the motion key, so
 * later loads show it as already downloaded.
 */
package com.rensatro.tklive.beauty.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.rensatro.tklive.beauty.StyleItem;
import com.rensatro.tklive.common.BasePopupWindow;
import com.rensatro.tklive.dialog.LoadingDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ApiResultCallback;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.MotionBean;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.http.ApiClient;
import com.landalin.xlib.download.DownloadInfo;
import com.landalin.xlib.download.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MotionPopupWindow extends BasePopupWindow implements OnLoadMoreListener {

    private MotionAdapter adapter;
    private Context context;
    private OnMotionSelectedListener motionListener;
    private SharedPreferences preferences;
    private SmartRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    /**
     * Server-supplied position of the next page; each successful response replaces it rather than
     * it being counted up locally.
     */
    private int offset = 0;

    /**
     * Runs after MotionAdapter has already updated the selection; a motion without a saved path is
     * downloaded and only reported once onDownloadResult sees the download complete.
     */
    private MotionAdapter.OnItemClickListener itemClickListener = new MotionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, StyleItem item) {
            boolean isNone = item.getKey().equals("none");
            boolean hasDownloaded = !TextUtils.isEmpty(item.getPath());
            if (isNone || hasDownloaded) {
                if (motionListener != null) {
                    motionListener.onMotionSelected(item);
                }
                return;
            }
            downloadMotion(item);
        }
    };

    /**
     * Collects both page requests and downloads so their subscriptions are held in one place.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public MotionPopupWindow(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.popup_window_motion, null);
        setContentView(root);
        // Maps each motion key to the folder path saved after a successful download.
        preferences = this.context.getSharedPreferences("motion_config", Context.MODE_PRIVATE);
        initViews(root);

        // The first page asks for 14 so that, with the none cell, the grid holds 15 items, three
        // full rows of five; later pages ask for 15.
        loadMotions(14);
    }

    // A saved motion counts as downloaded when its unzipped folder still exists.
    private boolean isMotionDownloaded(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Everything before the first .zip is kept, so a saved /files/cameraMotions/smile is
        // checked as is and a saved smile.zip is checked as smile.
        return new File(path.split("\\.zip")[0]).exists();
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeLayout);
        // Only load-more is used: pages are appended and never reloaded, so pulling down does
        // nothing.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));

        int itemHeight = ScreenUtils.getScreenWidth() / 5;
        // Cells are square and one fifth of the screen wide; for example, 1080 px gives 216 px
        // cells, and the list below is sized to three rows, 648 px.
        recyclerView.setAdapter(adapter = new MotionAdapter(itemClickListener, itemHeight));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        ViewGroup.LayoutParams params = refreshLayout.getLayoutParams();
        params.height = 3 * itemHeight;
        refreshLayout.setLayoutParams(params);
    }

    public void setOnMotionSelectedListener(OnMotionSelectedListener listener) {
        motionListener = listener;
    }

    private void loadMotions(int pageSize) {
        ApiClient.getInstance().createService(Api.class).getMagicExpressions(offset, pageSize)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiResultCallback<ListModel<MotionBean>>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        super.onSubscribe(disposable);
                        disposables.add(disposable);
                    }

                    @Override
                    protected void onResult(boolean isOk, @Nullable ListModel<MotionBean> result, @Nullable Exception exception) {
                        if (isOk) {
                            // Only on success is the offset advanced and the page appended; on
                            // failure finishLoadMore still runs so the footer stops, and the next
                            // load-more retries the same offset.
                            offset = result.getOffset();

                            List<MotionBean> list = result.getList();
                            List<StyleItem> items = new ArrayList();
                            for (MotionBean bean : list) {
                                String key = bean.en_name;
                                String savedPath = getSavedPath(key);
                                // A saved path whose folder has since been deleted is dropped, so
                                // the cell shows the download tag again.
                                if (!isMotionDownloaded(savedPath)) {
                                    savedPath = null;
                                }
                                items.add(new StyleItem(key, bean.name, bean.icon, bean.resources, savedPath, false));
                            }

                            adapter.setMotions(items);
                            refreshLayout.setNoMoreData(!result.getHasMore());
                        }
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    private void downloadMotion(StyleItem motion) {
        Downloader.DownloadBuilder builder = Downloader.builder();
        builder.setUrl(motion.getSource());
        builder.setDestination(MotionFiles.motionDir, MotionFiles.getZipName(motion));
        // The archive is saved as motionDir/key.zip, and MotionUnzipper runs on the io thread for
        // every emitted DownloadInfo but only unpacks the finished one, so the final info carries
        // the extracted folder rather than the zip.
        io.reactivex.disposables.Disposable disposable = builder
                .toObservable()
                .map(MotionUnzipper.INSTANCE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(info -> onDownloadResult(motion, info), this::onDownloadError);

        disposables.add(disposable);
    }

    private void onDownloadError(Throwable throwable) throws Exception {
        // Any failure, including an entry rejected by the path check in MotionFiles, ends the
        // download with a toast of its message and closes the progress dialog.
        ToastUtils.showShort(throwable.getMessage());
        dismissLoading();
    }

    private void onDownloadResult(StyleItem motion, DownloadInfo info) throws Exception {
        if (!info.isDone()) {
            // Intermediate events only update the percentage; for example, 512 of 2048 bytes shows
            // 25%, and multiplying by 100L before dividing keeps integer division from rounding it
            // to 0.
            showProgress((int) (info.getCurrentSize() * 100L / info.getTotalSize()));
            return;
        }

        dismissLoading();
        // The list item is changed in place, so rebinding its cell hides the download tag, and the
        // path is persisted for later sessions.
        motion.setPath(info.getPath());
        saveMotionPath(motion.getKey(), info.getPath());
        if (motionListener != null) {
            motionListener.onMotionSelected(motion);
        }
        // The clicked item is the same object held in items, so indexOf finds its cell to rebind.
        adapter.notifyItemChanged(adapter.items.indexOf(motion));
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field makes showProgress build a fresh dialog for the next download.
            loadingDialog = null;
        }
    }

    private void saveMotionPath(String key, String path) {
        preferences.edit().putString(key, path).apply();
    }

    private String getSavedPath(String key) {
        return preferences.getString(key, "");
    }

    private void showProgress(int progress) {
        // Created lazily on the first progress event and made non-cancellable, so it stays until
        // the download completes or fails.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoading(context, "");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
        loadingDialog.setMessage(progress + "%");
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMotions(15);
    }

    /**
     * Keeps the none cell at index 0 followed by every loaded page in order, and tracks at most
     * one selected motion.
     */
    private static class MotionAdapter extends RecyclerView.Adapter<MotionAdapter.MotionViewHolder> {

        private int itemHeight;
        private List<StyleItem> items = new ArrayList<>();
        private OnItemClickListener itemClickListener;
        private StyleItem selectedItem;

        MotionAdapter(OnItemClickListener listener, int size) {
            // Fixed first item; onItemSelected relies on index 0 being this entry when a selection
            // is cleared.
            items.add(new StyleItem("none", "\u65e0", R.mipmap.icon_none_big, null, null, false));

            this.itemClickListener = listener;
            this.itemHeight = size;
        }

        // Clicking the selected motion again falls back to the "none" entry.
        private void onItemSelected(StyleItem motion, MotionViewHolder holder, View v) {
            // The old selection is cleared and its cell redrawn before the new one is marked.
            if (selectedItem != null) {
                selectedItem.setSelected(false);
            }

            notifyItemChanged(items.indexOf(selectedItem));
            boolean sameItem = selectedItem == motion;

            // None is never drawn as selected, and clicking the already selected motion only
            // clears it.
            if (!motion.getKey().equals("none") && !sameItem) {
                motion.setSelected(true);
                notifyItemChanged(holder.getAdapterPosition());
            }

            // For example, clicking A selects and reports A; clicking A again deselects it and
            // reports the none item instead.
            selectedItem = sameItem ? items.get(0) : motion;
            itemClickListener.onItemClick(v, selectedItem);
        }

        public void setMotions(List<StyleItem> list) {
            // Only the new range is inserted, so existing cells and the current selection are left
            // untouched.
            int start = items.size();
            items.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }

        public void onBindViewHolder(@NonNull MotionViewHolder holder, int position) {
            StyleItem motion = items.get(position);

            if (motion.getKey().equals("none")) {
                holder.icon.setImageResource(motion.getIcon());
            } else {
                // Remote motions load their image from getLabel through Glide, and dontAnimate
                // avoids a fade each time a cell is rebound.
                com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(motion.getLabel()).dontAnimate().into(holder.icon);
            }

            // The download tag marks motions that have no saved path yet.
            if (motion.getKey().equals("none") || !TextUtils.isEmpty(motion.getPath())) {
                holder.downloadTag.setVisibility(View.GONE);
            } else {
                holder.downloadTag.setVisibility(View.VISIBLE);
            }

            holder.name.setText(motion.getTitle());
            holder.itemView.setSelected(motion.isSelected());
            // The click listener is set again on every bind, so it captures the item now at this
            // position.
            holder.itemView.setOnClickListener(v -> onItemSelected(motion, holder, v));
        }

        public int getItemCount() {
            return items.size();
        }

        @NonNull
        public MotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_motion_item, parent, false);
            return new MotionViewHolder(itemview, itemHeight);
        }

        static class MotionViewHolder extends RecyclerView.ViewHolder {

            ShapeableImageView icon;
            TextView name;
            ImageView downloadTag;

            MotionViewHolder(View view, int size) {
                super(view);
                icon = view.findViewById(R.id.icon);
                name = view.findViewById(R.id.name);
                downloadTag = view.findViewById(R.id.ivDownloadTag);

                ShapeAppearanceModel style = new ShapeAppearanceModel.Builder().setAllCorners(CornerFamily.ROUNDED, SizeUtils.dp2px(2f)).build();
                icon.setShapeAppearanceModel(style);

                ViewGroup.LayoutParams myParams = view.getLayoutParams();
                myParams.height = size;
                myParams.width = size;
                view.setLayoutParams(myParams);

                // The icon takes 60% of the cell; for example, a 216 px cell gets a 129 px icon.
                int iconSize = (int) (size * 0.6);
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                params.height = iconSize;
                params.width = iconSize;
                icon.setLayoutParams(params);

                // Centre the download tag at the bottom edge of the icon.
                ViewGroup.MarginLayoutParams tagParam = (ViewGroup.MarginLayoutParams) downloadTag.getLayoutParams();
                tagParam.leftMargin = iconSize / 2 - tagParam.width / 2;
                tagParam.topMargin = iconSize - tagParam.height;
                downloadTag.setLayoutParams(tagParam);

                // Top and bottom padding are each a third of the height left after icon and text;
                // for example, 216 − 129 − 36 px text gives 17 px.
                int padding = (int) ((size - iconSize - name.getTextSize()) / 3f);
                view.setPadding(0, padding, 0, padding);
            }
        }

        interface OnItemClickListener {

            void onItemClick(View v, StyleItem styleItem);
        }
    }

    /**
     * Receives the none item, an already downloaded motion, or a motion right after its download
     * finishes.
     */
    public interface OnMotionSelectedListener {

        void onMotionSelected(StyleItem motion);
    }
}
