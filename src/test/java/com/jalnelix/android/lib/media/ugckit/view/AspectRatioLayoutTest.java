/*
 * Measures the layout at a 16:9 ratio under the same AT_MOST bounds, first in its default fit mode
 * and then in fit mode 2.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioLayoutTest {

    @Test
    public void keepsTheRatioInsideTheParentSize() {
        AspectRatioLayout layout = new AspectRatioLayout(RuntimeEnvironment.getApplication(), null);
        layout.setAspectRatio(16, 9);
        layout.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(1080, layout.getMeasuredWidth());
        // 1080 * 9 / 16 = 607.5, truncated to 607. The width fills the bound and the height stays
        // under 1000.
        assertEquals(607, layout.getMeasuredHeight());

        layout.setFitMode(2);
        layout.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // In mode 2 the height fills 1000 and the width becomes 1000 * 16 / 9 = 1777.7, truncated
        // to 1777. This is larger than the 1080 bound.
        assertEquals(1777, layout.getMeasuredWidth());
        assertEquals(1000, layout.getMeasuredHeight());
    }
}
