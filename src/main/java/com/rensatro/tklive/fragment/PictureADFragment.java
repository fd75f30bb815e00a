/*
 * Manages a horizontal list of picture ads for the live session: adding an image, deleting one,
 * toggling whether it is shown, and attaching a custom or commodity link to it. Adding runs from
 * the placeholder tile to openGallery, then to the crop screen (request 111), then to uploadImage
 * (request 122), then createAd, addPicture and submitAd type 0, and only then into the adapter.
 * Link edits run from showActionSheet to onSheetAction, which sets actionType and opens a dialog
 * or waits for a COMMODITY_SELECTED event, and then to saveLink and submitAd type 2. These steps
 * share editingAd, editPosition and actionType. setChangeListener must be called before any item
 * interaction because changeListener is used without a null check.
 */
package com.rensatro.tklive.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatro.tklive.EventCodes;
import com.rensatro.tklive.common.GlideMatisseImageLoader;
import com.rensatro.tklive.common.LiveSession;
import com.rensatro.tklive.dialog.BaseBuilderDialog;
import com.rensatro.tklive.dialog.BottomActionSheet;
import com.rensatro.tklive.dialog.CommodityManagerDialog;
import com.rensatro.tklive.dialog.MessageDialog;
import com.rensatro.tklive.http.Api;
import com.rensatro.tklive.http.ToastErrorObserver;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.model.PictureAd;
import com.rensatro.tklive.model.UploadFile;
import com.rensatro.tklive.util.CachePathHelper;
import com.rensatro.tklive.util.CommonUtils;
import com.rensatro.tklive.util.FileProviderHelper;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.RequestBuilder;
import com.matisse.MimeTypeManager;
import com.sdyjjj.yjys.R;
import com.landalin.xlib.eventbus.EventBus;
import com.landalin.xlib.eventbus.EventMessage;
import com.landalin.xlib.eventbus.EventRegistrar;
import com.landalin.xlib.eventbus.EventReceiver;
import com.landalin.xlib.http.ApiClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureADFragment extends BaseFragment implements EventReceiver {

    /**
     * Captured once when the class is initialised, so later size or orientation changes are not
     * seen; screenWidth is the base for the stored percentages in createAd.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    private static final int screenHeight = ScreenUtils.getAppScreenHeight();

    private View rootView;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    /**
     * Snapshot holding only id and is_show, built in onViewCreated and compared by
     * dispatchDataChanges.
     */
    private List<PictureAd> originalAds;
    private OnPictureChangeListener changeListener;
    /**
     * Set by onEditLinkClick and read by the sheet, the link dialogs, saveLink and the type 2
     * success branch of submitAd.
     */
    private PictureAd editingAd;
    private int editPosition;
    /**
     * Link action code set in onSheetAction: 0 add, 1 modify, 2 delete a custom link; 3 add, 4
     * modify, 5 delete a commodity link. saveLink uses it to pick link_type, and submitAd uses it
     * to pick the toast text.
     */
    private int actionType;


    private PictureAdapter.OnItemActionListener adapterListener = new PictureAdapter.OnItemActionListener() {
        @Override
        public void onAddPlaceholderClick() {
            LiveSession.isSubPageOpen = true;
            openGallery();
        }

        @Override
        public void onToggleShow(PictureAd picture, int position) {
            // The adapter has already flipped is_show and the border before this call, so this
            // only reports the change; no request is sent here.
            changeListener.onItemUpdated(picture, position);
        }

        @Override
        public void onDeleteClick(PictureAd picture, int position) {
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage("是否删除？");
            // Cancel passes a null listener, so it just closes the dialog.
            dialog.setConfirmButton("确定", (di, which) -> confirmDelete(picture, di, which))
                    .setCancelButton("取消", null)
                    .show();
        }

        @Override
        public void onEditLinkClick(PictureAd picture, int position) {
            // Remembered so the later asynchronous steps (sheet choice, dialog save, commodity
            // event, server reply) know which ad and row to update.
            editingAd = picture;
            editPosition = position;
            showActionSheet();
        }

        // The dialog closes at once, but the adapter row is removed only when the delete request
        // succeeds in submitAd.
        private void confirmDelete(PictureAd picture, DialogInterface dialog, int which) {
            deleteAd(picture);
            dialog.dismiss();
        }
    };

    /**
     * A null list leaves the "list" key unset, so the fragment starts with only the add
     * placeholder; a non-null list must be Serializable for the cast to succeed.
     */
    public static PictureADFragment newInstance(List<PictureAd> list) {
        Bundle bundle = new Bundle();
        if (list != null) {
            bundle.putSerializable("list", (Serializable) list);
        }
        PictureADFragment fragment = new PictureADFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this fragment to commodity selections, with the registration bound to its
        // lifecycle through the registrar.
        EventRegistrar registrar = EventBus.registrar(EventCodes.COMMODITY_SELECTED);
        registrar.bindLifecycle(this);
        registrar.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreations; on reuse it is first detached from its old
        // parent, because a view that still has a parent cannot be added again. removeAllViews
        // also clears any siblings in that parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recycler_view, container, false);
        } else {
            ViewParent viewParent = rootView.getParent();
            if (viewParent != null) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup and argument loading run only the first time, so reusing rootView does not prepend
        // the saved ads a second time.
        if (recyclerView == null) {
            recyclerView = view.findViewById(R.id.recyclerView);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = SizeUtils.dp2px(7.0F);
            layoutParams.bottomMargin = SizeUtils.dp2px(15.0F);
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter = new PictureAdapter());
            adapter.setListener(adapterListener);
            // Relies on newInstance having set arguments; the list is stored by putSerializable,
            // so the cast below is unchecked.
            Bundle bundle = getArguments();
            Serializable serializable = bundle.getSerializable("list");
            if (serializable != null) {
                List<PictureAd> savedAds = (List<PictureAd>) serializable;
                adapter.prependAds(savedAds);
            }
        }
        // Rebuilt on every onViewCreated from fresh objects, because the adapter's click handler
        // mutates is_show on the shared PictureAd instances, which would otherwise change the
        // snapshot too. getAds already excludes the placeholder.
        originalAds = new ArrayList<>();
        for (PictureAd picture : adapter.getAds()) {
            PictureAd originalAd = new PictureAd();
            originalAd.id = picture.id;
            originalAd.is_show = picture.is_show;
            originalAds.add(originalAd);
        }
    }

    /**
     * Both sizes are stored as a percentage of screen width, e.g. a 540x270 image on a 1080 px
     * screen gives originWidth 50 and originHeight 25. scale sizes the longer side to 30% of the
     * matching screen dimension: wide gives 1080*0.3/540 = 0.6; a 400x800 image on a 1920 px tall
     * screen gives 576/800 = 0.72. The initial 0.3 is always overwritten.
     */
    private PictureAd createAd(float originWidth, float originHeight, String picUrl) {
        PictureAd ad = new PictureAd();
        // 以屏幕宽度为基准的百分比
        ad.originWidth = originWidth * 100f / screenWidth;
        ad.originHeight = originHeight * 100f / screenWidth;
        ad.scale = 0.3f;
        ad.picUrl = picUrl;
        ad.is_show = 1;
        if (originWidth >= originHeight) {
            ad.scale = screenWidth * 0.3f / originWidth;
        } else {
            ad.scale = screenHeight * 0.3f / originHeight;
        }
        ad.isNewBuild = true;
        return ad;
    }

    // 从相册选择一张图片，结果以请求码 111 返回
    private void openGallery() {
        // Only one image can be picked, and the picker's own crop is off because cropping is done
        // afterwards under request 122.
        com.matisse.SelectionCreator selector = com.matisse.Matisse.Companion.from(this).choose(MimeTypeManager.Companion.ofImage());
        selector.countable(false);
        selector.maxSelectable(1);
        selector.imageEngine(new GlideMatisseImageLoader());
        selector.isCrop(false);
        selector.forResult(111);
    }

    /**
     * Uploads the cropped file; on success the server-reported width, height and URL become a new
     * ad that still has to be registered through addPicture. Error handling is left to
     * ToastErrorObserver, and the lifecycle binding stops delivery once the fragment's lifecycle
     * ends.
     */
    private void uploadImage(String filePath) {
        ApiClient.getInstance()
                .createService(Api.class)
                .uploadFile(new File(filePath))
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ToastErrorObserver<UploadFile>() {
                    @Override
                    protected void onSuccess(@NonNull UploadFile uploadFile) {
                        PictureADFragment.this.addPicture(createAd(uploadFile.getWidth(), uploadFile.getHeight(), uploadFile.getImgUrl()));
                    }
                });
    }

    /**
     * Sends type 0 with the percentage sizes but not scale; the ad reaches the adapter only after
     * the server returns its id.
     */
    private void addPicture(PictureAd ad) {
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("type", "0");
        params.put("picUrl", ad.picUrl);
        params.put("originWidth", String.valueOf(ad.originWidth));
        params.put("originHeight", String.valueOf(ad.originHeight));
        submitAd(params, 0, ad);
    }

    /**
     * One endpoint handles all three actions, told apart by the "type" param: 0 add, 1 delete, 2
     * link update. The type argument must match that param because it selects the success branch;
     * ad is null for type 2, whose branch uses editingAd instead.
     */
    private void submitAd(HashMap<String, String> params, final int type, final PictureAd ad) {
        ApiClient.getInstance()
                .createService(Api.class)
                .setAuxiliaryDefines(params)
                .compose(ApiClient.applySchedulers())
                .compose(getRxLifecycle().bindToLifecycle())
                .subscribe(new ToastErrorObserver<CommonResult>() {
                    @Override
                    protected void onSuccess(@NonNull CommonResult result) {
                        String message = "";
                        if (type == 0) {
                            // The id comes back as a string; a non-numeric value makes parseInt
                            // throw before the ad is added. The index is read after insertion, so
                            // it is the ad's actual row.
                            ad.id = Integer.parseInt(result.getId());
                            adapter.addAd(ad);
                            changeListener.onItemUpdated(ad, adapter.indexOfAd(ad));
                        } else if (type == 1) {
                            // Removal happens only after the server confirms, so a failed request
                            // leaves the row in place.
                            adapter.removeAd(ad);
                            // 如果有在前端显示的，删除后要改变显示
                            if (ad.is_show == 1) {
                                changeListener.onItemDeleted(ad);
                            }
                        } else if (type == 2) {
                            // params still holds the values sent by saveLink, so reading from it
                            // updates the ad without parsing the reply; link_type is present only
                            // when actionType was 0 to 5.
                            editingAd.link = params.get("link");
                            editingAd.link_type = Integer.parseInt(params.get("link_type"));
                            editingAd.goods_name = params.get("goods_name");
                            // 修改/删除后数据直接更改，不用服务器返回的
                            adapter.notifyItemChanged(editPosition);
                            if (actionType == 0) {
                                adapter.notifyItemChanged(editPosition);
                                message = "添加自定义链接成功";
                            } else if (actionType == 1) {
                                adapter.notifyItemChanged(editPosition);
                                message = "修改自定义链接成功";
                            } else if (actionType == 2) {
                                message = "删除自定义链接成功";
                            } else if (actionType == 3) {
                                message = "添加商品链接成功";
                            } else if (actionType == 4) {
                                message = "修改商品链接成功";
                            } else if (actionType == 5) {
                                message = "删除商品链接成功";
                            }
                            // message stays empty for an actionType outside 0 to 5, giving an
                            // empty toast.
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Identifies the ad to delete by its server id only.
     */
    private void deleteAd(PictureAd ad) {
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("type", "1");
        params.put("id", String.valueOf(ad.id));
        submitAd(params, 1, ad);
    }

    /**
     * Events are ignored unless the fragment is resumed, so an instance that is not in front does
     * not react. Only the first commodity in the list is used, and saveLink relies on actionType 3
     * or 4 and editingAd having been set by the sheet first.
     */
    @Override
    public void onEvent(@NonNull EventMessage message) {
        if (message.isEvent(EventCodes.COMMODITY_SELECTED)) {
            if (!isResumed()) return;
            List<Commodity> commodityList = (List<Commodity>) message.getValue(0);
            Commodity commodity = commodityList.get(0);
            saveLink(commodity.url, commodity.name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111：相册选图，122：裁剪完成
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                // Only the first selected image is cropped; the crop result is written to a fixed
                // cache path exposed through the file provider authority.
                List<Uri> uris = com.matisse.Matisse.Companion.obtainResult(data);
                if (uris != null && uris.size() > 0) {
                    LiveSession.isSubPageOpen = true;
                    Uri uri = FileProviderHelper.getUriForFile(getContext(), CachePathHelper.getCropImagePath(), "com.sdyjjj.yjys.file.provider");
                    CommonUtils.startCropFragment(PictureADFragment.this, uris.get(0), uri, null, null, 122);
                }
            }
        } else if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                // Uploads the same fixed cache path that was passed as the crop output, so each
                // crop overwrites the previous file.
                uploadImage(CachePathHelper.getCropImagePath());
            }
        }
    }

    /**
     * Does nothing before the view has been created. The list counts as changed if its size
     * differs, if a current id is missing from the snapshot, or if is_show differs. Either case
     * exits both loops, because has stays false after the inner break. Example: a snapshot of
     * (1,shown),(2,hidden) against current (1,shown),(3,hidden) has equal sizes, but id 3 is not
     * found, so it counts as changed. Reordering and link edits are not counted.
     */
    public void dispatchDataChanges() {
        if (adapter == null) return;
        List<PictureAd> ads = adapter.getAds();
        boolean dataChanged = originalAds.size() != ads.size();
        if (!dataChanged) {
            for (PictureAd currentAd : ads) {
                boolean has = false;
                for (PictureAd originalAd : originalAds) {
                    if (currentAd.id == originalAd.id) {
                        if (currentAd.is_show != originalAd.is_show) {
                            dataChanged = true;
                            break;
                        }
                        has = true;
                    }
                }
                if (!has) {
                    dataChanged = true;
                    break;
                }
            }
        }
        changeListener.onDataChanged(ads, dataChanged);
    }

    /**
     * Must be set before the adapter or the server replies fire, because every use dereferences it
     * directly.
     */
    public void setChangeListener(OnPictureChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * which is the row index of the items built by showActionSheet. With no link, row 0 adds a
     * commodity (3) and row 1 adds a custom link (0). With a custom link (type 0), row 0 edits it
     * (1) and row 1 deletes it (2). With a commodity link (type 1), row 0 edits it (4) and row 1
     * deletes it (5). Deletes are saved at once with empty strings, and any other link_type only
     * closes the sheet.
     */
    private void onSheetAction(BottomActionSheet sheet, int which) {
        if (TextUtils.isEmpty(editingAd.link)) {
            if (which == 0) {
                actionType = 3;
                showCommodityDialog();
            } else if (which == 1) {
                actionType = 0;
                showCustomLinkDialog(null);
            }
        } else {
            if (editingAd.link_type == 0) {
                if (which == 0) {
                    actionType = 1;
                    showCustomLinkDialog(editingAd.link);
                } else if (which == 1) {
                    actionType = 2;
                    saveLink("", "");
                }
            } else if (editingAd.link_type == 1) {
                if (which == 0) {
                    actionType = 4;
                    showCommodityDialog();
                } else if (which == 1) {
                    actionType = 5;
                    saveLink("", "");
                }
            }
        }
        sheet.dismiss();
    }

    /**
     * Invalid text leaves the dialog open with a toast, so the user can correct it; only text
     * accepted by RegexUtils.isURL is saved.
     */
    private void onSaveLink(EditText et, DialogInterface dialog, int which) {
        String text = et.getText().toString().trim();
        if (RegexUtils.isURL(text)) {
            saveLink(et.getText().toString().trim(), "");
            dialog.dismiss();
        } else {
            Toast.makeText(getContext(), "请输入正确的网址链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends type 2 for editingAd's id. Custom-link actions send link_type 0 with goods_name forced
     * empty, and commodity actions send link_type 1 with the goods name; a delete sends an empty
     * link. null is passed as the ad because the success branch works on editingAd.
     */
    private void saveLink(String link, String goodsName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("live_id", LiveSession.liveId);
        params.put("wid", LiveSession.wid);
        params.put("group_id", LiveSession.groupId);
        params.put("unid", LiveSession.unid);
        params.put("type", "2");
        params.put("id", String.valueOf(editingAd.id));
        if (actionType == 0 || actionType == 1 || actionType == 2) {
            params.put("link_type", "0");
            params.put("link", link);
            params.put("goods_name", "");
        } else if (actionType == 3 || actionType == 4 || actionType == 5) {
            params.put("link_type", "1");
            params.put("link", link);
            params.put("goods_name", goodsName);
        }
        submitAd(params, 2, null);
    }

    /**
     * The order of labels here must stay in step with the which mapping in onSheetAction.
     */
    private void showActionSheet() {
        CharSequence[] items = null;
        if (TextUtils.isEmpty(editingAd.link)) {
            items = new CharSequence[]{
                    buildBlueText("添加商品链接"),
                    buildBlueText("添加自定义链接")
            };
        } else {
            if (editingAd.link_type == 0) {
                items = new CharSequence[]{
                        buildBlueText("修改自定义链接"),
                        buildBlueText("删除自定义链接")
                };
            } else if (editingAd.link_type == 1) {
                items = new CharSequence[]{
                        buildBlueText("修改商品链接"),
                        buildBlueText("删除商品链接")
                };
            }
        }
        BottomActionSheet.OnItemClickListener listener = (sheet, which) -> onSheetAction(sheet, which);
        BottomActionSheet.Builder builder = new BottomActionSheet.Builder();
        builder.setItems(items);
        builder.setDimBackground(true);
        builder.setOnItemClickListener(listener);
        builder.build().showSheet(getChildFragmentManager());
    }

    private void showCommodityDialog() {
        // No result is read here; a chosen commodity reaches this fragment only through onEvent.
        CommodityManagerDialog commodityManagerDialog = CommodityManagerDialog.newInstance(2);
        commodityManagerDialog.show(getChildFragmentManager(), "CommodityManagerDialog");
    }

    /**
     * link is the current URL when editing and null when adding; the title text is the same in
     * both cases.
     */
    private void showCustomLinkDialog(String link) {
        View inflate = View.inflate(getContext(), R.layout.view_set_custom_link, null);
        EditText et = inflate.findViewById(R.id.et);
        et.setText(link);
        new BaseBuilderDialog<>(getContext())
                .setTitleText("添加自定义链接")
                .addContentView(inflate)
                .setConfirmButton("保存", (dialog, which) -> onSaveLink(et, dialog, which))
                .setCancelButton("关闭", null)
                .show();
    }

    private CharSequence buildBlueText(String content) {
        SpannableString ss = new SpannableString(content);
        // The span runs from 0 to the full length, so the whole label is coloured.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Host callbacks: onItemUpdated follows an add or show toggle, onItemDeleted is sent only for
     * a deleted ad that was shown, and onDataChanged reports the dispatchDataChanges result.
     */
    public interface OnPictureChangeListener {
        void onDataChanged(List<PictureAd> ads, boolean changed);

        void onItemUpdated(PictureAd ad, int index);

        void onItemDeleted(PictureAd ad);
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {

        FrameLayout flContainer;
        ImageView ivPic;
        TextView tvName;
        ImageView ivClose;
        View flBuild;
        TextView tvAddLink;

        PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            flContainer = itemView.findViewById(R.id.flContainer);
            ivPic = itemView.findViewById(R.id.ivPic);
            tvName = itemView.findViewById(R.id.tvName);
            ivClose = itemView.findViewById(R.id.ivClose);
            flBuild = itemView.findViewById(R.id.flBuild);
            tvAddLink = itemView.findViewById(R.id.tvAddLink);
        }

        /**
         * The primary-colour border marks an ad whose is_show is 1, and the gray border marks a
         * hidden one.
         */
        void setBorderSelected(boolean selected) {
            if (selected) {
                flContainer.setBackgroundResource(R.drawable.shape_rect_border_primary_4dp);
            } else {
                flContainer.setBackgroundResource(R.drawable.shape_rect_border_gray_4dp);
            }
        }
    }

    /**
     * ads holds the pictures followed, while there is room, by the add placeholder tile. Up to
     * eight pictures plus the placeholder fill nine rows; a ninth picture takes the placeholder's
     * slot.
     */
    static class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        /**
         * Field initialisers run before the constructor body, so the placeholder exists when the
         * constructor appends it. Real ads must never use id -111, since the placeholder is
         * recognised by that id.
         */
        private PictureAd addPlaceholder = createPlaceholder();
        private List<PictureAd> ads = new ArrayList<>();
        private OnItemActionListener listener;

        PictureAdapter() {
            ads.add(addPlaceholder);
        }

        private PictureAd createPlaceholder() {
            PictureAd picture = new PictureAd();
            picture.id = -111;
            return picture;
        }

        /**
         * With more than eight saved ads the placeholder (assumed to be last) is dropped first, so
         * up to nine pictures fit. Inserting at index 0 keeps the placeholder last.
         */
        void prependAds(List<PictureAd> ads) {
            if (ads.size() > 8) {
                this.ads.remove(this.ads.size() - 1);
                notifyItemRemoved(this.ads.size() - 1);
            }
            this.ads.addAll(0, ads);
            notifyItemRangeInserted(0, ads.size());
        }

        /**
         * Example: [a, b, P] has size 3 < 9, so c goes in at index 2 before P, giving [a, b, c,
         * P], and row 2 is notified. With eight pictures plus P (size 9), the ninth picture
         * replaces P at index 8.
         */
        void addAd(PictureAd picture) {
            if (this.ads.size() < 9) {
                this.ads.add(getItemCount() - 1, picture);
                notifyItemInserted(getItemCount() - 2);
            } else {
                this.ads.set(getItemCount() - 1, picture);
                notifyItemChanged(getItemCount() - 1);
            }
        }

        /**
         * Example: removing one of nine pictures leaves eight, so the placeholder is appended
         * again and the add tile comes back.
         */
        void removeAd(PictureAd picture) {
            int i = this.ads.indexOf(picture);
            this.ads.remove(i);
            notifyItemRemoved(i);
            if (this.ads.size() <= 8 && !this.ads.contains(addPlaceholder)) {
                this.ads.add(addPlaceholder);
                notifyItemInserted(getItemCount() - 1);
            }
        }

        int indexOfAd(PictureAd picture) {
            return ads.indexOf(picture);
        }

        /**
         * Strips the trailing placeholder by returning a copy; without a placeholder the internal
         * list itself is returned, so callers then share it.
         */
        List<PictureAd> getAds() {
            if (ads.size() > 0 && ads.get(ads.size() - 1).id == -111) {
                List<PictureAd> list = new ArrayList<>(ads);
                list.remove(list.size() - 1);
                return list;
            }
            return ads;
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
            PictureAd picture = ads.get(position);
            // The placeholder row shows only the build tile with the "add picture" label; close
            // and link controls are hidden.
            if (picture.id == -111) {
                holder.flContainer.setVisibility(View.GONE);
                holder.flBuild.setVisibility(View.VISIBLE);
                holder.tvName.setText("添加图片");
                holder.ivClose.setVisibility(View.GONE);
                holder.tvAddLink.setVisibility(View.GONE);
            } else {
                holder.flContainer.setVisibility(View.VISIBLE);
                holder.flBuild.setVisibility(View.GONE);
                holder.tvName.setText(null);
                holder.ivPic.setVisibility(View.VISIBLE);
                ((RequestBuilder) com.bumptech.glide.Glide.with(holder.itemView.getContext())
                        .load(picture.picUrl)
                        .dontAnimate())
                        .into(holder.ivPic);
                holder.ivClose.setVisibility(View.VISIBLE);
                holder.tvAddLink.setVisibility(View.VISIBLE);
                // The link button's text and background show whether the ad already has a link.
                if (TextUtils.isEmpty(picture.link)) {
                    holder.tvAddLink.setText("添加链接");
                    holder.tvAddLink.setBackgroundResource(R.drawable.shape_bottom_text_bg_4dp);
                } else {
                    // 等效于选中状态
                    holder.tvAddLink.setText("修改链接");
                    holder.tvAddLink.setBackgroundResource(R.drawable.shape_bottom_text_bg_selected_4dp);
                }
                holder.setBorderSelected(picture.is_show == 1);
            }
            // The listener captures the bound picture but reads the row position at click time, so
            // positions stay correct after earlier rows are inserted or removed.
            View.OnClickListener clickListener = v -> {
                int position1 = holder.getAdapterPosition();
                if (v == holder.itemView) {
                    if (picture.id == -111) {
                        listener.onAddPlaceholderClick();
                    } else {
                        // Flips 0 and 1 in place on the shared object and updates the border
                        // without a rebind; the new state is only reported, not sent to the server
                        // here.
                        picture.is_show = picture.is_show == 0 ? 1 : 0;
                        holder.setBorderSelected(picture.is_show == 1);
                        listener.onToggleShow(picture, position1);
                    }
                } else if (v == holder.ivClose) {
                    listener.onDeleteClick(picture, position1);
                } else if (v == holder.tvAddLink) {
                    listener.onEditLinkClick(picture, position1);
                }
            };
            // One listener serves the three views and tells them apart by comparing v with each
            // view.
            holder.itemView.setOnClickListener(clickListener);
            holder.ivClose.setOnClickListener(clickListener);
            holder.tvAddLink.setOnClickListener(clickListener);
        }

        @NonNull
        @Override
        public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_picture_ad_item, parent, false));
        }

        void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        interface OnItemActionListener {

            void onAddPlaceholderClick();

            void onToggleShow(PictureAd picture, int position);

            void onDeleteClick(PictureAd picture, int position);

            void onEditLinkClick(PictureAd picture, int position);
        }
    }
}
