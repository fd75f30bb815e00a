/*
 * Declares the Retrofit endpoints for short videos, promotion, login, materials, music, live
 * rooms, products, fan groups, gift ranks and red envelopes. Each endpoint returns an RxJava
 * Observable of the model parsed from the response. Every method except uploadFile is a
 * form-encoded POST. Some take individual @Field arguments; others take a @FieldMap that the
 * caller must fill with every key the endpoint expects. uploadFile instead sends a raw File as its
 * @Body and carries @MethodMarker, which is how MultipartConverterFactory recognises it and turns
 * the file into a multipart form. DefaultImpls holds static wrappers that replace the single
 * String argument of five methods with a fixed default when bit 1 of a mask is set.
 */
package com.rensatro.tklive.http;

import androidx.annotation.Keep;

import com.rensatro.tklive.model.ActivityInfo;
import com.rensatro.tklive.model.ActivityRank;
import com.rensatro.tklive.model.Anchor;
import com.rensatro.tklive.model.BaseResult;
import com.rensatro.tklive.model.Captcha;
import com.rensatro.tklive.model.ChatMsg;
import com.rensatro.tklive.model.Commodity;
import com.rensatro.tklive.model.CommodityExplain;
import com.rensatro.tklive.model.CommodityMaterial;
import com.rensatro.tklive.model.CommodityMaterialExtra;
import com.rensatro.tklive.model.CommodityTab;
import com.rensatro.tklive.model.CommonResult;
import com.rensatro.tklive.model.DataResult;
import com.rensatro.tklive.model.FansGroup;
import com.rensatro.tklive.model.FluxInfo;
import com.rensatro.tklive.model.GiftRank;
import com.rensatro.tklive.model.GiftRankInit;
import com.rensatro.tklive.model.GoldInfo;
import com.rensatro.tklive.model.Invitation;
import com.rensatro.tklive.model.ListModel;
import com.rensatro.tklive.model.LiveInit;
import com.rensatro.tklive.model.LiveResult;
import com.rensatro.tklive.model.LiveTypes;
import com.rensatro.tklive.model.LoginInfo;
import com.rensatro.tklive.model.Merchant;
import com.rensatro.tklive.model.MotionBean;
import com.rensatro.tklive.model.Music;
import com.rensatro.tklive.model.MusicAlbum;
import com.rensatro.tklive.model.PayInfo;
import com.rensatro.tklive.model.PayType;
import com.rensatro.tklive.model.Platform;
import com.rensatro.tklive.model.Playback;
import com.rensatro.tklive.model.RedEnvelope;
import com.rensatro.tklive.model.RedEnvelopeData;
import com.rensatro.tklive.model.RedEnvelopeGet;
import com.rensatro.tklive.model.RedEnvelopeType;
import com.rensatro.tklive.model.Shop;
import com.rensatro.tklive.model.ShortVideo;
import com.rensatro.tklive.model.StrategyItem;
import com.rensatro.tklive.model.TaskInfo;
import com.rensatro.tklive.model.TrackVideoResult;
import com.rensatro.tklive.model.TrendsInitResp;
import com.rensatro.tklive.model.TrendsRewardResp;
import com.rensatro.tklive.model.UploadFile;
import com.rensatro.tklive.model.UserInfo;
import com.rensatro.tklive.model.UserMaterial;
import com.rensatro.tklive.model.VersionInfo;
import com.rensatro.tklive.model.VideoMaterial;
import com.landalin.xlib.download.MethodMarker;

import io.reactivex.Observable;

