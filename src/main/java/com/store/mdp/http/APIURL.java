/*
 * Holds the absolute addresses the app calls over HTTP, as string constants. Most endpoints are
 * HOST joined to a path under /api/1, so they all move to another server when CUSTOM_APP_HOST
 * changes. HOST and each of those joins are constant expressions, so the Java compiler folds every
 * one into a literal and copies it into each class that reads it. Changing the host therefore
 * means recompiling those callers as well, not only this class. Paths that end in a slash expect
 * the caller to append a further segment, such as an identifier.
 */
package com.store.mdp.http;

/**
 * 应用所有Api 地址
 */
public class APIURL {
    /**
     * The only field in this class not declared final, so any code may reassign it at run time.
     * Because it is not a constant variable, its current value is read on each access instead of
     * being inlined into callers. It repeats the same host and base path as CUSTOM_APP_HOST
     * written out in full, so editing CUSTOM_APP_HOST does not move it.
     */
    public static String CUSTOM_CDN_PATH = "http://www.agent-host.example/agentmobilehbl/ert";
    // 微信＋分享统计
    public static final String SHARE = "http://share-host.example/jktouch";

    /**
     * Ends in a question mark so callers can append their name=value pairs directly after it. It
     * spells out the SHARE prefix literally instead of building on SHARE, so the two have to be
     * edited together to stay on the same server.
     */
    public static final String SHARE_CODE = "http://share-host.example/jktouch/share/qrcode?";

    /**
     * Holds only the scheme and host that SHARE and SHARE_CODE start with, without their path.
     * Being private, it can be read only from inside this class.
     */
    private static final String SHARE_BASE_URL = "http://share-host.example";

    /**
     * A private version prefix. The endpoint paths below write /api/1 out themselves instead of
     * joining this field, so changing this value alone leaves every URL exactly as it was.
     */
    private static final String CUSTOM_APP_API = "/api/1";

    /**
     * Shares its name with API.CUSTOM_APP_HOST in the same package but holds a different server
     * address. Which of the two classes a caller qualifies the name with therefore decides where
     * its requests go. As a static final field set from a literal, it is a compile-time constant.
     */
    public static final String CUSTOM_APP_HOST = "http://www.agent-host.example/agentmobilehbl";

    /**
     * The alias that every endpoint below builds on. For example, cityList is HOST plus
     * /api/1/address/cityList/, and appending a value such as 12 yields the address ending
     * .../api/1/address/cityList/12. get_userInfo and PROFILE_BASICINFO resolve to the same
     * basicInfo address, so either name reaches the same endpoint.
     */
    public static final String HOST = CUSTOM_APP_HOST;

    // 获取访问码 GET
    public static final String get_access_code = HOST+"/api/1/oauth2/authorize";

    // 获取访问口令 GET
    public static final String get_access_token = HOST+"/api/1/oauth2/accessToken";

    // 获取请求接入签名 GET
    public static final String qr_limit = HOST+"/api/1/qr/limit";

    // 个人信息 GET
    public static final String get_userInfo = HOST+"/api/1/profile/basicInfo";

    // 基本信息 GET
    public static final String PROFILE_BASICINFO = HOST+"/api/1/profile/basicInfo";

//     修改密码 POST
      public static final String UPDATE_PASS = HOST+"/api/1/profile/updatePass";

	//  提交店铺信息
	public static final String SAVE_STORE = HOST+"/api/1/store/save";

    // 个人低阶分销商列表 GET
    public static final String get_my_direct = HOST+"/api/1/profile/direct/list";

    //  申请页面
    public static final String API_APPLYORDER_CONFIG = HOST+"/api/1/applyOrder/config";
    //  申请出货商品/数量
    public static final String API_APPLYORDER_CODE = HOST+"/api/1/applyOrder/commodity/";
    // 确认申请 (第一步提交信息)
    public static final String API_ORDER_CENTER = HOST+"/api/1/applyOrder/create";
    // 确认申请信息
    public static final String API_ORDER_CENTER_ = HOST+"/api/1/applyOrder/new";
    // 申请订单商品列表
    public static final String API_ORDER_CENTER_LIST = HOST+"/api/1/commodity/list";
    // 上传凭证信息（第二步提交凭证信息）
    public static final String API_ORDER_CONFIRM =HOST+"/api/1/applyOrder/confirm";
    // 订单列表
    public static final String API_ORDER_LIST = HOST+"/api/1/applyOrder/list";
    //  订单详情退回
    public static final String REFUSE_ORDER = HOST+"/api/1/applyOrder/return";



