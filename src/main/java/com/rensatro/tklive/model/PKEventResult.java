/*
 * Holds the result of a PK event, adding PK flags and the invitation's PkInfo, which Gson reads
 * from the JSON key pk_video.
 */
package com.rensatro.tklive.model;

import com.google.gson.annotations.SerializedName;

public class PKEventResult extends BaseResult {

    public int never_receive; //是不是主播个人直播下播

    public boolean is_pking;
    public boolean result;
    @SerializedName("pk_video")
    public PkInfo pkInfo;  //监听主播收到邀请
}
