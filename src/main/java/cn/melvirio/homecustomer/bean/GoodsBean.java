/*
 * Goods record made only of strings. id, goods_name, sub_title, price, contents, unit, model, num,
 * good_num and is_love are public, so they can be read or written directly. The other fields are
 * private and written through setters, and only img_src, times and info_id have getters. No value
 * is parsed, so prices and counts stay as text.
 */
package cn.melvirio.homecustomer.bean;

/**
 * 商品信息（商品详情、浏览记录、收藏）
 */
public class GoodsBean {
	public String id;
	public String goods_name;
	public String sub_title;
	public String price;
	public String contents;
	public String unit;
	public String model;
	public String num;
	public String good_num;
	public String is_love;
	private String info_id;
	private String cpy_id;
	private String category_id;
	private String goods_code;
	private String old_price;
	private String img_src;
	private String sales_num;
	private String is_sell;
	private String times;

	public void setId(String id) {
		this.id = id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public void setCpy_id(String cpy_id) {
		this.cpy_id = cpy_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setGoods_code(String goods_code) {
		this.goods_code = goods_code;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
	}

	/**
	 * Writes the same public field as a direct assignment, so setPrice("9.90") and price = "9.90"
	 * have the same effect.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}

	public void setImg_src(String img_src) {
		this.img_src = img_src;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}

	public void setIs_sell(String is_sell) {
		this.is_sell = is_sell;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getId() {
		return id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getSub_title() {
		return sub_title;
	}

	public String getModel() {
		return model;
	}

	public String getPrice() {
		return price;
	}

	public String getTimes() {
		return times;
	}

	public String getImg_src() {
		return img_src;
	}

	public String getInfo_id() {
		return info_id;
	}
}