    // 查看个人佣金
    public static final String get_balance = HOST+"/api/1/profile/accountInfo";

    // 查看个人佣金
    public static final String get_balance_ = HOST+"/api/1me/profile/balance2";

    // 获取个人好友列表
    public static final String get_my_friends = HOST+"/api/1/profile/myfriends/direct/list";

    // 佣金列表查询
    public static final String statistics_rebate_list = HOST+"/api/1/statistics/rebate/list";

    // 佣金列表数量查询
    public static final String statistics_rebate_total = HOST+"/api/1/statistics/rebate/total";

    // 微信登录
    public static final String wechat_login = HOST+"/api/1/wechat/login";

    // 代理商更新
    public static final String updateAgent = HOST+"/api/1/profile/updateAgent";

    // 上报手机信息
    public static final String equipment_save = HOST+"/api/1/equipment/save";

    // APP升级检查
    public static final String app_upgrade = HOST+"/api/1/app/upgrade";

    //  微信支付-统一下单（获取prepayid）
    public static final String WEXIN_Pay = HOST+"/api/1/applyOrder/wxpay/config/";
    //  账户余额-统一下单（获取prepayid）
    public static final String PAY_BYYE_Pay = HOST+"/api/1/applyOrder/pay/balance/";
    //  拉取用户升级接口列表（可升级到和可降级到）
    public static final String applycheck = HOST+"/api/1/applyOrder/check";


    //  用户创建提现
    public static final String withDraw = HOST+"/api/1/withdraw/request";

    //  获取银行卡
    public static final String getMyBankCard = HOST+"/api/1/bankcard/get";

    //  保存银行卡
    public static final String saveMyBankCard = HOST+"/api/1/bankcard/save";

    //  查询用户的提现记录
    public static final String myWithdrawLog = HOST+"/api/1/withdraw/myWithdrawLog";

    //  查询银行卡的种类
    public static final String availableBanks = HOST+"/api/1/bank/availableBanks";

    //  删除银行卡
    public static final String deleteBank = HOST+"/api/1/bankcard/delete";

    //  手机充值预览
    public static final String LOGININ = HOST+"/api/1/phone/myBalance";

    //  检查地址是否可用
    public static final String checkAvailable = HOST+"/api/1/address/checkAvailable";

    //  地址编辑保存
    public static final String API_ADDRESS_SAVE = HOST+"/api/1/address/save";

    //  查询省
    public static final String provinceList = HOST+"/api/1/address/provinceList";

    //  查询市
    public static final String cityList = HOST+"/api/1/address/cityList/";

    //  查询区
    public static final String districtList = HOST+"/api/1/address/districtList/";

    //   地址删除
    public static final String API_ADDRESS_DELETE = HOST+"/api/1/address/delete/";

    //   地址列表
    public static final String API_ADDRESS_LIST = HOST+"/api/1/address/list";

    //  购物车数量-修改
    public static final String API_CAR_QUANTITY_UPDATE = HOST+"/api/1/shoppingCart/modifyQuantity";

    //  购物车内添加一个商品
    public static final String API_JOIN_CAR = HOST+"/api/1/shoppingCart/addItem";

    //    购物车删除商品
    public static final String API_CAR_DELETE_ITEM = HOST+"/api/1/shoppingCart/deleteItem/";

    //   购物车列表
    public static final String API_MY_CAR = HOST+"/api/1/shoppingCart/myCart";

    //    商品列表
    public static final String API_GOODS_LIST=HOST+"/api/1/goods/list";

    //    商品详情愿
    public static final String API_GOODS_DETIAL=HOST+"/api/1/goods/";

    //    获取商品分类
    public static final String CATEGORY_LIST=HOST+"/api/1/category/list";

    //    获取商品品牌
    public static final String BRAND_LIST=HOST+"/api/1/brand/list";

