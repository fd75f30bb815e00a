/*
 * Holds a response with a fan count, level info, a task list, a rules URL and live time. Each Task
 * has a name, a target, a star count as a String and an earned count as an int, plus tips, a
 * finished flag and an icon.
 */
package com.rensatro.tklive.model;

import java.util.List;

public class TaskInfo extends BaseResult {

    public int fans_num;
    public LevInfo lev;
    public List<Task> task;
    public String rules_url;
    public int live_time;

    public static class Task {
        public String name;
        public String target;
        public String star;
        public int got_star;
        public String tips;
        public boolean finished;
        public String icon;
    }
}
