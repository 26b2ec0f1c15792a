/*
 * Holds a small-category id and name, which are set together by the constructor and can be read or
 * replaced through the getters and setters or directly, since the fields are public.
 */
package cn.melvirio.homecustomer.bean;

public class ClassifiSmall {
	public String classifiSmallId;//小类id
	public String classifiSmallName;//小类名称
	/**
	 * There is no no-argument constructor, so both values must be supplied when an instance is
	 * created.
	 */
	public ClassifiSmall(String classifiSmallId, String classifiSmallName) {
		super();
		this.classifiSmallId = classifiSmallId;
		this.classifiSmallName = classifiSmallName;
	}
	public String getClassifiSmallId() {
		return classifiSmallId;
	}
	public void setClassifiSmallId(String classifiSmallId) {
		this.classifiSmallId = classifiSmallId;
	}
	public String getClassifiSmallName() {
		return classifiSmallName;
	}
	public void setClassifiSmallName(String classifiSmallName) {
		this.classifiSmallName = classifiSmallName;
	}
}
