/*
 * Static story screen: inflates its layout and, each time it resumes, makes the toolbar title
 * visible with the text JALAN CERITA.
 */
package com.renvotra.boboiboy.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.DrawerActivity;

public class ActivityJalanCerita extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalan_cerita);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("JALAN CERITA");
    }
}
