package com.prilaria.chain.vid50028;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.prilaria.chain.vid50028.fragment.WebFragment;
import com.prilaria.chain.vid50028.library.AuthActivity;
import com.prilaria.chain.vid50028.library.NetworkChangeReceiver;
import com.prilaria.chain.vid50028.library.Shared;

/**
 * The main screen: a WebFragment in R.id.container on the URL extra, else on the stored pwa_url.
 * The bridges start the QR reader and the in-app browser from this activity, so their results
 * arrive here and are handed to the fragment.
 */
public class MainActivity extends AbstractActionBarActivity {

    public final static String URL = "URL";

    public WebFragment mFragment;

    private NetworkChangeReceiver mNetworkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        String url = getIntent().getStringExtra(MainActivity.URL);
        if (url == null) {
            url = Shared.getString(this, Shared.PWA_URL);
        }

        mFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.URL, url);
        mFragment.setArguments(bundle);

        this.replaceFragment(R.id.container, mFragment);

        // The system's connectivity changes reach the fragment as "NETWORK_CHANGE".
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // App lock: the login screen covers this one until it closes itself.
        if (savedInstanceState == null && Shared.getInt(this, Shared.IS_APP_AUTH) == 1) {
            startActivity(new Intent(this, AuthActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == WebFragment.CAMERAPREVIEW_REQUEST) {
            mFragment.scriptMessageHandler_QRCodeReader(data.getStringExtra("action"), data.getStringExtra("code"), data.getStringExtra("param"));
        } else if (requestCode == WebFragment.IN_WEBBROWSER_CLOSE) {
            mFragment.scriptMessageHandler_InWebBrowser(data.getStringExtra(WebViewActivity.IN_WEBBROWSER_CLOSE_URL));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkChangeReceiver);
    }

}
