/*
 * Inflates the tournament row layout under the app theme with no parent, and checks that the
 * CardView it yields takes its background colour and corner radius from that layout.
 */
package androidx.cardview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.HBiSoft.ProGolf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardViewLayoutTest {

    @Test
    public void aCardFromALayoutTakesItsColourAndCornerRadius() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        CardView card = (CardView) LayoutInflater.from(context).inflate(R.layout.viewholder_tournament, null);

        assertEquals(Color.WHITE, card.getCardBackgroundColor().getDefaultColor());
        // getRadius returns pixels, so the expected 8dp is scaled by density: at density 1.0 that
        // is 8.0, at 2.0 it is 16.0, with 0.01 of slack.
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals(8 * density, card.getRadius(), 0.01f);
    }
}
