/*
 * Groups the home page data into a list of RedInfo entries and a list of AdInfo entries.
 */
package cn.melvirio.homecustomer.bean;

import java.util.List;

public class HomeInfoBean{
	
	public List<RedInfo> redInfo;
	public List<AdInfo> adInfos;
	
	/**
	 * AdInfo is an inner class, not a static one, so creating an instance needs an enclosing
	 * HomeInfoBean.
	 */
	public class AdInfo {
		public String img_src;
		public String link_url;
		public String id;
		public String title;
	}
}
