package app.delivery;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.qualaro.robin.activity.CartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import online.himalayarudraksh.R;
import testing.App;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        App.service();
        App.saveCart(new double[]{450, 2});
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals("Shipping", ((TextView) activity.findViewById(R.id.zapiet_shipping_text)).getText().toString());
        assertEquals(900f, CartActivity.cartTotal, 0.01);
    }
}
