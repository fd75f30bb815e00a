/*
 * Product category tab used by the tab layout. type selects the product list, name is the tab
 * title, children holds second-level SubTabs, and ac_types holds promotion Activity entries. No
 * tab icons are supplied; both icon getters return 0.
 */
package com.rensatro.tklive.model;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.List;

/**
 * 模块：商品分类标签
 */
public class CommodityTab implements CustomTabEntity {
    /**
     * 类型，商品列表依赖于此
     */
    public int type;
    /**
     * 名字
     */
    public String name;
    /**
     * 二级标签
     */
    public List<SubTab> children;

    /**
     * 优惠活动标签，详见{@link Activity}
     */
    public List<Activity> ac_types;

    /**
     * The no-argument constructor lets Gson create instances before filling fields from JSON.
     */
    public CommodityTab() {
    }

    public CommodityTab(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Second-level tab with the same type and name pair as its parent, but not itself a
     * CustomTabEntity.
     */
    public static class SubTab {
        /**
         * 类型，商品列表依赖于此
         */
        public int type;
        /**
         * 名字
         */
        public String name;

        public SubTab() {
        }

        public SubTab(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * 仅适合优惠活动用
     */
    public static class Activity{
        /**
         * Sentinel for the "all promotions" choice, compared against value. It sits below the
         * positive codes 1 to 6.
         */
        public static final int All = -1;

        /**
         * 限时抢购
         */
        public static final int XSQG = 1;
        /**
         * 需分享券
         */
        public static final int XFSQ = 2;
        /**
         * 拼团
         */
        public static final int PT = 3;
        public static final int ZB = 4;
        /**
         * 平权团
         */
        public static final int PQT = 5;
        /**
         * 满送团
         */
        public static final int MST = 6;
        /**
         * 值
         */
        public int value;
        /**
         * 标签
         */
        public String label;
    }

    @Override
    public String getTabTitle() {
        // The title is the raw name and may be null if the JSON omitted it.
        return name;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