    //   获取商品分类下的所有
    public static final String COMMODITY_LIST =HOST+"/api/1/commodity/list";

    //   签到
    public static final String API_SCORE_SIGN =HOST+"/api/1/signScore/sign/";

    //   签到校验
    public static final String  API_SCORE_SIGN_CHECK =HOST+"/api/1/signScore/check";

    //   积分商品列表
    public static final String  API_SCOREGOODS_LIST =HOST+"/api/1/scoreGoods/list";

    //   积分商品详情
    public static final String  API_SCOREGOODS_DETIAL =HOST+"/api/1/scoreGoods/";

    //   积分兑换校验
    public static final String  API_SCOREEXCHANGE_CHECK =HOST+"/api/1/scoreExchange/check/";

    //   积分兑换
    public static final String  API_SCOREEXCHANGE =HOST+"/api/1/scoreExchange/exchange";

    //   兑换列表
    public static final String  API_SCORE_EXCHANGE_LIST =HOST+"/api/1/scoreExchange/exchange/list";

    //   签到列表
    public static final String  API_SCORE_SIGN_HISTORY =HOST+"/api/1/signScore/list";

    //   销售激励校验
    public static final String  API_INCENTIVE_CHECK =HOST+"/api/1/salesIncentive/check";

    //   获取销售激励
    public static final String  API_INCENTIVE_GET =HOST+"/api/1/salesIncentive/get/";

    //   查找个人中心数据
    public static final String  API_PERSIONAL_CENTER_INFO =HOST+"/api/1/profile/personalCenter";

    //   查找积分账户信息
    public static final String  API_SCORE_ACCOUNT_INFO =HOST+"/api/1/profile/scoreAccountInfo";

    //   获取推送消息记录
    public static final String  API_PUSH_MESSAGE_LIST =HOST+"/api/1/pushMessage/list";

    //   删除推送消息记录
    public static final String  API_PUSH_MESSAGE_DELETE =HOST+"/api/1/pushMessage/delete/";

    //   读取推送消息
    public static final String  API_PUSH_MESSAGE_READ =HOST+"/api/1/pushMessage/read/";

    //   根据广告id获取广告
    public static final String  API_GET_ADVERTISEMENT =HOST+"/api/1/advertisement/get";

    //   获取APP横幅广告列表
    public static final String  API_GET_APP_ADVERTISEMENT =HOST+"/api/1/advertisement/list/app_banner";

    //   上传图片到阿里云
    public static final String  API_UPLOAD_IAMAGE =HOST+"/api/1/upload/";

    //   上传信息到阿里云
    public static final String  API_UPUSERINFO_TO_ALIYUN =HOST+"/api/1/profile/upUserInfoToAliyun";

    //   培训公告
    public static final String API_TRAINING_LATEST = HOST + "/api/1/training/latest";

    //   所有课程列表
    public static final String API_TRAINING_LIST = HOST + "/api/1/training/list";

    //   已报名课程列表
    public static final String API_TRAINING_attendees = HOST + "/api/1/training/attendees";

    //   自动扣款支付
    public static final String API_TRAINING_PAYBYACCOUNT = HOST + "/api/1/training/payByAccount/";

    //   微信支付
    public static final String API_TRAINING_PAYBYWX = HOST + "/api/1/training/payByWx/";

    //   检查是否可以报名
    public static final String API_TRAINING_CHECKACCOUNT = HOST + "/api/1/training/checkAccountAvailable/";

    //   课程签到
    public static final String API_TRAINING_SIGNIN = HOST + "/api/1/training/signIn/";

    //   无需课程的自动支付并报名
    public static final String API_TRAINING_SIGNUPBYACCOUNT = HOST + "/api/1/training/signUpByAccount/";

    //   微信支付并报名
    public static final String API_TRAINING_SIGNUPBYWX = HOST + "/api/1/training/signUpByWx/";

    // 推广帮助界面
    public static final String HELP = HOST + "/customapp/html/";

    // 地理信息
    public static final String GEO_INDEX = HOST + "/api/1/geo/index";

    // 素材列表
    public static final String GET_DATA_LST = HOST + "/api/1/material/list";
}
