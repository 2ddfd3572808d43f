/*
 * Shows the assignment screen by placing one AssignmentMainFragment, under its tag, in the content
 * container on first creation.
 */
package com.syviria.iyike.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syviria.iyike.R;
import com.syviria.iyike.view.AssignmentMainFragment;

public class AssignmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_work);
        
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new fragment is built on every creation but used only when there is no saved state.
        AssignmentMainFragment assignmentMainFragment = AssignmentMainFragment.getInstance(null);
        
        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would stack a second copy; in that case the transaction is committed empty.
        if (savedInstanceState == null) {
            ft.add(R.id.content, assignmentMainFragment, AssignmentMainFragment.FRAGMENT_TAG_ASSIGNMENT_MAIN);
        }
        ft.commit();
    }

}
