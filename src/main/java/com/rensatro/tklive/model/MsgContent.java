/*
 * Describes one chat or live-room message as a flat set of public fields, plus integer codes that
 * name each message kind. Nothing here links a code to the fields it fills. Every field is public
 * and unchecked, so a reader picks the fields that match the kind it is handling. The PK fields
 * repeat PkInfo's names and types, and detail holds PkValue entries.
 */
package com.rensatro.tklive.model;

import java.util.ArrayList;
import java.util.List;

public class MsgContent {
    /**
     * These are message kind codes, and each value in the class is distinct. They are not in
     * numeric order: 57 and 58 are declared near the end. The range also has gaps, so check the
     * whole list before adding a code.
     */
    public static final int MSG_TYPE_TIME = 0;
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_VOICE = 2;
    public static final int MSG_TYPE_PIC = 3;
    //系统通知
    public static final int MSG_TYPE_SYSTEM = 4;
    //红包广播
    public static final int MSG_TYPE_RED_ENVELOPE = 5;
    public static final int MSG_TYPE_COUPON = 6;
    public static final int MSG_TYPE_BIGGIFT = 7;
    public static final int MSG_TYPE_HOTSELL = 8;
    public static final int MSG_TYPE_ONLINE_VIDEO = 9;
    public static final int MSG_TYPE_WELCOME = 10;
    public static final int MSG_TYPE_GIFT = 11;
    public static final int MSG_TYPE_GETCOUPON = 12;
    public static final int MSG_TYPE_GETREDPACKET = 13;
    public static final int MSG_TYPE_AT = 14;
    public static final int MSG_TYPE_BUY = 15;
    public static final int MSG_TYPE_WX_VIDEO = 16;
    public static final int MSG_TYPE_ROLLBACK_MESSAGE = 17;
    public static final int MSG_TYPE_GROUP_CAN_SPEAK = 18;
    public static final int MSG_TYPE_MODIFY_GROUP_MEMBER = 19;
    //充值短信提示
    public static final int MSG_TYPE_CHARGE_FLUX = 20;
    //无商品广播
    public static final int MSG_TYPE_PRODUCT_NO_NOTICE = 21;
    //对话文字内容
    public static final int MSG_TYPE_CHAT_MESSAGE = 22;
    //无口令广播
    public static final int MSG_TYPE_REDPAPER_NO_NOTICE = 23;
    //上传文件
    public static final int MSG_TYPE_FILE_MESSAGE = 24;
    //已读消息
    public static final int MSG_TYPE_READ_MESSAGE = 25;
    //最近活动
    public static final int MSG_TYPE_ACTIVITY = 26;
    public static final int MSG_TYPE_ARTICLE = 27;

    // 点赞
    public static final int MSG_TYPE_LIVE_ZAN = 47;
    // 直播结束
    public static final int MSG_TYPE_LIVE_STOP = 49;
    // 直播强制关播
    public static final int MSG_TYPE_LIVE_FORCE_STOP = 54;

    // 红包剩余个数
    public static final int MSG_TYPE_RED_ENVELOPE_COUNT = 55;

    // pk发起指令
    public static final int MSG_TYPE_LIVE_PK_REQUEST = 60;
    // pk结束
    public static final int MSG_TYPE_LIVE_PK_END = 61;
    // 拒绝pk请求指令
    public static final int MSG_TYPE_LIVE_PK_REJECT = 62;
    // pk开始指令
    public static final int MSG_TYPE_LIVE_PK_START = 63;
    // pk人气值变化
    public static final int MSG_TYPE_LIVE_PK_POPULARITY = 64;
    // pk人气值结束
    public static final int MSG_TYPE_LIVE_PK_POPULARITY_END = 65;
    // pk邀请取消
    public static final int MSG_TYPE_LIVE_PK_INVITE_CANCEL = 66;
    // pk关闭
    public static final int MSG_TYPE_LIVE_PK_CLOSE = 67;

    // 直播间浏览返回最近三家店铺的头像
    public static final int MSG_TYPE_LIVE_SHARE = 69;

    // 推流错误 -> 悬浮窗
    public static final int MSG_TYPE_LIVE_ATTENTION = 58;

