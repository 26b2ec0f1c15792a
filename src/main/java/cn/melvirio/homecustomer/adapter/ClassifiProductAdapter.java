/*
 * Lists Product rows with picture, name, subtitle, spec and price, and gives each row two actions.
 * The cart icon checks the shared BaseApplication.userID and, when it is not "0", calls
 * add2ShoppingCart. That method fills NetContact.ADD_2_SHOPPING, fetches it with HttpUtils inside
 * a Runnable given to ThreadUtils.runInThread, reads the JSON code and reports by toast, asking
 * BaseApplication.mainActivity for the cart count on success. A tap elsewhere on the row opens a
 * ShoppingCartPop with the product's details.
 */
package cn.melvirio.homecustomer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.Product;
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

public class ClassifiProductAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products;

	/**
	 * One MyBitmapUtils is made in the constructor, and every row loads its picture through this
	 * same instance.
	 */
	private MyBitmapUtils bitmapUtils;
	/**
	 * Replaced with a new ShoppingCartPop on every row tap, and only the latest one is kept here.
	 */
	private ShoppingCartPop pop;

	public ClassifiProductAdapter( Context context, List<Product> products) {
		super( );
		this.context = context;
		this.products = products;
		bitmapUtils = new MyBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder.imageViewProductPic = (ImageView) convertView.findViewById(R.id.imageViewProductPic);
			holder.imageViewAddShopCart = (ImageView) convertView.findViewById(R.id.imageViewAddShopCart);
			holder.textViewProductName = (TextView) convertView.findViewById(R.id.textViewProductName);
			holder.textViewProductSubTitle = (TextView) convertView.findViewById(R.id.textViewProductSubTitle);
			holder.textViewProductSpec = (TextView) convertView.findViewById(R.id.textViewProductSpec);
			holder.textViewProductPrice = (TextView) convertView.findViewById(R.id.textViewProductPrice);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Product product = products.get(position);
		holder.textViewProductName.setText(product.getProductName());
		holder.textViewProductSubTitle.setText(product.getProductSubTitle());
		holder.textViewProductSpec.setText(product.getProductSpec());
		// The price is prefixed with the yuan sign and a colon; for example, a price of 12.5 shows
		// as ￥:12.5.
		holder.textViewProductPrice.setText("￥:" + product.getProductPrice());
		bitmapUtils.display(holder.imageViewProductPic, product.getProductPic());
		// Listeners are set again on each bind, so a recycled row always acts on the product now
		// at its position, not the one it showed before.
		holder.imageViewAddShopCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "0" is treated as no logged-in user: the tap then only shows a prompt to log in
				// first, and no request is made.
				if (BaseApplication.userID.equals("0")) {
					MyUtils.showToast(context, "请先进行登录");
				}else {
					add2ShoppingCart(product.getProductId());
				}
			}
		});
		// A final copy of holder so the anonymous listener can use it. The product name view
		// becomes the anchor passed to showGoodsDetail.
		final ViewHolder itemHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop = new ShoppingCartPop(context);
				pop.showGoodsDetail(itemHolder.textViewProductName, product.getProductId());
			}
		});
		return convertView;
	}
	
	/**
	 * 加入购物车
	 * @param goodsId
	 */
	public synchronized void add2ShoppingCart(final String goodsId) {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
			    // Fills the four placeholders of NetContact.ADD_2_SHOPPING in order: the MD5 code
			    // of the user id, the user id, the goods id and the literal "1".
			    String requestUrl = String.format(NetContact.ADD_2_SHOPPING,
			            MD5.GetMD5Code(BaseApplication.userID),
			            BaseApplication.userID, goodsId, "1");
			    String result = HttpUtils.get(context, requestUrl);
			    // A null result is reported to the user as a failed add with a hint to check the
			    // network.
			    if (result == null) {
			        MyUtils.showToast(context, "加入购物车失败，请检查网络");
			    } else {
			    	JSONObject obj;
					try {
						obj = new JSONObject(result);
						// Only code 200 counts as success, and any other code shows the server's
						// message field. A body that is not JSON, or that lacks the code or
						// message key, ends in the catch with the same network-failure toast.
						int code = obj.getInt("code");
						if(code == 200){
							MyUtils.showToast(context, "加入购物车成功");
							// On success the shared main activity is asked to fetch the shopping
							// cart count again.
							BaseApplication.mainActivity.getShoppingCartCount();
						}else{
							MyUtils.showToast(context, obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyUtils.showToast(context, "加入购物车失败，请检查网络");
					}
			    }
			}
		});
		
	}

	final class ViewHolder{
		TextView textViewProductName;
		TextView textViewProductSubTitle;
		TextView textViewProductSpec;
		TextView textViewProductPrice;
		ImageView imageViewProductPic;
		ImageView imageViewAddShopCart;
	}

}