import java.io.File;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    //短视频相关

    //短视频列表
    @FormUrlEncoded
    @POST("common/trends-app")
    Observable<ListModel<ShortVideo>> getShortVideos(@Field("wid") String wid, @Field("unid") String unid,
                                              @Field("type") int type, @Field("id") String id, @Field("module") int module);

    //初始化
    @FormUrlEncoded
    @POST("common/trends-init")
    Observable<TrendsInitResp> initTrends(@Field("wid") String wid, @Field("unid") String unid);

    //我的短视频作品列表
    @FormUrlEncoded
    @POST("common/trends-mine")
    Observable<ListModel<VideoMaterial>> getMyTrends(@Field("wid") String wid, @Field("unid") String unid, @Field("offset") int offset);

    //广告上报
    @FormUrlEncoded
    @POST("app/user/ads-track")
    Observable<TrackVideoResult> trackAds(@Field("wid") String wid, @Field("unid") String unid,
                                   @Field("code_id") String codeId, @Field("action") String action);

    //点赞
    @FormUrlEncoded
    @POST("common/trends-praise")
    Observable<BaseResult> praiseTrends(@Field("wid") String wid, @Field("unid") String unid, @Field("trends_id") String trendsId);

    //奖励
    @FormUrlEncoded
    @POST("common/trends-reward")
    Observable<TrendsRewardResp> rewardTrends(@Field("wid") String wid, @Field("unid") String unid, @Field("id") String id);

    //任务
    @FormUrlEncoded
    @POST("live/live-grade")
    Observable<TaskInfo> getLiveGrade(@Field("live_id") String liveId, @Field("wid") String wid, @Field("unid") String unid);

    //我的推广信息
    @FormUrlEncoded
    @POST("user/promotion-me")
    Observable<CommonResult> getPromotionMe(@FieldMap Map<String, String> fields);

    //邀请列表
    @FormUrlEncoded
    @POST("user/promotion-log")
    Observable<ListModel<Invitation>> getPromotionLogs(@FieldMap Map<String, String> fields);

    //邀请排行
    @FormUrlEncoded
    @POST("user/promotion-top")
    Observable<ListModel<Invitation>> getPromotionTop(@FieldMap Map<String, String> fields);

    //活动初始化
    @FormUrlEncoded
    @POST("live/activity-init")
    Observable<ActivityInfo> getActivityInit(@FieldMap Map<String, String> fields);

    //活动排行榜
    @FormUrlEncoded
    @POST("live/activity-top")
    Observable<ListModel<ActivityRank>> getActivityTop(@FieldMap Map<String, String> fields);

    //禁言用户列表
    @FormUrlEncoded
    @POST("live/live-prohibitSpeakersList")
    Observable<ListModel<UserInfo>> getProhibitedSpeakers(@Field("live_id") String liveId, @Field("wid") String wid,
                                                   @Field("offset") int offset);

    //VIP用户列表
    @FormUrlEncoded
    @POST("live/live-vipList")
    Observable<ListModel<UserInfo>> getVipList(@FieldMap Map<String, String> fields);

    //获取登录验证码
    @FormUrlEncoded
    @POST("app/user/login-captcha")
    Observable<Captcha> getLoginCaptcha(@Field("wid") String wid);

    //登录平台列表
    @FormUrlEncoded
    @POST("app/user/login-list")
    Observable<ListModel<Platform>> getLoginPlatforms(@Field("offset") int offset);

    //登录
    @FormUrlEncoded
    @POST("app/user/login-commonv1")
    Observable<LoginInfo> loginCommon(@FieldMap Map<String, String> fields);

    //切换登录账号
    @FormUrlEncoded
    @POST("app/user/login-switch")
    Observable<LoginInfo> switchLogin(@Field("platform_id") String platformId, @Field("account") String account);

    //获取金币信息
    @FormUrlEncoded
    @POST("app/user/info")
    Observable<GoldInfo> getGoldInfo(@Field("wid") String wid, @Field("unid") String unid);

    //素材主页
    @FormUrlEncoded
    @POST("market/material-home")
    Observable<UserMaterial> getMaterialHome(@Field("wid") String wid, @Field("unid") String unid, @Field("user_id") String userId);

    //获取素材列表
    @FormUrlEncoded
    @POST("market/material-list")
    Observable<ListModel<CommodityMaterial>> getMaterialList(@Field("type") int type, @Field("wid") String wid,
                                                      @Field("user_id") String userId, @Field("offset") int offset);

    //发布素材
    @FormUrlEncoded
    @POST("market/material-post")
    Observable<CommonResult> postMaterial(@FieldMap Map<String, String> fields);

    //删除素材
    @FormUrlEncoded
    @POST("market/material-del")
    Observable<BaseResult> deleteMaterial(@Field("id") String id);

    //素材详情
    @FormUrlEncoded
    @POST("market/material-info")
    Observable<CommodityMaterialExtra> getMaterialInfo(@Field("id") String id, @Field("wid") String wid, @Field("unid") String unid);

    //获取素材初始化数据
    @FormUrlEncoded
    @POST("market/material-init")
    Observable<ListModel<UserMaterial.Label>> getCommodityMaterialInit(@Field("ext") String ext);

    //章鱼数据获取接口
    @FormUrlEncoded
    @POST("common/octopus")
    Observable<DataResult<VideoMaterial>> getOctopusMaterials(@Field("content") String content);

    //音乐专辑列表
    @FormUrlEncoded
    @POST("music/music-list")
    Observable<ListModel<MusicAlbum>> getMusicAlbumList(@Field("ext") String ext);

    //音乐搜索
    @FormUrlEncoded
    @POST("music/music-search")
    Observable<ListModel<Music>> searchMusic(@Field("keywords") String keywords);

    //直播
    //直播服务协议
    @FormUrlEncoded
    @POST("live/live-serviceAgreement")
    Observable<CommonResult> getLiveProtocol(@Field("ext") String ext);

    //余额兑换
    @FormUrlEncoded
    @POST("common/user-exchangeBalance")
    Observable<ListModel<PayType>> exchangeBalance(@FieldMap Map<String, String> fields);

    //获取直播类型
    @FormUrlEncoded
    @POST("live/live-createInit")
    Observable<LiveTypes> initLiveCreate(@Field("wid") String wid, @Field("live_id") String liveId);

    //讲解列表
    @FormUrlEncoded
    @POST("live/explain-list")
    Observable<ListModel<CommodityExplain>> getExplainList(@FieldMap Map<String, String> fields);

    //删除讲解
    @FormUrlEncoded
    @POST("live/explain-delete")
    Observable<BaseResult> deleteExplain(@Field("wid") String wid, @Field("explain_id") String explainId);

    //创建讲解
    @FormUrlEncoded
    @POST("live/explain-create")
    Observable<BaseResult> createExplain(@FieldMap Map<String, String> fields);

    //分享直播
    @FormUrlEncoded
    @POST("live/live-share")
    Observable<BaseResult> shareLive(@FieldMap Map<String, String> fields);

    //初始化直播
    @FormUrlEncoded
    @POST("live/live-init")
    Observable<LiveInit> getLiveInit(@FieldMap Map<String, String> fields);

    //开始直播
    @FormUrlEncoded
    @POST("live/startLive")
    Observable<BaseResult> startLive(@FieldMap Map<String, String> fields);

    //检测直播状态
    @FormUrlEncoded
    @POST("live/live-isLive")
    Observable<CommonResult> checkLive(@FieldMap Map<String, String> fields);

    //结束直播
    @FormUrlEncoded
    @POST("live/stopLive")
    Observable<LiveResult> stopLive(@FieldMap Map<String, String> fields);

    //可用直播流量
    @FormUrlEncoded
    @POST("live/liveFlux-availableFlux")
    Observable<FluxInfo> getAvailableFlux(@FieldMap Map<String, String> fields);

    //申请连麦
    @FormUrlEncoded
    @POST("live/acc-apply")
    Observable<CommonResult> applyAccompany(@Field("video_id") String videoId, @Field("wid") String wid,
                                     @Field("to_video_id") String toVideoId);

    //邀请PK
    @FormUrlEncoded
    @POST("live/pk-invite")
    Observable<CommonResult> inviteLivePk(@Field("video_id") String videoId, @Field("wid") String wid,
                                   @Field("pk_video_id") String pkVideoId);

    //删除直播记录
    @FormUrlEncoded
    @POST("live/live-delRecord")
    Observable<BaseResult> deleteRecord(@Field("id") String id, @Field("live_id") String liveId, @Field("wid") String wid);

    //直播记录详情
    @FormUrlEncoded
    @POST("live/live-recordInfo")
    Observable<CommonResult> getRecordInfo(@Field("id") String id, @Field("live_id") String liveId, @Field("wid") String wid);

    //更新直播记录
    @FormUrlEncoded
    @POST("live/live-updateRecord")
    Observable<BaseResult> updateRecord(@FieldMap Map<String, String> fields);

    //魔法表情列表
    @FormUrlEncoded
    @POST("live/live-getMagicExpression")
    Observable<ListModel<MotionBean>> getMagicExpressions(@Field("offset") int offset, @Field("size") int size);

    //主播攻略列表
    @FormUrlEncoded
    @POST("live/strategy-anchor")
    Observable<ListModel<StrategyItem>> getAnchorStrategies(@Field("offset") int offset, @Field("size") int size);

    //攻略详情
    @FormUrlEncoded
    @POST("live/strategy-detail")
    Observable<CommonResult> getStrategyDetail(@Field("strategy_id") String strategyId);

    //绑定关联直播
    @FormUrlEncoded
    @POST("community/liveClass-transBind")
    Observable<BaseResult> bindTrans(@Field("live_id") String liveId, @Field("wid") String wid, @Field("trans_live_id") String transLiveId);

    //解绑关联直播
    @FormUrlEncoded
    @POST("community/liveClass-transUnbind")
    Observable<BaseResult> unbindTrans(@Field("live_id") String liveId, @Field("wid") String wid, @Field("group_id") String groupId);

    //检查更新
    @FormUrlEncoded
    @POST("app/user/checkUpdate")
    Observable<VersionInfo> checkVersion(@Field("ext") String ext);

    //添加直播
    @FormUrlEncoded
    @POST("community/liveClass-addLive")
    Observable<FluxInfo> addLive(@FieldMap Map<String, String> fields);

    //直播通知
    @FormUrlEncoded
    @POST("community/liveClass-liveNotice")
    Observable<FluxInfo> sendLiveNotice(@FieldMap Map<String, String> fields);

    //商品分类
    @FormUrlEncoded
    @POST("community/liveClass-productTypeNew")
    Observable<ListModel<CommodityTab>> getProductTypes(@Field("live_id") String liveId, @Field("wid") String wid,
                                                 @Field("group_id") String groupId);

    //商品列表
    @FormUrlEncoded
    @POST("community/liveClass-productList")
    Observable<ListModel<Commodity>> getProductList(@FieldMap Map<String, String> fields);

    //批量更新商品
    @FormUrlEncoded
    @POST("community/liveClass-updateBatch")
    Observable<BaseResult> updateProductBatch(@FieldMap Map<String, String> fields);

    //关注直播间
    @FormUrlEncoded
    @POST("community/liveClass-focus")
    Observable<CommonResult> focusLiveClass(@FieldMap Map<String, String> fields);

    //滑动商品列表
    @FormUrlEncoded
    @POST("community/liveClass-productSlide")
    Observable<ListModel<Commodity>> getProductSlide(@FieldMap Map<String, String> fields);

    //热卖商品列表
    @FormUrlEncoded
    @POST("community/hotProduct-list")
    Observable<ListModel<Commodity>> getHotProducts(@FieldMap Map<String, String> fields);

    //附近商家列表
    @FormUrlEncoded
    @POST("community/liveClass-nearbyShopList")
    Observable<ListModel<Shop>> getNearbyShops(@FieldMap Map<String, String> fields);

    //弹幕列表
    @FormUrlEncoded
    @POST("community/liveClass-barrage")
    Observable<ListModel<ChatMsg>> getBarrageMessages(@FieldMap Map<String, String> fields);

    /**
     * Every form field for this call comes from the caller's map, so the keys must match what
     * community/liveClass-postLive expects. The call returns only a BaseResult, so the caller gets
     * no typed data model back.
     */
    @FormUrlEncoded
    @POST("community/liveClass-postLive")
    Observable<BaseResult> postLive(@FieldMap Map<String, String> fields);

    //粉丝团初始化
    @FormUrlEncoded
    @POST("live/live-gangInit")
    Observable<FansGroup> initFansGroup(@FieldMap Map<String, String> fields);

    //在线观众列表
    @FormUrlEncoded
    @POST("live/live-onlineUser")
    Observable<ListModel<UserInfo>> getOnlineUsers(@FieldMap Map<String, String> fields);

    //粉丝团成员
    @FormUrlEncoded
    @POST("live/live-gangList")
    Observable<ListModel<GiftRank>> getGangList(@FieldMap Map<String, String> fields);

    //更改粉丝团名字
    @FormUrlEncoded
    @POST("live/live-setGangName")
    Observable<BaseResult> setGangName(@FieldMap Map<String, String> fields);

    //礼物贡献榜初始化
    @FormUrlEncoded
    @POST("live/live-giftsInit")
    Observable<GiftRankInit> getGiftRankInit(@Field("live_id") String liveId, @Field("wid") String wid);

    //礼物贡献榜
    @FormUrlEncoded
    @POST("live/live-giftsTop")
    Observable<ListModel<GiftRank>> getGiftRanking(@FieldMap Map<String, String> fields);

    //设置辅助定义列表
    @FormUrlEncoded
    @POST("live/live-setAuxiliaryDefineList")
    Observable<CommonResult> setAuxiliaryDefines(@FieldMap Map<String, String> fields);

    //发送验证码
    @FormUrlEncoded
    @POST("app/user/getCode-common")
    Observable<BaseResult> getSmsCode(@Field("phone") String phone);

    //上传日志token
    @FormUrlEncoded
    @POST("app/log/log-token")
    Observable<BaseResult> uploadLogToken(@Field("token") String token);

    //设置禁言
    @FormUrlEncoded
    @POST("live/live-setCanTalk")
    Observable<BaseResult> setCanTalk(@FieldMap Map<String, String> fields);

    //实名认证
    @FormUrlEncoded
    @POST("live/live-Authentication")
    Observable<CommonResult> authenticate(@Field("name") String name, @Field("id_card") String idCard);

    //文件上传
    @POST("file/upload")
    @Keep
    @MethodMarker
    Observable<UploadFile> uploadFile(@Body File imageFile);

    //直播回放列表
    @FormUrlEncoded
    @POST("live/live-recordList")
    Observable<ListModel<Playback>> getPlaybacks(@FieldMap Map<String, String> fields);

    //商家列表
    @FormUrlEncoded
    @POST("live/live-merchantList")
    Observable<ListModel<Merchant>> getMerchantList(@Field("offset") int offset);

    //社区商家列表
    @FormUrlEncoded
    @POST("app/user/live-merchant")
    Observable<ListModel<Merchant>> getCommunityMerchantList(@Field("ext") String ext);

    //可连麦主播列表
    @FormUrlEncoded
    @POST("live/live-lmList")
    Observable<ListModel<Anchor>> getAnchorList(@FieldMap Map<String, String> fields);

    //设置直播成员
    @FormUrlEncoded
    @POST("live/live-memSet")
    Observable<BaseResult> setLiveMembers(@Field("live_id") String liveId, @Field("wid") String wid,
                                   @Field("user_ids") String userIds);

    //微信支付任务
    @FormUrlEncoded
    @POST("app/pay/wx-task")
    Observable<PayInfo> getWxPayTask(@Field("order_id") String orderId, @Field("type") String type);

    //红包领取列表
    @FormUrlEncoded
    @POST("live/redPaper-getList")
    Observable<ListModel<RedEnvelopeGet>> getRedEnvelopeGetList(@FieldMap Map<String, String> fields);

    //全部红包领取列表
    @FormUrlEncoded
    @POST("live/redPaper-getAllList")
    Observable<ListModel<RedEnvelopeGet>> getAllRedEnvelopeGets(@FieldMap Map<String, String> fields);

    //红包统计
    @FormUrlEncoded
    @POST("live/redPaper-census")
    Observable<ListModel<RedEnvelopeData>> getRedEnvelopeCensus(@FieldMap Map<String, String> fields);

    //打开红包
    @FormUrlEncoded
    @POST("live/redPaper-open")
    Observable<BaseResult> openRedEnvelope(@FieldMap Map<String, String> fields);

    //查看全部红包
    @FormUrlEncoded
    @POST("live/redPaper-allList")
    Observable<ListModel<RedEnvelope>> getRedEnvelopeList(@FieldMap Map<String, String> fields);

    //红包类型列表
    @FormUrlEncoded
    @POST("live/redPaper-type")
    Observable<ListModel<RedEnvelopeType>> getRedEnvelopeTypes(@FieldMap Map<String, String> fields);

    // 默认参数调用入口, 第 1 位掩码置位时使用默认值
    final class DefaultImpls {
        /**
         * Calls checkVersion with ext, or with an empty string when bit 1 of mask is set. For
         * example, mask 1 sends "" whatever ext was passed, mask 0 sends the given ext, and mask 2
         * also sends the given ext because only the lowest bit is tested. The call goes through
         * the api argument, so the wrapper works with any implementation of the interface,
         * including a Retrofit proxy.
         */
        public static Observable checkVersion$default(Api api, String ext, int mask, Object handler) {
            // A non-null handler is rejected before any request is built, so callers must always
            // pass null here.
            if (handler != null) {
                // The message names the wrapped method, so a stack trace shows which wrapper was
                // called with a handler.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkVersion");
            }
            // The Observable comes back unsubscribed; as with any Retrofit RxJava call, no request
            // is sent until something subscribes to it.
            return api.checkVersion((mask & 1) != 0 ? "" : ext);
        }

        /**
         * Same default pattern for the material initialisation call: bit 1 of mask replaces ext
         * with an empty string, and any other bits are ignored.
         */
        public static Observable getCommodityMaterialInit$default(Api api, String ext, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCommodityMaterialInit");
            }
            // With mask 3, for instance, 3 & 1 is 1, so the form field ext is sent as an empty
            // value. Retrofit leaves out only null field values, so the empty value is still sent.
            return api.getCommodityMaterialInit((mask & 1) != 0 ? "" : ext);
        }

        /**
         * Wrapper for the community merchant list. The Observable it returns is a raw type, so the
         * caller must treat the emitted item as a ListModel of Merchant itself.
         */
        public static Observable getCommunityMerchantList$default(Api api, String ext, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCommunityMerchantList");
            }
            // Mask 0 keeps the caller's ext unchanged, even when ext is null, in which case
            // Retrofit drops the field from the form entirely.
            return api.getCommunityMerchantList((mask & 1) != 0 ? "" : ext);
        }

        /**
         * Unlike the other four wrappers, this one defaults to the string "no" rather than an
         * empty string, so a defaulted call to the service agreement endpoint sends ext=no.
         */
        public static Observable getLiveProtocol$default(Api api, String ext, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getLiveProtocol");
            }
            // Example: mask 1 with ext "yes" still sends "no"; mask 0 with ext "yes" sends "yes".
            return api.getLiveProtocol((mask & 1) != 0 ? "no" : ext);
        }

        /**
         * Wrapper for the music album list: bit 1 of mask sends ext as an empty string, and
         * otherwise the caller's value is passed through.
         */
        public static Observable getMusicAlbumList$default(Api api, String ext, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMusicAlbumList");
            }
            // Returns the untyped Observable from getMusicAlbumList; the items it emits are
            // ListModel of MusicAlbum.
            return api.getMusicAlbumList((mask & 1) != 0 ? "" : ext);
        }
    }
}
