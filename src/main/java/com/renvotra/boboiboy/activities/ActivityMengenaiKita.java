/*
 * About screen that only inflates its layout and sets the toolbar title MENGENAI KITA on each
 * resume; it extends ToolbarActivity rather than the DrawerActivity used by the other screens.
 */
package com.renvotra.boboiboy.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.ToolbarActivity;

public class ActivityMengenaiKita extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mengenai_kita);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("MENGENAI KITA");
    }
}
