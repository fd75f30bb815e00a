/*
 * Declares gift-sending items that compare with each other and can be cloned, exposing per-send
 * size, refresh time, stay duration and two ids.
 */
package com.rensatro.tklive.view;

public interface GiftSendItem extends Comparable<GiftSendItem> ,Cloneable{

    int getPerSendGiftSize();

    void setPerSendGiftSize(int perSendGiftSize);

    void setCurrentIndex(int index);

    long getLatestRefreshTime();

    void setLatestRefreshTime(long latestRefreshTime);

    long getGiftStayDuration();

    String getGiftId();

    String getUserId();
}
