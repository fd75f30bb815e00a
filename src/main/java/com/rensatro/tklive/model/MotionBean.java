/*
 * Plain holder for a motion entry's id, names, icon and resources.
 */
package com.rensatro.tklive.model;

public class MotionBean {
    public String id;
    public String name;
    public String en_name;
    public String icon;
    public String resources;
}
