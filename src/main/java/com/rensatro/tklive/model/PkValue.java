/*
 * Holds one side's PK score: its live_id, its popularity and its top users. top_users starts empty
 * rather than null.
 */
package com.rensatro.tklive.model;

import java.util.ArrayList;
import java.util.List;

public class PkValue {
    public String live_id;
    public int popularity;
    public List<TopUser> top_users = new ArrayList<>();

    public static class TopUser {
        public String id;
        public String thumb_pic;
    }

}
