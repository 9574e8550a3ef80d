/*
 * Product list response that adds commodityVOList, a list of GoodsItem entries, to the APIResult
 * envelope. GoodsItem and the outer class each override equals and hashCode over matching field
 * sets, so items and whole lists compare by value. A list equals another only when both hold equal
 * items in the same order. The inherited status, message and code take no part in the outer
 * comparison.
 */
package com.store.mdp.model;

import java.util.Arrays;
import java.util.List;

public class GoodsColumnItem extends APIResult {

    private static final long serialVersionUID = 1L;

    public static class GoodsItem extends BaseItem {

        private static final long serialVersionUID = 1L;

        public long inventory; // 库存
        public long minQuantity; // 每单购买下限
        public String name; // 商品名称
        public String unit; // 单位
        public String coverImage;// 商品头图
        public String iconImage; //推荐商品图片
        public String[] headImages;// 头部轮播图
        public String description; // 商品描述
        public String[] descImages; // 详细描述图片
        public String productImage;

        /**
         * Prices are kept as strings, so equality is textual: "9.9" and "9.90" differ.
         */
        public String currentPrice; // 销售价格
        public Long id;
        public String primeCosts; // 真正的销售成本价格
        public String categoryNameStr;
        public String brandNameStr;
        
        public String suitableCrowd;
        /**
         * postage and postageType are left out of equals and hashCode, so items that differ only
         * in them compare equal.
         */
        public double postage;// 顾客订购该商品的基础运费
        public int postageType;//邮费类型
        
        /**
         * Compares the primitives first, then each reference field null-safely, so two nulls
         * match; the image arrays are compared element by element with Arrays.equals.
         */
        @Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			GoodsItem goodsItem = (GoodsItem) o;

			if (inventory != goodsItem.inventory) return false;
			if (minQuantity != goodsItem.minQuantity) return false;
			if (id != null ? !id.equals(goodsItem.id) : goodsItem.id != null)
				return false;
			if (name != null ? !name.equals(goodsItem.name) : goodsItem.name != null)
				return false;
			if (unit != null ? !unit.equals(goodsItem.unit) : goodsItem.unit != null)
				return false;
			if (coverImage != null ? !coverImage.equals(goodsItem.coverImage) : goodsItem.coverImage != null)
				return false;
			if (iconImage != null ? !iconImage.equals(goodsItem.iconImage) : goodsItem.iconImage != null)
				return false;
			if (!Arrays.equals(headImages, goodsItem.headImages)) return false;
			if (productImage != null ? !productImage.equals(goodsItem.productImage) : goodsItem.productImage != null)
				return false;
			if (!Arrays.equals(descImages, goodsItem.descImages)) return false;
			if (description != null ? !description.equals(goodsItem.description) : goodsItem.description != null)
				return false;
			if (currentPrice != null ? !currentPrice.equals(goodsItem.currentPrice) : goodsItem.currentPrice != null)
				return false;
			if (primeCosts != null ? !primeCosts.equals(goodsItem.primeCosts) : goodsItem.primeCosts != null)
				return false;
			if (categoryNameStr != null ? !categoryNameStr.equals(goodsItem.categoryNameStr) : goodsItem.categoryNameStr != null)
				return false;
			if (brandNameStr != null ? !brandNameStr.equals(goodsItem.brandNameStr) : goodsItem.brandNameStr != null)
				return false;
			return suitableCrowd != null ? suitableCrowd.equals(goodsItem.suitableCrowd) : goodsItem.suitableCrowd == null;

		}

		/**
		 * Folds the same fields as equals using the multiplier 31, and each long is reduced to an
		 * int by XORing its high and low halves. Example: with all references null, inventory 5
		 * and minQuantity 0, the result is 5 after the inventory step and 31*5 = 155 at the end.
		 */
		@Override
		public int hashCode() {
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (unit != null ? unit.hashCode() : 0);
			result = 31 * result + (coverImage != null ? coverImage.hashCode() : 0);
			result = 31 * result + (iconImage != null ? iconImage.hashCode() : 0);
			result = 31 * result + Arrays.hashCode(headImages);
			result = 31 * result + (productImage != null ? productImage.hashCode() : 0);
			result = 31 * result + Arrays.hashCode(descImages);
			result = 31 * result + (description != null ? description.hashCode() : 0);
			result = 31 * result + (currentPrice != null ? currentPrice.hashCode() : 0);
			result = 31 * result + (primeCosts != null ? primeCosts.hashCode() : 0);
			result = 31 * result + (categoryNameStr != null ? categoryNameStr.hashCode() : 0);
			result = 31 * result + (brandNameStr != null ? brandNameStr.hashCode() : 0);
			result = 31 * result + (suitableCrowd != null ? suitableCrowd.hashCode() : 0);
			result = 31 * result + (int) (inventory ^ (inventory >>> 32));
			result = 31 * result + (int) (minQuantity ^ (minQuantity >>> 32));
			return result;
		}

	}

    public List<GoodsItem> commodityVOList;

	/**
	 * Equal only to another GoodsColumnItem of exactly this class with an equal commodityVOList,
	 * where two null lists also match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GoodsColumnItem that = (GoodsColumnItem) o;

		return commodityVOList != null ? commodityVOList.equals(that.commodityVOList) : that.commodityVOList == null;

	}

	/**
	 * A null list hashes to 0; otherwise the result is the list's own hash, which builds on each
	 * GoodsItem.hashCode.
	 */
	@Override
	public int hashCode() {
		return commodityVOList != null ? commodityVOList.hashCode() : 0;
	}
}
