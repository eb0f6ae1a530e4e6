/*
 * Checks that AutoResizeTextView shrinks its text size to fit a set width. measured() caps the
 * size at 40 and measures at exactly 300 px wide with unconstrained height, and native graphics
 * mode supplies real font metrics to measureText.
 */
package com.lorvarel.internal.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    private static AutoResizeTextView measured(String text) {
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        view.setMaxTextSize(40);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return view;
    }

    @Test
    public void aLongItemNameShrinksToFitAndAShortOneKeepsItsSize() {
        assertEquals(40f, measured("Item").getTextSize(), 0f);
        AutoResizeTextView longName = measured("Penghias Skrin BoBoiBoy Edisi Istimewa");
        float size = longName.getTextSize();
        assertTrue("size " + size, size < 40f && size >= longName.getMinTextSize());
        // The shrunk text's drawn width must fit inside the 300 px it was measured at.
        assertTrue(longName.getPaint().measureText(longName.getText().toString()) <= 300);
    }
}
