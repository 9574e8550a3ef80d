/*
 * Cart line returned to the client: item identity and display text, prices, a purchase status,
 * quantity and a stored total. Most fields are private behind getters and setters, but colSpec and
 * colUnit are also public. totalPrice is its own field: setting colNum or colPrice never
 * recalculates it, so whoever fills the object must set it too.
 */
package com.store.mdp.screen.model;

public class OutPutShoppCar extends OutputBase {
	private String colCateID; // 商品类别ID
	private String colSimpleName; // 商品简称
	private String colName; // 商品名称
	/**
	 * colOldPrice is text while colPrice is a double, so comparing the two needs a parse first.
	 */
	private String colOldPrice; // 原价
	private String colSmallPic; // 商品小图,用于在列表显示
	private String colDescr; // 商品描述.HTML 格式
	private String colDocPic; // 商品说明图，可重复
	private String colMcdID; //商品ID
	/**
	 * 0，正常，等待购买；1，商品已经购买,并是现在该订单上显示；2，商品处于已购买状态，但是购物订单还是未完成状态，就理论上页面不应该出现这个商品，如果出现，
	 * 显示为正常商品的颜色和价格及其他信息，但是不能点击购买，只有在订单完成之后，重新刷新页面，就可以购买此商品
	 */
	private int _status = 0;
	/**
	 * Starts at 1, so a fresh line counts one item; setColNum accepts any int, including zero or
	 * negative.
	 */
	private int colNum =1; //商品购买数目
	private double colPrice; //商品购买单价
	public String colSpec; //规格
	public String colUnit; //单位
	/**
	 * Must be kept in step by hand, e.g. colPrice 2.5 and colNum 4 need setTotalPrice(10.0);
	 * getTotalPrice returns 0.0 until then.
	 */
	private double totalPrice; //商品的总价 = colPrice *colNum
	
	public String getColMcdID() {
		return colMcdID;
	}

	public void setColMcdID(String colMcdID) {
		this.colMcdID = colMcdID;
	}

	public String getColCateID() {
		return colCateID;
	}

	public void setColCateID(String colCateID) {
		this.colCateID = colCateID;
	}

	public String getColSimpleName() {
		return colSimpleName;
	}

	public void setColSimpleName(String colSimpleName) {
		this.colSimpleName = colSimpleName;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getColOldPrice() {
		return colOldPrice;
	}

	public void setColOldPrice(String colOldPrice) {
		this.colOldPrice = colOldPrice;
	}

	public String getColSmallPic() {
		return colSmallPic;
	}

	public void setColSmallPic(String colSmallPic) {
		this.colSmallPic = colSmallPic;
	}

	public String getColDescr() {
		return colDescr;
	}

	public void setColDescr(String colDescr) {
		this.colDescr = colDescr;
	}

	public String getColDocPic() {
		return colDocPic;
	}

	public void setColDocPic(String colDocPic) {
		this.colDocPic = colDocPic;
	}

	public int get_status() {
		return _status;
	}

	public void set_status(int _status) {
		this._status = _status;
	}
	public int getColNum() {
		return colNum;
	}
	public void setColNum(int colNum) {
		this.colNum = colNum;
	}
	public double getColPrice() {
		return colPrice;
	}
	public void setColPrice(double colPrice) {
		this.colPrice = colPrice;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	/**
	 * Stores the value as given without checking it against colPrice times colNum.
	 */
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getColSpec() {
		return colSpec;
	}

	public void setColSpec(String colSpec) {
		this.colSpec = colSpec;
	}

	public String getColUnit() {
		return colUnit;
	}

	public void setColUnit(String colUnit) {
		this.colUnit = colUnit;
	}
}
