/*
 * Pairs one goods record with its list of image strings; both fields start as null.
 */
package cn.melvirio.homecustomer.bean;

import java.util.List;

public class GoodDetailBean {
	public GoodsBean goodsInfo;
	public List<String> imgs;
}
