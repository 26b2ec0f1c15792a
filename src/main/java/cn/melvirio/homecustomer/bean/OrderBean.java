/*
 * Serializable order record that keeps every scalar as a string and the order's line items as a
 * List of OrderGoodsBean. Setters and getters don't match up: order_amount, order_integ,
 * goods_num, mobile, area, message and several payment and express fields can only be set.
 */
package cn.melvirio.homecustomer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderBean implements Serializable {
	/**
	 * Serializing an OrderBean also serializes goodsInfs, so the list and OrderGoodsBean must be
	 * Serializable too, or writing fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String order_no;
	/**
	 * order_amount, pay_amount, coupon_amount and express_fee are kept as text, e.g. "12.50"; any
	 * arithmetic needs the caller to parse them first.
	 */
	private String order_amount;
	private String order_integ;
	private String goods_num;
	private String telphone;
	private String mobile;
	private String area;
	private String address;
	private String message;
	private String remark;
	/**
	 * A string code with no enum; this class does not check its value.
	 */
	private String status;
	private String add_time;
	private String accept_name;
	private String trade_no;
	private String payment_id;
	private String payment_fee;
	private String payment_time;
	private String confirm_time;
	private String express_status;
	private String express_time;
	private String express_name;
	private String express_id;
	private String express_code;
	private String express_fee;
	private String complete_time;
	private String coupon_amount;
	private String pay_amount;
	/**
	 * Has a getter, but nothing in this class assigns it.
	 */
	private String user_warn;
	/**
	 * Held by reference: setGoodsInfs stores the caller's list and getGoodsInfs returns that same
	 * list, so a change made through either side shows on the other. It is null until set.
	 */
	private List<OrderGoodsBean> goodsInfs;

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public void setOrder_integ(String order_integ) {
		this.order_integ = order_integ;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setAccept_name(String accept_name) {
		this.accept_name = accept_name;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
	}

	public void setPayment_fee(String payment_fee) {
		this.payment_fee = payment_fee;
	}

	public void setPayment_time(String payment_time) {
		this.payment_time = payment_time;
	}

	public void setConfirm_time(String confirm_time) {
		this.confirm_time = confirm_time;
	}

	public void setExpress_status(String express_status) {
		this.express_status = express_status;
	}

	public void setExpress_time(String express_time) {
		this.express_time = express_time;
	}

	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}

	public void setExpress_id(String express_id) {
		this.express_id = express_id;
	}

	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}

	public void setExpress_fee(String express_fee) {
		this.express_fee = express_fee;
	}

	public void setComplete_time(String complete_time) {
		this.complete_time = complete_time;
	}

	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}

	public void setGoodsInfs(List<OrderGoodsBean> goodsInfs) {
		this.goodsInfs = goodsInfs;
	}

	public String getId() {
		return id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getStatus() {
		return status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getPayment_time() {
		return payment_time;
	}

	public String getUser_warn() {
		return user_warn;
	}

	public String getAccept_name() {
		return accept_name;
	}

	public String getConfirm_time() {
		return confirm_time;
	}

	public String getRemark() {
		return remark;
	}

	public String getComplete_time() {
		return complete_time;
	}

	public List<OrderGoodsBean> getGoodsInfs() {
		return goodsInfs;
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public String getExpress_fee() {
		return express_fee;
	}

	public String getCoupon_amount() {
		return coupon_amount;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getAddress() {
		return address;
	}
}
