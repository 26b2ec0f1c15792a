/*
 * Holds one area entry as three public strings: code, name and state.
 */
package cn.melvirio.homecustomer.bean;

public class AreaBean {
	
	public String code;
	public String name;
	public String state;
}
