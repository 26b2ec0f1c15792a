/*
 * Carries one product of a category as nine strings fixed at construction; there are no setters,
 * so a changed product means building a new instance.
 */
package cn.melvirio.homecustomer.bean;

/**
 * 分类下的商品
 */
public class Product {
	private String productId;
	private String productName;
	private String productSubTitle;
	private String productSpec;
	/**
	 * Price stays as text; parse it before comparing or summing.
	 */
	private String productPrice;
	private String productCommentNum;
	private String productPic;
	private String productNum;
	private String productIsLiked;

	/**
	 * All nine parameters are Strings, so swapping two arguments still compiles; keep the call
	 * order matching this parameter list exactly.
	 */
	public Product(String productId, String productName,
			String productSubTitle, String productSpec, String productPrice,
			String productCommentNum, String productPic, String productNum,
			String productIsLiked) {
		this.productId = productId;
		this.productName = productName;
		this.productSubTitle = productSubTitle;
		this.productSpec = productSpec;
		this.productPrice = productPrice;
		this.productCommentNum = productCommentNum;
		this.productPic = productPic;
		this.productNum = productNum;
		this.productIsLiked = productIsLiked;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductSubTitle() {
		return productSubTitle;
	}

	public String getProductSpec() {
		return productSpec;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getProductPic() {
		return productPic;
	}
}
