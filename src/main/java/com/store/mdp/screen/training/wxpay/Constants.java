/*
 * Holds the application id for the payment package as one public constant.
 */
package com.store.mdp.screen.training.wxpay;

public class Constants {

	// APP_ID 替换为你的应用从官方网站申请到的合法appId

    public static final String APP_ID = "YOUR_WX_APP_ID";


}
