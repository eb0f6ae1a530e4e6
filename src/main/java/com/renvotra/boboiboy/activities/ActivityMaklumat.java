/*
 * Information menu that opens the help, terms and FAQ screens and pops an about dialog. initViews
 * fills the button fields and must run before the listeners are attached. The toolbar title
 * MAKLUMAT is set again on every resume.
 */
package com.renvotra.boboiboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.subs.DrawerActivity;
import com.renvotra.owl.OwlDialog;

public class ActivityMaklumat extends DrawerActivity {

    Button helpButton;
    Button aboutButton;
    Button termsButton;
    Button faqButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maklumat);

        initViews();

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ActivityBantuan.class));
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ActivityTermaSyarat.class));
            }
        });

        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ActivityFAQ.class));
            }
        });

        //Pop up bubble about the app
        final View aboutView = findViewById(R.id.bMengenaiKita);
        // The about view is looked up as a plain View and held final so the listener can hand it
        // to the dialog together with this activity.
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OwlDialog dialog = new OwlDialog();
                dialog.show(ActivityMaklumat.this, aboutView);
            }
        });
    }

    private void initViews() {
        helpButton = (Button) findViewById(R.id.bBantuan);
        termsButton = (Button) findViewById(R.id.bTermaSyarat);
        aboutButton = (Button) findViewById(R.id.bMengenaiKita);
        faqButton = (Button) findViewById(R.id.bFAQ);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // toolbar comes from DrawerActivity; the title view is made visible before its text is
        // set.
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("MAKLUMAT");
    }
}
