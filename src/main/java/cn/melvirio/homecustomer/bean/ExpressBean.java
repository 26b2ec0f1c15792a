/*
 * Holds one express record as public strings; the fee and the times are kept as text too, so
 * callers must parse any number or date themselves.
 */
package cn.melvirio.homecustomer.bean;

public class ExpressBean {
	public String express_id;
	public String express_code;
	public String express_fee;
	public String name;
	public String id;
	public String receipt_time;
	public String remark;
	public String accept_tel;
	public String website;
	public String proxy_time;
}
