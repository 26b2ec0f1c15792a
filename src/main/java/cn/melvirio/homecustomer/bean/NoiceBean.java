/*
 * Serializable notice record with thirteen string fields, each with a setter. Only title and
 * contents have getters, so the other values can be written but not read back through this class.
 * Values such as is_read or post_time are stored as given, without parsing.
 */
package cn.melvirio.homecustomer.bean;

import java.io.Serializable;

/**
 * 会员通知
 */
public class NoiceBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields don't
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String styles;
	private String post_user_id;
	private String accept_user_id;
	private String is_read;
	private String title;
	private String img_url;
	private String contents;
	private String post_time;
	private String read_time;
	private String nick_name;
	private String avatar_src;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStyles(String styles) {
		this.styles = styles;
	}

	public void setPost_user_id(String post_user_id) {
		this.post_user_id = post_user_id;
	}

	public void setAccept_user_id(String accept_user_id) {
		this.accept_user_id = accept_user_id;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public void setRead_time(String read_time) {
		this.read_time = read_time;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setAvatar_src(String avatar_src) {
		this.avatar_src = avatar_src;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}
}
