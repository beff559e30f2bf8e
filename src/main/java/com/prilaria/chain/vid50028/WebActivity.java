/*
 * Hosts a single WebFragment in R.id.container and hands it the URL intent extra as its argument.
 * onStart and onResume only call through to the superclass.
 */
package com.prilaria.chain.vid50028;

import android.os.Bundle;

import com.prilaria.chain.vid50028.fragment.WebFragment;

public class WebActivity extends AbstractActionBarActivity {

    private static final String TAG = "WebActivity";

    public final static String URL      = "URL";
    public final static String ACTION   = "ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        // The extra is copied under the same URL key, so a missing extra reaches the fragment as
        // null.
        bundle.putString(WebActivity.URL, getIntent().getStringExtra(WebActivity.URL));
        webFragment.setArguments(bundle);

        this.replaceFragment(R.id.container, webFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
