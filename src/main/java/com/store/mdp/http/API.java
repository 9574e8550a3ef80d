package com.store.mdp.http;

/**
 * 新版本Api字段
 */
public class API {

    public static final String CUSTOM_APP_HOST =  "https://shop-api.example/webapi/api/ws/";
    public static final String appkey="YOUR_APP_KEY";//appkey
    public static final String sessionkey="YOUR_SESSION_KEY";//sessionkey
    //wxpay_set
    //微信支付结果回传
    public static final String ws_sp_wxpay_set 		= "ws_sp_wxpay_set";
    //orderphase_set
    //设置订单状态为【待商家审核】
    public static final String ws_sp_orderphase_set 		= "ws_sp_orderphase_set";
    //orderdetail_get
    //获取订单详情（【商家发货】状态下）
    public static final String ws_sp_orderdetail_get 		= "ws_sp_orderdetail_get";
    //order_set
    //生成新订单
    public static final String ws_sp_order_set 		= "ws_sp_order_set";
    //order_get
    //获取订单列表
    public static final String ws_sp_order_get 		= "ws_sp_order_get";
    //menu_get
    //获取下级分销商列表
    public static final String ws_sp_menu_get 		= "ws_sp_menu_get";
    //mcddetail_get
    //已购买的产品可扩展比例
    public static final String ws_sp_mcddetail_get 		= "ws_sp_mcddetail_get";
    //mcd_get
    //B端产品添加时的库存选项
    public static final String ws_sp_mcd_get 		= "ws_sp_mcd_get";
    //message_set
    //send 获取短信验证码
    //check 验证手机号码、设置登录密码、账户解锁、设置支付密码，共用一个借口（以type区分）
    public static final String ws_sp_message_set 		= "ws_sp_message_set";
    //main_get
    //首页数据获取
    public static final String ws_sp_main_get 		= "ws_sp_main_get";
    //login_get
    //登录
    public static final String ws_sp_login_get 		= "ws_sp_login_get";
    //shoppingup_set
    //购物车—添加—编辑—选择
    public static final String ws_sp_shoppingup_set 		= "ws_sp_shoppingup_set";
    //shopping_get
    //购物车
    public static final String ws_sp_shopping_get 		= "ws_sp_shopping_get";
    //shorderphase_set
    //商家将【待确认】的零售订单改为【待发货】
    public static final String ws_sp_shorderphase_set 		= "ws_sp_shorderphase_set";
    //shorderdetail_get
    //获取零售订单详情
    public static final String ws_sp_shorderdetail_get 		= "ws_sp_shorderdetail_get";
    //shorder_set
    //提交购物车-生成新的零售订单
    public static final String ws_sp_shorder_set 		= "ws_sp_shorder_set";
    //shorder_get
    //获取订单列表
    public static final String ws_sp_shorder_get 		= "ws_sp_shorder_get";
    //psmcd_get
    //已有可用库存的产品
    public static final String ws_sp_psmcd_get 		= "ws_sp_psmcd_get";
    //partorder_set
    //上传零售订单凭证信息
    public static final String ws_sp_partorder_set 		= "ws_sp_partorder_set";
    //message_get
    //当前分销商消息列表
    public static final String ws_sp_message_get 		= "ws_sp_message_get";
    //freight_get
    //获取运费
    public static final String ws_sp_freight_get 		= "ws_sp_freight_get";
    //dealerup_set
    //添加分销商&修改分销商信息接口合并
    public static final String ws_sp_dealerup_set 		= "ws_sp_dealerup_set";
    //dealer_get
    //获取账号信息
    public static final String ws_sp_dealer_get 		= "ws_sp_dealer_get";
    //deliverypay_set
    //设置货到付款
    public static final String ws_sp_deliverypay_set 		= "ws_sp_deliverypay_set";
    //couple_get
    //获取分销商间的关系
    public static final String ws_sp_couple_get 		= "ws_sp_couple_get";
    //choose_get
    //获取选择列表[省市县/级别/状态]
    public static final String ws_sp_choose_get 		= "ws_sp_choose_get";
    //alipay_set
    //支付宝支付结果回传
    public static final String ws_sp_alipay_set 		= "ws_sp_alipay_set";
    //addressdel_set
    //删除地址
    public static final String ws_sp_addressdel_set 		= "ws_sp_addressdel_set";
    //address_set
    //添加/编辑地址
    public static final String ws_sp_address_set 		= "ws_sp_address_set";
    //address_get
    //获取收货地址列表
    public static final String ws_sp_address_get 		= "ws_sp_address_get";
    //account_get
    //获取用户信息
    public static final String ws_sp_account_get 		= "ws_sp_account_get";

}
