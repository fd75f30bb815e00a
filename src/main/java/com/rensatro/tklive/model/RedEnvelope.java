package com.rensatro.tklive.model;

//直播红包
public class RedEnvelope {

    public String id;  // 红包 ID
    public int type;  // 红包类型，1、固定金额，2、随机金额
    public String total;  // 红包总金额
    public int num;
    public String wid;
    public String name;  // 商户名字/店铺名字
    public int status;  // 红包状态 (1 待开始 2  可领取 3 本场已领取 0 已被抢完 (事实字段)  4 不属于该用户)
    public int start_time;  // 有效期
    public String thumb_pic;
    public int surplus_num;
    public String xuid;  // 直播流ID
    public String info;
}
