/*
 * Holds one entry of HomeInfoBean's redInfo list; prices, counts and times are all strings, so any
 * arithmetic or comparison needs parsing first.
 */
package cn.melvirio.homecustomer.bean;

public class RedInfo{
	public String goods_id;
	public String good_num;
	public String lowest_price;
	public String price;
	public String max_time;
	public String old_price;
	public String shipment;
	public String num;
	public String unit;
	public String id;
	public String img_src;
	public String goods_name;
	public String goods_code;
	public String model;
	public String model2;
	public String model3;
	public String sub_title;
}
