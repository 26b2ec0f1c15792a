/*
 * Public string fields for order number, phone number and collection time.
 */
package cn.melvirio.homecustomer.bean;

/**
 * 代收快递的快递信息
 */
public class ExCollectionBean {
	public String orderNum;
	public String phoneNum;
	public String excollectTime;
}
