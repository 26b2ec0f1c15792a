/*
 * Plain holder for one community record: its area code, id and village name.
 */
package cn.melvirio.homecustomer.bean;

public class Community{
	public String area_code;
	public String id;
	public String village_name;
}
