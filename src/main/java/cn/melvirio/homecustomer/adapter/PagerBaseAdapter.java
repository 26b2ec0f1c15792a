/*
 * Feeds a ViewPager with one ImageView per HomeInfoBean.AdInfo, loads img_src through
 * MyBitmapUtils, and opens AdActivity with the ad's link_url when tapped. Each page view is itself
 * the key that instantiateItem returns, so isViewFromObject compares by identity and destroyItem
 * removes the object as a View. setData swaps the list, and the caller must notify the pager
 * before it updates.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvirio.homecustomer.activity.AdActivity;
import cn.melvirio.homecustomer.bean.HomeInfoBean;
import cn.melvirio.homecustomer.utils.MyBitmapUtils;

import java.util.List;

/**
 * 首页轮播广告的adapter：每页一张广告图，点击打开广告页
 */
public class PagerBaseAdapter extends PagerAdapter {

	private Context ctx;
	/** 图片加载出来之前显示的图片，0表示不显示 */
	private int defaultImage;
	private List<HomeInfoBean.AdInfo> adInfos;
	private MyBitmapUtils bitmapUtils;

	public PagerBaseAdapter(Context ctx, int defaultImage,
			List<HomeInfoBean.AdInfo> adInfos) {
		this.ctx = ctx;
		this.defaultImage = defaultImage;
		this.adInfos = adInfos;
		bitmapUtils = new MyBitmapUtils(ctx);
	}

	public void setData(List<HomeInfoBean.AdInfo> adInfos) {
		this.adInfos = adInfos;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return adInfos == null ? 0 : adInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final HomeInfoBean.AdInfo adInfo = adInfos.get(position);
		ImageView imageView = new ImageView(ctx);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The placeholder is set before display, so it stays visible until the loaded image
		// replaces it.
		if (defaultImage != 0) {
			imageView.setImageResource(defaultImage);
		}
		bitmapUtils.display(imageView, adInfo.img_src);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开广告详情
				Intent intent = new Intent(ctx, AdActivity.class);
				// adInfo is captured as a final for each page, so each image opens its own link.
				intent.putExtra("link_url", adInfo.link_url);
				ctx.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
