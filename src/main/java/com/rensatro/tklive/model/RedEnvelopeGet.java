package com.rensatro.tklive.model;

public class RedEnvelopeGet {

    /*无口令和红包类型是 1、2 的时候，是代金券领取
     * */

    public int type;  // 代金券类型：1、自己的  2、公共的
    public String username;
    public String amount;
    public String unit;
    public String start_time; // **服务端已转成星期x 时间 格式
    public String getted_at; // 转成星期x 时间 格式
    public String id; //领取的id  GM00001
    public String headimgurl; //领取的的头像
}
