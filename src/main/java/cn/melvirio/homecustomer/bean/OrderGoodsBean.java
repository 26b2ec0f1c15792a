/*
 * Holds one goods entry of an order as plain strings, filled through setters and read back through
 * the smaller set of getters provided. It implements Serializable so a whole instance can travel
 * in a Bundle or Intent extra. Every field is a String, so prices, quantities and flags must be
 * parsed by whoever reads them, and any field never set stays null.
 */
package cn.melvirio.homecustomer.bean;

import java.io.Serializable;

/**
 * 订单里的商品
 */
public class OrderGoodsBean implements Serializable {
	/**
	 * Fixed at 1L so instances serialized before a field change still deserialize; changing it
	 * makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String order_id;
	private String goods_id;
	private String user_id;
	private String model;
	private String model3;
	private String model2;
	private String goods_title;
	/**
	 * Price is kept as text; a null or non-numeric value must be handled before doing arithmetic
	 * with it.
	 */
	private String goods_price;
	private String goods_old_price;
	private String goods_img_src;
	private String num;
	private String is_lock;
	private String is_comment;
	private String is_good;
	private String contents;
	private String comment_time;

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setModel3(String model3) {
		this.model3 = model3;
	}

	public void setModel2(String model2) {
		this.model2 = model2;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setGoods_old_price(String goods_old_price) {
		this.goods_old_price = goods_old_price;
	}

	public void setGoods_img_src(String goods_img_src) {
		this.goods_img_src = goods_img_src;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}

	public void setIs_comment(String is_comment) {
		this.is_comment = is_comment;
	}

	public void setIs_good(String is_good) {
		this.is_good = is_good;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getId() {
		return id;
	}

	public String getModel() {
		return model;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public String getGoods_img_src() {
		return goods_img_src;
	}

	public String getNum() {
		return num;
	}

	public String getContents() {
		return contents;
	}
}
