/*
 * Bundles six home-page goods sections, each a HomeGoodsModel with a title, a description and
 * items, one per field.
 */
package com.calnotro.facai.bean;

public class HomeGoodsResp {
	
	public HomeGoodsModel new_spring_and_summer; //新春夏上新
	
	public HomeGoodsModel xiaofang_carefully_chose; //小方精选
	
	public HomeGoodsModel xiaofang_recommend; //小方推荐
	
	public HomeGoodsModel xiaofang_hot; //小方热款
	
	public HomeGoodsModel xiaofang_new; //小方新品
	
	public HomeGoodsModel guess_you_like; //猜你喜欢

}
