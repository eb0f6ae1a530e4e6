package com.renvotra.boboiboy.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.ToolbarActivity;

public class ActivityFAQ extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
    @Override
    protected void onResume(){
        super.onResume();
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("SOALAN LAZIM");
    }
}
