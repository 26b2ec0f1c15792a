/*
 * Shows the details of one order, taken from an OrderBean passed in the launching Intent under
 * "detail". All the work happens in initView; there is no network call, and initData does nothing.
 * The order's status string picks a label and decides whether the time row is shown. The goods
 * list is bound through ItemAdapter into a MyListViewHigh. The goods subtotal is summed locally,
 * while the paid amount is taken as given from the bean.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.bean.OrderBean;
import cn.melvirio.homecustomer.bean.OrderGoodsBean;
import cn.melvirio.homecustomer.widgt.MyListViewHigh;

import java.util.List;

/*
 * 
 * 订单详情
 * */
public class OrderDetailActivity extends BaseActivity{

	private TextView text_orderno,text_statue,send_time,text_beiz,good_piace,
	paysend_text,count_number,real_money,text_tel,text_address;
	private ImageView order_back;
	
	private LinearLayout linear_text;
	private OrderBean bean;
	
	private MyListViewHigh list_orderdetail;
	
	@Override
	public void onClick(View v) {
		
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_order_detail);
		
		order_back=(ImageView) findViewById(R.id.order_back);
		text_orderno=(TextView) findViewById(R.id.text_orderno);
		text_statue=(TextView) findViewById(R.id.text_statue);
		send_time=(TextView) findViewById(R.id.send_time);
		linear_text=(LinearLayout) findViewById(R.id.linear_text);
		text_beiz=(TextView) findViewById(R.id.text_beiz);
		list_orderdetail=(MyListViewHigh) findViewById(R.id.list_orderdetail);
		good_piace=(TextView) findViewById(R.id.good_piace);
		paysend_text=(TextView) findViewById(R.id.paysend_text);
		count_number=(TextView) findViewById(R.id.count_number);
		real_money=(TextView) findViewById(R.id.real_money);
		text_tel=(TextView) findViewById(R.id.text_tel);
		text_address=(TextView) findViewById(R.id.text_address);
		
		setBack(order_back);
		
		// Read once and used by every step below; the Intent must carry this extra.
		bean=(OrderBean) getIntent().getSerializableExtra("detail");
		
		text_orderno.setText(bean.getOrder_no());
		
		String strstatus=bean.getStatus();
		// These are independent checks, and a status matches at most one; any other value leaves
		// text_statue and linear_text as the layout sets them.
		if("1".equals(strstatus)){
			linear_text.setVisibility(View.GONE);
			text_statue.setText(getResources().getString(R.string.no_pay));
		}
		if("2".equals(strstatus)){
			linear_text.setVisibility(View.GONE);
			text_statue.setText(getResources().getString(R.string.no_send));
		}
		if("6".equals(strstatus)){
			linear_text.setVisibility(View.GONE);
			text_statue.setText(getResources().getString(R.string.refult_str));
		}
		// Only statuses "3", "4" and "7" show linear_text with the confirm time; the others hide
		// it.
		if("3".equals(strstatus)){
			linear_text.setVisibility(View.VISIBLE);
			send_time.setText(bean.getConfirm_time());
			text_statue.setText(getResources().getString(R.string.no_goods));
		}
		if("4".equals(strstatus)){
			linear_text.setVisibility(View.VISIBLE);
			send_time.setText(bean.getConfirm_time());
			text_statue.setText(getResources().getString(R.string.no_evaluation));
		}
		if("7".equals(strstatus)){
			linear_text.setVisibility(View.VISIBLE);
			send_time.setText(bean.getConfirm_time());
			text_statue.setText(getResources().getString(R.string.yi_ping));
		}
		if("5".equals(strstatus)){
			linear_text.setVisibility(View.GONE);
			text_statue.setText(getResources().getString(R.string.yi_cancel));
		}
		
		String remark=bean.getRemark();
		// Only an exactly empty remark is replaced with the R.string.no text.
		if("".equals(remark)){
			remark=getResources().getString(R.string.no);
		}
		text_beiz.setText(remark);
		
		List<OrderGoodsBean> goods=bean.getGoodsInfs();
		
		list_orderdetail.setAdapter(new ItemAdapter(this,goods));
		
		// Subtotal is the sum of price times quantity; for example "12.50"×"2" plus "3.00"×"1"
		// gives 28.0, and an empty goods list gives 0. Non-numeric strings make parseFloat or
		// parseInt throw, which is not caught here.
		float allpaice=0;
		for(OrderGoodsBean orderg:goods)
		{
			allpaice+=Float.parseFloat(orderg.getGoods_price())*Integer.parseInt(orderg.getNum());
		}
		
		good_piace.setText(String.format(getResources().getString(R.string.shopping_cart_old_price),
				allpaice));
		
		String fee=bean.getExpress_fee();
		// An empty fee string is shown as "0.00" instead.
		if("".equals(fee)){
			fee="0.00";
		}
		
		paysend_text.setText(String.format(getResources().getString(R.string.shopping_cart_old_price),
				fee));
		
		// The coupon amount gets the same empty-to-"0.00" substitution.
		String amount=bean.getCoupon_amount();
		if("".equals(amount))
		{
			amount="0.00";
		}
		count_number.setText(String.format(getResources().getString(R.string.shopping_cart_old_price),
				amount));
		
		text_tel.setText(bean.getTelphone());
		text_address.setText(bean.getAddress());
		// The amount paid is shown as stored, not computed from subtotal, fee and coupon.
		real_money.setText(String.format(getResources().getString(R.string.real_pay),
				bean.getPay_amount()));
		
	}

	@Override
	public void initData() {
		
		
	}
	
	public class ItemAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater infoInflater;
		private List<OrderGoodsBean> goods;
		
		private ItemAdapter(Context context,List<OrderGoodsBean> goods)
		{
			this.context=context;
			this.goods=goods;
			infoInflater=LayoutInflater.from(context);
		}
		
		
		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int arg0) {
			return goods.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a row only when none is recycled, caching its TextViews in the tag for
			// reuse.
			Viewholders viewholders=null;
			if(arg1==null)
			{
				arg1=infoInflater.inflate(R.layout.row_orderdetail_item, null);
				viewholders=new Viewholders();
				
				viewholders.text_number=(TextView) arg1.findViewById(R.id.text_number);
				viewholders.text_title=(TextView) arg1.findViewById(R.id.text_title);
				
				arg1.setTag(viewholders);
			}else{
				viewholders=(Viewholders) arg1.getTag();
			}
			
			OrderGoodsBean beans=goods.get(arg0);
			
			// Price and quantity are passed as their raw strings into the money_or_num format.
			viewholders.text_number.setText(String.format(getResources().getString(R.string.money_or_num),
					beans.getGoods_price(),beans.getNum()));
			viewholders.text_title.setText(beans.getGoods_title());
			
			return arg1;
		}
		
	}
	
	class Viewholders{
		TextView text_number,text_title;
		
	}

}
