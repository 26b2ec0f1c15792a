/*
 * Builds every server endpoint address as a string constant derived from one base address. Some
 * constants contain %s placeholders that String.format fills in argument order. Some end in a
 * query key such as villageID=, and the caller appends the value to it. The rest are bare paths
 * whose parameters must be sent another way. All URLs are computed once, when the class
 * initializes, so changing BASE_IP or BASE_URL later changes none of them.
 */
package cn.melvirio.homecustomer.contact;

/**
 * The templates take different numbers of arguments: SPECIALPRICE_URL and RXPRESSLIST_URL fix
 * pageSize at 20 and take only the remaining values, while NEW_GOODS_URL takes five. A
 * String.format call with too few arguments throws MissingFormatArgumentException, and extra
 * arguments are silently ignored.
 */
public class NetContact {
	/**
	 * Reads the system property homecustomer.server and falls back to the fixed address when it is
	 * absent; the property must be set before this class is first loaded, because it is read only
	 * during static initialization.
	 */
	public static String BASE_IP = System.getProperty("homecustomer.server", "http://203.0.113.10");
	/**
	 * Every endpoint appends its method name to this path; for example, AREALIST_URL becomes
	 * BASE_IP plus /appservice.asmx/AreaList?pid=%s, and formatting it with 12 gives
	 * .../AreaList?pid=12. The non-final strings can be reassigned, but the others stay built from
	 * the old value.
	 */
	public static String BASE_URL = BASE_IP + "/appservice.asmx";
	// 省市区列表
	public static String AREALIST_URL = BASE_URL + "/AreaList?pid=%s";
	//房源列表
	public static final String COMMUNITY_URL = BASE_URL+"/GetVillageList?area_code=%s&village_name=%s";
	//定位后北提供房源接口
	public static final String GET_LOCATION_COMMUNITY = BASE_URL+"/NameGetVillageList?area_name=%s&village_name=%s";
	// 首页数据
	public static String HOME_INFO_URL = BASE_URL + "/GetHome?villageID=";
	// 购物车添加
	public static String ADD_2_SHOPPING = BASE_URL + "/CartAdd?token=%s&uID=%s&goodsID=%s&num=%s";
	// 限时特价
	public static String SPECIALPRICE_URL = BASE_URL + "/SpecialGoodsList?villageID=%s&pageSize=20&pageIndex=%s";
	// 最新好货
	public static String NEW_GOODS_URL = BASE_URL + "/NewGoodsList?villageID=%s&cID=%s&keys=%s&pageSize=%s&pageIndex=%s";
	// 商品详情收藏
	public static String COLLECT_URL = BASE_URL + "/Collect?token=%s&uID=%s&id=%s";
	// 我的预定
	public static String RESERVE_GOODS = BASE_URL + "/ReserveGoodsList";
	// 经常购买
	public static String USUALLY_BUY_URL = BASE_URL + "/BuyHistory?token=%s&uID=%s&pageSize=%s&pageIndex=%s";
	// 代为采购
	public static String PROCUREMENT_URL = BASE_URL + "/ProxyGoodsList?villageID=%s&pageSize=%s&pageIndex=%s";
	// 商品送到家
	public static String SEND_2_HOME_URL = BASE_URL + "/PostProxyTime";
	// 预定商品详情
	public static String GOODSDETAIL_URL = BASE_URL + "/GoodsInfo?uID=%s&id=%s";
	// 快递列表
	public static String RXPRESSLIST_URL = BASE_URL + "/ExpressLog?token=%s&uID=%s&type=2&pageSize=20&pageIndex=%s";
	// 我的资产
	public static String PRIPERTY_URL = BASE_URL + "/UserMsg?token=%s&uID=%s&type=%s";
	// 报修
	public static final String REPAIR_URL = BASE_URL + "/RepairInfo";
	// 发送快递
	public static final String SEND_EXPRESSS_URL = BASE_URL + "/SendExpress";
	// 快递列表
	public static final String EXPRESS_LIST = BASE_URL + "/ExpressList";
	// 收货地址列表
	public static final String USER_INFO_LIST = BASE_URL + "/UserInfoList";
	// 删除收货地址
	public static final String USER_INFO_DEL = BASE_URL + "/UserInfoDel";
	// 登录
				public static final String LOGIN_URL = BASE_URL + "/Login";
				// 获取验证码
				public static final String GET_VERIFY_CODE = BASE_URL + "/GetVerifyCode";
				// 注册
				public static final String REGISTER_URL = BASE_URL + "/Regiser";
				// 忘记登录密码
				public static final String FOEGET_POSS_URL = BASE_URL + "/EditPwd";
				// 意见建议
				public static final String SUGGESS_URL =  BASE_URL +"/Suggest";
				// 上传资料
				public static final String ADD_INFO_URL =  BASE_URL +"/AddInfo";
				//获取用户信息
				public static final String GET_USER_INFO =  BASE_URL +"/GetUserInfo";
				// 修改收货地址信息
				public static final String USER_INFO_EDIT = BASE_URL + "/UserInfoEdit";
				//编辑资料-修改用户信息
				public static final String EDIT_USER_URL = BASE_URL + "/EditUser";
				//代金券列表
				public static final String COUPON_LIST_URL = BASE_URL + "/CouponList";
				//好物券列表
				public static final String COUPONS_LIST_URL = BASE_URL + "/CouponsList";
				//热线信息
				public static final String GET_SYETEM_INFO = BASE_URL + "/GetSystemInfo";
				//查询我的资产
				public static final String USER_MSG_URL = BASE_URL + "/UserMsg";
				//提现信息
				public static final String USER_WITH_DRAW = BASE_URL + "/Withdraw";
				//足迹列表
				public static final String FOOT_PRINTS_LIST = BASE_URL + "/FootprintsList";
				//取消收藏列表
				public static final String COLLECT_DEL_URL = BASE_URL + "/CollectDels";
				//我的订单列表
				public static final String ORDER_LIST = BASE_URL + "/OrderList";
				//收货
				public static final String ORDER_RECEIPT = BASE_URL + "/OrderReceipt";
				//催单
				public static final String ORDER_WARN = BASE_URL + "/OrderWarn";
				//取消订单
				public static final String ORDER_CANCEL =BASE_URL + "/OrderCancel";
				//删除订单
				public static final String ORDER_DEL_URL = BASE_URL + "/OrderDel";
				//查询购物车列表
				public static final String SHOPPING_CART_LISTDATA_URL = BASE_URL + "/CartList";
				//删除购物车
				public static final String DELETE_SHOPPING_CART = BASE_URL + "/CartDel";
				//分类列表
				public static final String GET_CLASSIFI_LIST = BASE_URL + "/ClassList";
				//商品列表
				public static final String GET_GOOD_LIST = BASE_URL + "/NewGoodsList";
				//去结算
				public static final String CART_EDIT = BASE_URL+ "/CartEdit";
				
				//购物车结算
				public static final String CART_PAY=BASE_URL+"/CartPay";
				//提交评价
				public static final String GOODS_COMMENT = BASE_URL+"/GoodsComment";
}