    //提现和充值
    public static final int MSG_TYPE_REWARD = 71;
    //IM升级通知
    public static final int MSG_TYPE_LEV = 73;
    //增加新的粉丝
    public static final int MSG_TYPE_ADD_FANS = 74;

    // 连麦请求指令
    public static final int MSG_TYPE_LIVE_LINK_REQUEST = 75;
    // 连麦同意指令
    public static final int MSG_TYPE_LIVE_LINK_AGREE = 76;
    // 连麦结束
    public static final int MSG_TYPE_LIVE_LINK_STOP = 77;
    // 连麦拒绝指令
    public static final int MSG_TYPE_LIVE_LINK_REJECT = 78;
    // 加入连麦频道
    public static final int MSG_TYPE_LIVE_LINK_JOIN = 79;
    // 离开连麦频道
    public static final int MSG_TYPE_LIVE_LINK_LEAVE = 80;

    // vip用户进入直播间
    public static final int MSG_TYPE_LIVE_VIP_USER = 81;
    // 用户进入或退出直播间
    public static final int MSG_TYPE_LIVE_ONLINE_USER = 82;
    // 建立和解除联合主播
    public static final int MSG_TYPE_LIVE_UNION_ANCHOR = 83;

    // 比赛固定时间推送
    public static final int MSG_TYPE_LIVE_MATCH_INFO = 84;

    //商品置顶
    public static final int MSG_TYPE_COMMODITY_STICK = 57;

    /**
     * The two local codes are negative. Every other code here is 0 or above, so these two cannot
     * clash with any of them.
     */
    public static final int MSG_TYPE_LOCAL_SHARE = -10;
    public static final int MSG_TYPE_LOCAL_MUSIC = -20;

    /**
     * An @-mention: the user mentioned and the text sent with it.
     */
    public static class AtMsg {
        public String user;
        public String text;
    }

    // --- pk

    public String pk_name;
    /**
     * Together with pk_name above, these fields have the same names and types as PkInfo's fields,
     * with pk_end_at a long in both. Keep the two classes in step when changing either.
     */
    public long pk_end_at;
    public String video_id;
    public String pk_play_url;
    public String pk_thumb_pic;
    public String log_id;
    public String inviter_name;
    public int punish_duration;
    public int ready_punish_duration;
    public int sub_type;

    public  String type_txt;

    public String goods_name;
    public String price;

    /**
     * popularity is a String here, while PkValue.popularity is an int.
     */
    public String popularity;
    // top_user
    public List<PkValue> detail;

    public String list; //单次打赏列表
    public String nums;//成员列表
    public String total;//团队打赏总数
    public String lecturer;//	讲师名称

    public String userIdList;//vip用户进入列表

    public int userCount; //在线人数

    public String memberType; //iM返回的类型
    public String fansNum; //粉丝增加

    /**
     * type is a plain int, and nothing in this class limits it to the codes above.
     */
    public int type;
    public String action;
    public String canSpeak;
    public int identify;

    public String info;
    public String picture;
    public String mime;
    public String size;
    public String length;  //语音时长
    public int status;
    public int p_type;
    public String id;
    public int coupon_type;
    public String coupon_id;
    public int red_paper_num;  // 红包数量
    public String redpaper_id;
    public int online;  // 直播间在线人数
    /**
     * This list starts empty rather than null, so a fresh object can be iterated without a null
     * check.
     */
    public List<String> xuids = new ArrayList						<>();
    public String content;

    public String coupon_name;
    public String expiry_date; //有效期
    public String spent_minimum; // 最低消费
    public String limit_txt;
    public String acc_task_id;

    public int coupon_num;


    public String thumburl;
    public String audiourl;

    public String picurl;
    public String url;
    public String pic;  // 音乐源
    public String  icon; // 音乐图标

    public String date;
    public String value;
    public String unit;

    public String title;
    public String username;
    public String name;
    public int num;
    /**
     * amount is a String while num is an int, so numeric use of amount needs parsing.
     */
    public String amount;

    public int reason_type; // 直播禁言类型（status 字段 7），1为禁6 次、2为永  久禁言
    public String thumb_pic; // 微信小视频 base64 编码

    public int category;
    public boolean cancel;

    public boolean isRead;

}
