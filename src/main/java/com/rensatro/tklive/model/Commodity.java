/*
 * Serializable product record read from JSON by Gson and used across product lists, search results
 * and selection state. Flat fields hold id, name, price and sales data. The nested WelfareTypes
 * holds one Welfare per marketing attribute, and each Welfare pairs a show flag with an Info
 * block. The Type_ constants give product category codes.
 */
package com.rensatro.tklive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 模块：商品
 */
public class Commodity implements Serializable {

	private static final long serialVersionUID = 2841676345249960924L;

	/**
	 * 自营
	 */
	public static final int Type_ZiYing = 1;
	/**
	 * 帮人享生态
	 */
	public static final int Type_ShengTai = 2;
	/**
	 * 兑换
	 */
	public static final int Type_DuiHuan = 3;
	/**
	 * 渠道代理
	 */
	public static final int Type_ChannelAgent = 4;
	/**
	 * 课程
	 */
	public static final int Type_Course = 6;
	/**
	 * 课程分类列表
	 */
	public static final int Type_Class = 7;
	/**
	 * 栏目/专辑
	 */
	public static final int Type_Column = 8;
	/**
	 * 附近商家
	 */
	public static final int Type_NearbyShop = 9;

	/**
	 * 选中状态
	 */
	public boolean isSelected;

	/** 商品id*/
	public String id;
	/** 商品名称*/
	public String name;
	/** 商品价格*/
	public String price;
	/** 商品产生的收益*/
	public String income;
	/** 商品的收益信息*/
	public String profit;
	/** 商品帮帮共享*/
	public String help_gain;
	/** 商品图片*/
	public String pic;
	/** 商品链接*/
	public String url;
	/** 是否显示*/
	public boolean is_show;
	/**
	 * "折扣金额"
	 */
	public String discount_amount;
	/**
	 * 商品营销子属性
	 */
	@SerializedName("welfare")
	public WelfareTypes welfares;
	/**
	 * 【帮人享生态】实际售价-实付
	 */
	public String actual_amount;
	/**
	 * Sales count is an int, while most money amounts in this class are strings.
	 */
	public int sale_nums; // 销量
	public String coupon_price; // 优惠价

	public int self_type;
	
	public String ms; // 描述
	
	public int order_num; // 参与人数
	/**
	 * This bound and max_allowance are floats, unlike the string-typed prices, so arithmetic on
	 * the range needs no parsing.
	 */
	public float min_allowance; // 砍金额范围-左
	public float max_allowance; // 砍金额范围-右
	public int pay_type;
	
	/**是否引流*/
	public boolean is_drainage;
	
	/** 商品类型*/
	public int product_type;
	
	public boolean is_join_seckil;
	public boolean is_join_spell;
	
	/**
	 * Filled from the "welfare" JSON object. Each field is one marketing attribute and stays null
	 * when its key is absent, so callers must null-check before reading show or info.
	 */
	public static class WelfareTypes implements Serializable {
		private static final long serialVersionUID = 7211436558537305852L;
		/**
		 * 优惠券属性
		 */
		public Welfare voucher;
		/**
		 * 直降属性
		 */
		public Welfare lm_discount;
		/**
		 * 帮人享属性
		 */
		public Welfare help;
		/**
		 * 合买属性
		 */
		public Welfare lm_coupon;
		/**
		 * 拼团属性
		 */
		public Welfare spell;
		/**
		 * 会员价属性
		 */
		public Welfare md;
		/**
		 * 闪购属性
		 */
		public Welfare sale;
		/**
		 * 秒杀属性
		 */
		public Welfare seckill_group;
		/**
		 * 砍价属性
		 */
		public Welfare collage;
	}

	/**
	 * One shape shared by every attribute in WelfareTypes. The show flag says whether to display
	 * it, and info carries its details.
	 */
	public static class Welfare implements Serializable {

		private static final long serialVersionUID = 4381854368601865752L;
		public boolean show;
		public Info info;

		/**
		 * Union of detail fields across all attribute kinds; a given attribute fills only the
		 * fields it uses and leaves the rest null or 0.
		 */
		public static class Info implements Serializable {
			private static final long serialVersionUID = 2244496972202413844L;

			/** 直降*/
			public String discount_amount;
			public String flash_sale_price;//闪购价
			public long start_time;

			public long end_time;
			public String name;

			/** 砍价金额*/
			public String exchange_amount;
			/** 砍价单位*/
			public String exchange_unit;
			/** 帮助/秒杀/拼团 专用：子标题，如：秒杀价*/
			public String sub_name;
			/** 帮助/秒杀/拼团 专用：人数*/
			public String total;
			/** 帮助专用：参与率*/
			public String purchased_rate;
			/** 转增帮助任务属性*/
			public String subsidy_amount;
			/**
			 * Unit paired with subsidy_amount, the same way exchange_unit pairs with
			 * exchange_amount.
			 */
			public String subsidy_unit;
		}
	}
}
