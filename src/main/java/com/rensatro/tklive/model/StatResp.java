/*
 * Adds a status and a queue number to BaseResp. status starts at 1 until it is set.
 */
package com.rensatro.tklive.model;

public class StatResp extends BaseResp {

    private int status = 1;

    private int queueNum;

    public StatResp() {
    }

    public final int getQueueNum() {
        return queueNum;
    }

    public final void setQueueNum(int queueNum) {
        this.queueNum = queueNum;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
