/*
 * Abstract base for gift entries that are sent and shown, holding the per-send gift count, the
 * combo index and the time the entry was last refreshed. Subclasses supply the user id, gift id,
 * stay duration and per-send size. Entries order by last refresh time, oldest first.
 */
package com.rensatro.tklive.model;

import androidx.annotation.NonNull;

import com.rensatro.tklive.view.GiftSendItem;

public abstract class GiftBaseBean implements GiftSendItem {

    /**
     * 每一次赠送礼物的数量
     */
    private int giftCount;

    /**
     * 当前的次数(连击时需要,非连击赋值为1)
     */
    private int currentIndex;

    /**
     * Last refresh time. It stays 0 until set, so an entry never refreshed sorts before any entry
     * with a positive time.
     */
    private long latestRefreshTime;

    @Override
    abstract public String getUserId();

    abstract public void setUserId(String userId);

    @Override
    abstract public String getGiftId();

    abstract public void setGiftId(String s);

    @Override
    abstract public long getGiftStayDuration();

    abstract public void setGiftStayDuration(int i);

    @Override
    abstract public int getPerSendGiftSize();

    @Override
    abstract public void setPerSendGiftSize(int i);

    @Override
    public void setLatestRefreshTime(long latestRefreshTime) {
        this.latestRefreshTime = latestRefreshTime;
    }

    @Override
    public long getLatestRefreshTime() {
        return this.latestRefreshTime;
    }


    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    @Override
    public int compareTo(@NonNull GiftSendItem o) {
        // Long.compare gives ascending order by refresh time. An entry refreshed at 100 sorts
        // before one refreshed at 250, and unlike subtracting the two values, the result cannot
        // overflow.
        return Long.compare(this.getLatestRefreshTime(), o.getLatestRefreshTime());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to Object.clone, which throws CloneNotSupportedException unless the runtime
        // class implements Cloneable.
        return super.clone();
    }
}
