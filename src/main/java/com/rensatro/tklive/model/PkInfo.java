/*
 * Holds one PK session's ids, play URL, opponent name and thumbnail, end time and durations.
 * MsgContent carries the same fields under the same names.
 */
package com.rensatro.tklive.model;

public class PkInfo {
    public String log_id;
    public String video_id;
    public String pk_play_url;
    public String pk_name;
    public String pk_thumb_pic;
    public long pk_end_at;
    public int punish_duration;
    public int ready_punish_duration;
    public String inviter_name;
}
