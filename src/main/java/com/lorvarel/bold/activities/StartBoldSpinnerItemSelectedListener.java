/*
 * Records the position of the chosen operator in the start screen's selectedOperator. Clearing the
 * selection leaves the last recorded position in place.
 */
package com.lorvarel.bold.activities;

import android.view.View;
import android.widget.AdapterView;

class StartBoldSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final StartBoldActivity activity;
	
	StartBoldSpinnerItemSelectedListener(StartBoldActivity activity) {
		this.activity = activity;
	}
    
	public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
    	activity.selectedOperator = position;
    }

    public void onNothingSelected(AdapterView parentView) {
    }
}
