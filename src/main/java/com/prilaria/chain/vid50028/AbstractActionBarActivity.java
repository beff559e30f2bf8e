package com.prilaria.chain.vid50028;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the screens that show a fragment in a container view.
 */
public abstract class AbstractActionBarActivity extends AppCompatActivity {

    /**
     * The fragment-open transition makes the fragment's onCreateAnimator pick its slide animators.
     */
    protected void replaceFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

}
