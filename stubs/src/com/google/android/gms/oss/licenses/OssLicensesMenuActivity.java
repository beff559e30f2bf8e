// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (play-services-oss-licenses,
// not served by any registry here): a plain activity titled by its "title" extra. The real one
// lists the licences collected by a Gradle plugin, which this build does not have.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;

public class OssLicensesMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }
}
