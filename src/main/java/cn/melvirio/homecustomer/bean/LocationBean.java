/*
 * Holds a display name and a separate requestName as public strings, with no behavior.
 */
package cn.melvirio.homecustomer.bean;

public class LocationBean {
	public String name;
	public String requestName;
}
