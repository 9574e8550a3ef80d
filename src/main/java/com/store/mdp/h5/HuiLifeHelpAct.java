package com.store.mdp.h5;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;

/**
 * Web page screen: extra "h_title" is the title, extra "h_url" the page shown.
 */
public class HuiLifeHelpAct extends TitleBarActivity {

    @ViewInject(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hui_life_help_act);
        ViewUtils.inject(this);
        setTitleBarText(getIntent().getStringExtra("h_title"));
        setBarBackBtn(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("h_url"));
    }
}
