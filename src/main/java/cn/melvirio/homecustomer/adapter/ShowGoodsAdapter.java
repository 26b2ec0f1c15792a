/*
 * Binds RedInfo goods to rows inflated from the layout id given to the constructor, through the
 * MyBaseAdapter hooks getItemView, createViewHolder, initItemView and initItemData. initItemView
 * looks up the row's views, and initItemData fills them for a position, loads the picture through
 * MyBitmapUtils and sets up two taps. The add label calls add2ShoppingCart when
 * BaseApplication.userID is not "0", and the whole row opens goods details in the single
 * ShoppingCartPop made at construction.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.RedInfo;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyBitmapUtils;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ShoppingCartPop;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowGoodsAdapter extends MyBaseAdapter<RedInfo> {

	private Context ctx;
	private int layoutID;
	private MyBitmapUtils bitmapUtils;
	private ShoppingCartPop pop;

	public ShowGoodsAdapter(Context ctx, List<RedInfo> datas, int layoutID) {
		super(datas);
		this.ctx = ctx;
		this.layoutID = layoutID;
		// Unlike in ClassifiProductAdapter, the bitmap helper gets the data list as well as the
		// context.
		bitmapUtils = new MyBitmapUtils(ctx, datas);
		// One popup is made here and reused for every row tap.
		pop = new ShoppingCartPop(ctx);
	}

	@Override
	public void initItemView(ViewHolder vh, View convertView) {
		vh.dateTitle = (TextView) convertView
				.findViewById(R.id.tv_goods_name);
		vh.description = (TextView) convertView
				.findViewById(R.id.tv_goods_desc);
		// The field named delete holds the format-info view and shows the goods' model string.
		vh.delete = (TextView) convertView
				.findViewById(R.id.tv_goods_formatinfo);
		vh.recomedPrice = (TextView) convertView.findViewById(R.id.tv_currentprice);
		vh.oldPrice = (TextView) convertView.findViewById(R.id.tv_oldprice);
		vh.add = (TextView) convertView.findViewById(R.id.tv_add2shoppingcart);
		vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);
		// line keeps the whole row so initItemData can set the click for the entire row.
		vh.line = convertView;
	}

	@Override
	public void initItemData(final ViewHolder vh, final int position) {
		final RedInfo redInfo = getData().get(position);
		vh.dateTitle.setText(redInfo.goods_name);
		vh.description.setText(redInfo.sub_title);
		vh.delete.setText(redInfo.model);
		vh.recomedPrice.setText(redInfo.price);
		vh.oldPrice.setText(redInfo.old_price);
		vh.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon's tag is set to the position on every bind, since a reused row would otherwise
		// keep the position of the row it last showed.
		vh.icon.setTag(position);
		
		bitmapUtils.display(vh.icon, redInfo.img_src, position);
		vh.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BaseApplication.userID.equals("0")) {
					MyUtils.showToast(ctx, "请先进行登录");
				}else {
					add2ShoppingCart(redInfo.id);
				}
			}
		});
		
		vh.line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon is the anchor view given to showGoodsDetail, together with the goods
				// id.
				pop.showGoodsDetail(vh.icon, redInfo.id);
			}
		});
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, layoutID, null);
	}

	@Override
	public  ViewHolder createViewHolder() {
		return new ViewHolder();
	}
	
	/**
	 * 加入购物车
	 * 
	 * @param goodsId
	 */
	public synchronized void add2ShoppingCart(final String goodsId) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// Same request as in ClassifiProductAdapter: the four placeholders take the MD5
				// code of the user id, the user id, the goods id and the literal "1".
				String requestUrl = String.format(NetContact.ADD_2_SHOPPING,
						MD5.GetMD5Code(BaseApplication.userID),
						BaseApplication.userID, goodsId, "1");
				String result = HttpUtils.get(ctx, requestUrl);

				if (result == null) {
					MyUtils.showToast(ctx, "加入购物车失败，请检查网络");
				} else {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// Only code 200 counts as success and asks the main activity to refresh
						// its cart count. Other codes show the message field, and JSON that cannot
						// be parsed or lacks a key falls through to the network-failure toast.
						int code = obj.getInt("code");
						if (code == 200) {
							MyUtils.showToast(ctx, "加入购物车成功");
							BaseApplication.mainActivity.getShoppingCartCount();
						} else {
							MyUtils.showToast(ctx, obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyUtils.showToast(ctx, "加入购物车失败，请检查网络");
					}
				}
			}
		});

	}

}
