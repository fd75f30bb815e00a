/*
 * Shows the user's profile, coin balance and VIP status, and runs a daily rewarded-video task
 * whose progress is drawn as a row of slots. onResume refreshes the balance through fetchGoldInfo,
 * and onViewCreated reads dailyLimit, wires the clicks and builds the reward helper. A tap on an
 * unwatched slot or on nextImage sets adLoading and loads an ad; onAdLoaded clears rewardGranted
 * and shows the ad, and onAdRewardVerify sets it. On close, a rewarded view is reported, and a
 * positive gold result bumps the "MIME" count and redraws the slots. adLoading keeps a second load
 * from starting while one is in progress.
 */
package com.rensatro.tklive.fragment

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatro.tklive.ad.AdManager
import com.rensatro.tklive.activity.ChgYysActivity
import com.rensatro.tklive.activity.TemplateActivity
import com.rensatro.tklive.common.SafeClickListener
import com.rensatro.tklive.databinding.FragmentMimeBinding
import com.rensatro.tklive.dialog.AddWxDialog
import com.rensatro.tklive.dialog.CoinDropDialog
import com.rensatro.tklive.http.Api
import com.rensatro.tklive.http.ApiResultCallback
import com.rensatro.tklive.model.GoldInfo
import com.rensatro.tklive.model.TrackVideoResult
import com.rensatro.tklive.model.WatchVideo
import com.rensatro.tklive.util.BUtils
import com.rensatro.tklive.util.ImageSaver
import com.rensatro.tklive.util.PrefsHelper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sdyjjj.yjys.R
import com.landalin.xlib.http.ApiClient
import com.wxbocai.ads.core.helper.AdHelperReward
import com.wxbocai.ads.core.listener.RewardListener
import java.io.File
import java.util.Timer
import java.util.TimerTask

class MimeFragment : BaseFragment() {

    private lateinit var binding: FragmentMimeBinding

    private lateinit var adHelperReward: AdHelperReward

    /**
     * Set before each load. Cleared by onAdFailedAll, by a close without reward, or one second
     * after the reward report answers.
     */
    private var adLoading = false

    /**
     * Reset in onAdLoaded and set in onAdRewardVerify. onAdClose reads it to decide whether the
     * view is reported as rewarded.
     */
    private var rewardGranted = false

    private var goldInfo: GoldInfo? = null

    /**
     * Slot count read from AdManager in onViewCreated. It stays 0 before that, which makes
     * buildWatchList produce an empty list.
     */
    private var dailyLimit = 0

    /**
     * Picks each slot's cover from its watched flag. The title also depends on whether getGold for
     * the fixed id is positive: at zero or below, the titles leave out the coin name.
     */
    class Adapter : BaseQuickAdapter<WatchVideo, BaseViewHolder>(R.layout.adapter_watch_video2) {
        override fun convert(holder: BaseViewHolder, item: WatchVideo) {
            if (item.watched) {
                holder.setImageResource(R.id.iv_cover, R.mipmap.icon_got)
                if (AdManager.instance.getGold("947416434") <= 0) {
                    holder.setText(R.id.tv_title, "已看")
                } else {
                    holder.setText(R.id.tv_title, "已领")
                }
            } else {
                holder.setImageResource(R.id.iv_cover, R.mipmap.icon_ylrw)
                if (AdManager.instance.getGold("947416434") <= 0) {
                    holder.setText(R.id.tv_title, "看视频")
                } else {
                    holder.setText(R.id.tv_title, "领" + AdManager.instance.getCoinName())
                }
            }
        }
    }

    private val adapter = Adapter()

    private val imageSaver by lazy { ImageSaver() }

