/*
 * Concrete gift entity extending GiftBaseBean. It stores the sender, the gift and its display
 * duration, plus reward data and a per-send count. Overridden methods fill the GiftBaseBean
 * contract for user id, gift id, stay duration and per-send size. The other accessors are plain
 * getters and setters.
 */
package com.rensatro.tklive.model;

/**
 * 模块：礼物
 * 功能说明：礼物实体
 */

public class GiftBean extends GiftBaseBean {
    /**
     * 用户id
     */
    private String userId;

    /**
     * 用户昵称
     */
    private String userName;

    /**
     * 头像地址
     */
    private String userAvatar;

    /**
     * 礼物id
     */
    private String giftId;

    /**
     * 礼物装扮名字
     */
    private String giftName;

    /**
     * 礼物装扮图
     */
    private String giftImgUrl;

    /**
     * 礼物停留时间
     */
    private long giftStayDuration;

    /**
     * 是否是打赏
     */
    private boolean isReward;

    /**
     * 打赏金额
     */
    private String rewardAmount;

    /**
     * 每次送出的礼物数量
     */
    private int giftSendSize = 1;

    /**
     * Leaves every field at its default except giftSendSize, which stays 1.
     */
    public GiftBean() {
    }

    /**
     * Sets sender, gift and duration only. isReward stays false, rewardAmount null and
     * giftSendSize 1, so reward data must be set afterwards through its setters.
     */
    public GiftBean(String userId, String userName, String userAvatar, String giftId, String giftName, String giftImgUrl, long giftStayDuration) {
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftImgUrl = giftImgUrl;
        this.giftStayDuration = giftStayDuration;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    @Override
    public String getGiftId() {
        return giftId;
    }

    @Override
    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImgUrl() {
        return giftImgUrl;
    }

    public void setGiftImgUrl(String giftImgUrl) {
        this.giftImgUrl = giftImgUrl;
    }

    @Override
    public long getGiftStayDuration() {
        return giftStayDuration;
    }

    /**
     * Takes an int, as the overridden signature requires, and widens it into the long field; a
     * duration of 3000 is stored as 3000L.
     */
    @Override
    public void setGiftStayDuration(int giftStayDuration) {
        this.giftStayDuration = giftStayDuration;
    }

    public boolean isReward() {
        return isReward;
    }

    /**
     * Sets the flag that isReward returns.
     */
    public void setIsReward(boolean isReward) {
        this.isReward = isReward;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    /**
     * 每次接收到的礼物数量
     *
     * @return 获取每次接收到的礼物个数
     */
    @Override
    public int getPerSendGiftSize() {
        // Returns 1 unless setPerSendGiftSize changed it, so a gift built without a count counts
        // as one per send.
        return giftSendSize;
    }

    /**
     * 连续送礼物个数
     *
     * @param giftSendSize 一次送出的礼物个数
     */
    @Override
    public void setPerSendGiftSize(int giftSendSize) {
        this.giftSendSize = giftSendSize;
    }
}
