/*
 * Holds one notice record as public strings, including sender and receiver ids, post time, avatar
 * source and a read flag that is kept as text.
 */
package cn.melvirio.homecustomer.bean;

public class NotifyBean {
	public String id;
	public String title;
	public String contents;
	public String post_user_id;
	public String post_time;
	public String styles;
	public String type;
	public String accept_user_id;
	public String avatar_src;
	public String nick_name;
	public String is_read;
}