    /**
     * Marks the first N slots as watched, where N is the stored "MIME" count. Example: dailyLimit
     * 5 and count 2 give slots 1–2 watched and 3–5 open, with gotText "2" and gettingText "3".
     */
    private fun buildWatchList() {
        val videos = mutableListOf<WatchVideo>()
        var watchCount = BUtils.getCount("MIME")
        for (index in 1..dailyLimit) {
            if (index <= watchCount) {
                videos.add(WatchVideo(index.toString(), true))
            } else {
                videos.add(WatchVideo(index.toString(), false))
            }
        }
        adapter.setList(videos)
        adapter.notifyDataSetChanged()

        binding.gotText.text = "${watchCount}"
        binding.gettingText.text = "${dailyLimit - watchCount}"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMimeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Refreshes the balance on every resume, so coins earned elsewhere show up when the user
     * returns.
     */
    override fun onResume() {
        super.onResume()
        fetchGoldInfo()
    }

    /**
     * Queries with the current merchant's wid and unid, and the subscription is tied to the
     * fragment lifecycle. A failed or null result leaves the previously shown values and goldInfo
     * untouched.
     */
    fun fetchGoldInfo() {
        val merchant = BUtils.getCurrentMerchant()
        val api = ApiClient.getInstance().createService(Api::class.java)
        api.getGoldInfo(merchant.wid, merchant.unid)
            .compose(ApiClient.applySchedulers())
            .compose(rxLifecycle.bindToLifecycle())
            .subscribe(object : ApiResultCallback<GoldInfo?>() {
                override fun onResult(success: Boolean, result: GoldInfo?, e: Exception?) {
                    if (!success || result == null) return
                    goldInfo = result
                    binding.goldText.text = "${goldInfo?.gold}${AdManager.instance.getCoinName()}"
                    // The VIP frame appears only for a non-empty level name, and its expiry text
                    // is taken from the same result.
                    if (goldInfo?.lev_name != null && !TextUtils.isEmpty(goldInfo?.lev_name)) {
                        binding.vipFrame.visibility = View.VISIBLE
                        binding.vipNameText.text = goldInfo?.lev_name
                        binding.vipExpiresText.text = "有效期至:${goldInfo?.lev_expires}"
                    } else {
                        binding.vipFrame.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Fills the avatar and name from preferences, using the default avatar as both placeholder and
     * error image. It hides the mrfl and sy entries when the ad switch is off.
     */
    private fun loadProfile() {
        val url = PrefsHelper.getPref("avatar", "")
        Glide.with(requireContext()).load(url)
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .dontAnimate().into(binding.drawerAvatar)

        binding.userNameText.text = PrefsHelper.getPref("name", "")

        if (!AdManager.instance.isAdSwitch) {
            binding.mrflLayout.visibility = View.GONE
            binding.syFrame.visibility = View.GONE
        }
    }

    /**
     * One listener serves all four frames and dispatches on view identity.
     */
    private val clickListener = object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (v) {
                binding.syFrame -> {
                    // Nothing opens until fetchGoldInfo has stored a result, because the dialog
                    // needs wechat_qrcode.
                    if (goldInfo != null) {
                        val dialog = AddWxDialog.factory.newInstance(
                            goldInfo!!.wechat_qrcode,
                            "1.保存二维码\n 2.微信扫一扫选取相册二维码查看详情 \n 3.进入公众号，社群中心-个人中心进行领取")
                        dialog.setHintHidden(true)
                        // The dialog button saves the QR image. onSaved records the folder of each
                        // saved file, and onFinish reports the last one recorded.
                        dialog.setButtonClickListener { _, _ ->
                            val sources = arrayListOf(goldInfo!!.wechat_qrcode)
                            imageSaver.saveAllImages(requireContext(), sources, object : ImageSaver.SaveCallback {
                                override fun onStart() {}
                                override fun onError() {}
                                private var savedDir = ""

                                override fun onSaved(originalUrl: String, localPath: String, mediaUri: Uri?, savedCount: Int) {
                                    // A path with no parent falls back to an empty folder name
                                    // rather than null.
                                    savedDir = File(localPath).parent ?: ""
                                }

                                override fun onFinish() {
                                    ToastUtils.showShort("图片已保存到：" + savedDir)
                                }
                            })
                        }
                        dialog.show(childFragmentManager, dialog.javaClass.name)
                    }
                }
                // Opens TemplateActivity with className and title extras. szFrame opens the same
                // activity with no extras.
                binding.spscFrame -> {
                    val intent = Intent(requireContext(), TemplateActivity::class.java)
                    intent.putExtra("className", "VideoMaterial")
                    intent.putExtra("title", "制作素材")
                    ActivityUtils.startActivity(requireActivity(), intent)
                }
                binding.szFrame -> {
                    ActivityUtils.startActivity(requireActivity(), TemplateActivity::class.java)
                }
                binding.yysFrame -> {
                    ActivityUtils.startActivity(requireActivity(), ChgYysActivity::class.java)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before buildWatchList runs at the end of this method.
        dailyLimit = AdManager.instance.getTotalMaxOther()
        binding.vipFrame.visibility = View.GONE

        binding.syFrame.setOnClickListener(clickListener)
        binding.spscFrame.setOnClickListener(clickListener)
        binding.szFrame.setOnClickListener(clickListener)
        binding.yysFrame.setOnClickListener(clickListener)


        binding.recyclerView.adapter = adapter
        binding.detailText.text = PrefsHelper.getPref("YYSName", "")

        // A one-span grid with horizontal orientation lays the slots out as a single
        // sideways-scrolling row. The decoration adds 16 px on each side of each slot.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        layoutManager.orientation = GridLayoutManager.HORIZONTAL
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.left = 16
                outRect.right = 16
            }
        })

        loadProfile()


        // Every unwatched slot starts the same load whatever its position, while watched slots and
        // taps during a load are ignored.
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            val video = baseAdapter.getItem(position) as WatchVideo
            if (!adLoading && !video.watched) {
                adLoading = true
                adHelperReward.load()
            }
        }

        // Refuses once the stored count reaches dailyLimit, then starts a load unless one is
        // already running.
        binding.nextImage.setOnClickListener {
            val watchCount = BUtils.getCount("MIME")
            if (watchCount >= dailyLimit) {
                ToastUtils.showShort("今日任务已领完，明天再来吧")
                return@setOnClickListener
            }
            if (!adLoading) {
                adLoading = true
                adHelperReward.load()
            }
        }

        // The map is passed to the helper with placement "ad_reward2". linkedMapOf keeps the
        // insertion order of the three entries.
        val sourceCount = linkedMapOf("csj" to 8, "baidu" to 2, "gdt" to 4)
        // Assigned after the click handlers that call it are registered. That ordering works
        // because those handlers only run on later user taps.
        adHelperReward = AdHelperReward(
            requireActivity(), "ad_reward2", sourceCount,
            object : RewardListener {
                override fun onAdStartRequest(providerType: String?) {
                    super.onAdStartRequest(providerType)
                }

                override fun onAdClose(providerType: String) {
                    super.onAdClose(providerType)
                    // Only a rewarded view is reported with type "2". The count and the slots
                    // advance only when the report returns ok with a positive gold amount.
                    if (rewardGranted) {
                        AdManager.instance.trackVideoReward(providerType, "ad_reward2", "2") { r: TrackVideoResult? ->
                            if (r != null && r.ok && r.gold > 0) {
                                BUtils.incrementCount("MIME")
                                val message = AdManager.instance.rewardMessage("947416434", r.gold_name, r.gold)
                                CoinDropDialog.launcher.show(childFragmentManager)
                                ToastUtils.showShort(message)
                                buildWatchList()
                            }
                            // Clears adLoading one second after the report answers, on the timer's
                            // thread and whatever the result was.
                            Timer().schedule(object : TimerTask() {
                                override fun run() {
                                    adLoading = false
                                }
                            }, 1000)
                            // Reloads the balance so the new coins show without waiting for
                            // onResume.
                            fetchGoldInfo()
                        }
                    } else {
                        adLoading = false
                    }
                    // Runs on every close, rewarded or not.
                    buildWatchList()
                }

                override fun onAdLoaded(providerType: String) {
                    super.onAdLoaded(providerType)
                    // Cleared here so a reward from an earlier ad cannot carry over to this one.
                    rewardGranted = false
                    adHelperReward.show()
                }

                override fun onAdFailed(providerType: String, msg: String?) {
                    super.onAdFailed(providerType, msg)
                }

                override fun onAdFailedAll(msg: String?) {
                    super.onAdFailedAll(msg)
                    // Only total failure unlocks loading; a single source failing leaves adLoading
                    // set.
                    adLoading = false
                }

                override fun onAdShow(providerType: String) {
                    // Showing is reported with type "1" and clicking with type "3", and both
                    // ignore the result.
                    AdManager.instance.trackVideoReward(providerType, "ad_reward2", "1") {}
                }

                override fun onAdClicked(providerType: String) {
                    super.onAdClicked(providerType)
                    AdManager.instance.trackVideoReward(providerType, "ad_reward2", "3") {}
                }

                override fun onAdExpose(providerType: String?) {
                    super.onAdExpose(providerType)
                }

                override fun onAdVideoCached(providerType: String?) {
                    super.onAdVideoCached(providerType)
                }

                override fun onAdVideoComplete(providerType: String?) {
                    super.onAdVideoComplete(providerType)
                }

                // The only place a view is marked rewarded, which later decides what onAdClose
                // does.
                override fun onAdRewardVerify(providerType: String) {
                    rewardGranted = true
                }
            })

        buildWatchList()
    }
}
