/*
 * Base for pages held by a ViewPager host. The constructor inflates layoutId into rootView with no
 * parent; subclasses find their views in getRootView and load data in initDate. setBackAlpha dims
 * the host window.
 */
package cn.melvirio.homecustomer.activity.courieritem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.melvirio.homecustomer.utils.MyBitmapUtils;

/**
 * ViewPager里每一页的父类：构造时只加载布局，宿主调用getRootView()时子类找控件并加载数据
 */
public abstract class MyBasePager {
	public Context ctx;
	public View rootView;
	public MyBitmapUtils bitUtils;

	public MyBasePager(Context ctx, int layoutId) {
		this.ctx = ctx;
		bitUtils = new MyBitmapUtils(ctx);
		rootView = View.inflate(ctx, layoutId, null);
	}

	/** 找控件，返回rootView */
	public abstract View getRootView();

	/** 加载数据 */
	public abstract void initDate();

	/** 设置宿主Activity的背景透明度 */
	public void setBackAlpha(float f) {
		// ctx must be an Activity, because it is cast to reach its Window. lp.alpha runs from 0,
		// transparent, to 1, opaque.
		WindowManager.LayoutParams lp = ((Activity) ctx).getWindow().getAttributes();
		lp.alpha = f;
		((Activity) ctx).getWindow().setAttributes(lp);
	}
}
