/*
 * Cart entry that keeps its goods fields as strings, plus a selected flag. Every field has a
 * setter; goodsDetails can be written but has no getter.
 */
package cn.melvirio.homecustomer.bean;

/**
 * 购物车里的商品
 */
public class GoodsInfobean {
	private String goodsID;
	private String name;
	private String goodsDetails;
	private String imageURL;
	private String model;
	private String price;
	private String oldPrice;
	private String num;
	private String shipment;
	/**
	 * Defaults to false, so a new entry starts unselected until setSelecked(true).
	 */
	private boolean selecked;

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGoodsDetails(String goodsDetails) {
		this.goodsDetails = goodsDetails;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setShipment(String shipment) {
		this.shipment = shipment;
	}

	public void setSelecked(boolean selecked) {
		this.selecked = selecked;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public String getName() {
		return name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getModel() {
		return model;
	}

	public String getPrice() {
		return price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getNum() {
		return num;
	}

	public String getShipment() {
		return shipment;
	}

	public boolean isSelecked() {
		return selecked;
	}
}
