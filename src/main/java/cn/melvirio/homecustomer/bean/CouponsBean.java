/*
 * Serializable coupon record that keeps every field as a string. id, money and eff_time can be
 * read back; user_id, status and add_time can only be set.
 */
package cn.melvirio.homecustomer.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponsBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String user_id;
	private String money;
	private String status;
	private String eff_time;
	private String add_time;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setEff_time(String eff_time) {
		this.eff_time = eff_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}

	public String getEff_time() {
		return eff_time;
	}
}
