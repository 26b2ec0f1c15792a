/*
 * Holds one shipping address as strings set one by one through setters, with getters for the id,
 * name, phone, the two address parts and the default flag. It is Serializable so a chosen address
 * can be passed between screens whole.
 */
package cn.melvirio.homecustomer.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ShipAddress implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable after fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String user_id;
	private String type;
	private String user_name;
	private String user_tel;
	private String post_code;
	private String address;
	private String address_info;
	private String bank_name;
	private String account;
	/**
	 * The default flag is stored as a string; nothing here checks its value, so compare it as
	 * text.
	 */
	private String is_default;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress_info(String address_info) {
		this.address_info = address_info;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public String getAddress() {
		return address;
	}

	public String getAddress_info() {
		return address_info;
	}

	public String getIs_default() {
		return is_default;
	}
}
