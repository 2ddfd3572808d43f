/*
 * Hosts the class screen by inflating a layout and placing one MyClassMainFragment, built with a
 * null argument, into R.id.content under its TAG.
 */
package com.syviria.iyike.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.syviria.iyike.R;
import com.syviria.iyike.view.MyClassMainFragment;

/**
 * 我的班级Activity
 */
public class MyClassActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assignment_work);

        // After recreation the fragment manager restores the fragment it had, so adding it here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MyClassMainFragment myClsMainFragment = MyClassMainFragment.getInstance(null);
            ft.add(R.id.content, myClsMainFragment, MyClassMainFragment.TAG);
            ft.commit();
        }
    }
}
