/*
 * Checks by reflection that every public constant in four ResourceIds classes equals the R field
 * of the same name, and a mismatch fails with the class and field name. If R lacks a name,
 * getField throws NoSuchFieldException.
 */
package com.lorvarel.bold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvotra.boboiboy.R;
import java.lang.reflect.Field;
import org.junit.Test;

public class ResourceIdsTest {
    @Test
    public void everyPinnedIdEqualsR() throws Exception {
        Class<?>[][] pairs = {
            {ResourceIds.LayoutIds.class, R.layout.class},
            {ResourceIds.ViewIds.class, R.id.class},
            {ResourceIds.RawIds.class, R.raw.class},
            {ResourceIds.StringIds.class, R.string.class},
        };
        int checked = 0;
        for (Class<?>[] pair : pairs) {
            for (Field pinned : pair[0].getFields()) {
                assertEquals(pair[0].getSimpleName() + "." + pinned.getName(), pinned.getInt(null), pair[1].getField(pinned.getName()).getInt(null));
                checked++;
            }
        }
        // Keeps the test from passing with nothing checked, as it would if the pinned classes were
        // empty.
        assertTrue(checked > 100);
    }
}
