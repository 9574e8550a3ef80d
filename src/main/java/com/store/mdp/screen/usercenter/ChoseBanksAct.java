/*
 * Screen for choosing the bank where an account is opened, from a list loaded from the server,
 * which returns the choice with result code 4000. onCreate reads the currently selected Bank from
 * the "bank" extra and calls availableBanks. The success callback parses the response with
 * getBanks into the banks field and displays it through showBanks. Tapping a row returns that
 * row's bank through onBack. The back button and back key return the original bank, so the result
 * always carries a "bank" extra, which may be null.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.Bank;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.ChooseBankItemAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户行设置
 */
public class ChoseBanksAct extends TitleBarActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout relBack;
    @ViewInject(R.id.bankLst) private ListView bankLst;
    /**
     * Replaced by the parsed list in the success callback; row clicks index straight into it, so
     * position 0 is its first bank.
     */
    private ArrayList<Bank> banks = new ArrayList<>();
    private String bank_msg = "";
    private ChooseBankItemAdt bankItemAdt;
    /**
     * The caller's selection, returned unchanged on back; null when the extra is absent.
     */
    private Bank bank = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_bank_act);
        ViewUtils.inject(this);
        mContext = this;
        setTitleBarText("选择开户银行");
        relBack = getReturnRel();
        relBack.setVisibility(View.VISIBLE);

        try {
        	// A missing extra gives null, and a value of another type fails the cast and is caught
        	// here.
        	bank = (Bank) this.getIntent().getSerializableExtra("bank");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        availableBanks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        relBack.setOnClickListener(this);
        bankLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBack(banks.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Kim", "----------------");
    }

    /**
     * 显示银行
     */
    private void showBanks() {
        // The adapter is created on the first successful load; later calls only notify it.
        if (bankItemAdt == null) {
            bankItemAdt = new ChooseBankItemAdt(mContext, banks);
            bankLst.setAdapter(bankItemAdt);
        } else {
            bankItemAdt.notifyDataSetChanged();
        }
    }

    private void onBack(Bank bank) {

        Intent intent = new Intent();
		intent.putExtra("bank", bank);
        setResult(4000,intent);
        finish();
        // Applied after finish so the screen slides out to the right.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyBack:
                onBack(bank);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(bank);
            // Returning false skips the default back handling, since onBack has already finished
            // the screen.
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    private void availableBanks() {

        String api = "https://www.store.example/agentmobilehbl/api/1/bank/availableBanks";

        DataView dataView = new DataView() {

            @Override
            public void onGetDataSuccess(String result, String requestTag) {

                APIResult apiResult = GsonUtils
                        .jsonToClass(result, APIResult.class);
                if (apiResult != null) {
                    // A response whose success() is false is ignored without a message.
                    if (apiResult.success()) {
                        banks = getBanks(result);
                        if (banks != null && banks.size() > 0) {
                            showBanks();
                        } else {
                            // A successful response with no usable banks, including one whose only
                            // entry has id 12, shows the API's error message.
                            UIUtil.showErrorMsg(mContext, apiResult);
                        }
                    }

                }
            }

            @Override
            public void onGetDataFailured(String msg, String requestTag) {
            }
        };

        RequestUtils.getDataFromUrl(this, api, dataView, "",
                true, true);
    }
    /**
     * Never returns null. It reads the "banks" array and builds a Bank from the id, code and name
     * strings of each entry, skipping any entry whose id is 12. For example,
     * [{id:3,...},{id:12,...}] yields one Bank with id "3". A JSONException, such as a missing
     * key, stops parsing and returns the banks collected up to that point.
     */
    public static ArrayList<Bank> getBanks(String msgJson){
        ArrayList<Bank> banks = new ArrayList<>();
        if(null != msgJson){
            try {
                if (!StringUtils.isEmpty(msgJson)) {
                    JSONObject jsonObje = new JSONObject(msgJson);
                    if(jsonObje != null) {
                        JSONArray jsonArray = jsonObje.getJSONArray("banks");
                        if(jsonArray != null && jsonArray.length() > 0)
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject vObje = jsonArray.getJSONObject(i);
                                if(vObje.getInt("id")!=12){
                                    Bank bank = new Bank(vObje.getString("id"),
                                            vObje.getString("code"),
                                            vObje.getString("name"));
                                    banks.add(bank);
                                }
                            }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banks;
    }
}
