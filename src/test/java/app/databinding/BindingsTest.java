/*
 * Robolectric tests for the app's layout bindings: each inflates or binds a layout through a
 * started activity's inflater and checks that the binding's fields hold the views with the
 * expected ids and roots. One test drives a data binding through the main looper, and the last
 * checks the error a view binding raises for a missing view.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qualaro.model.CartItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import online.himalayarudraksh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testing.AppTestRunner;

/** The layout bindings against the app's layouts. */
@RunWith(AppTestRunner.class)
public class BindingsTest {
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, and each test gets a fresh
        // one, so the inflater uses a live activity's theme.
        inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getLayoutInflater();
    }

    @Test
    public void productWidgetBindsEveryViewAndShowsTheQuantity() throws Exception {
        TemplateProductWidgetBinding binding = TemplateProductWidgetBinding.inflate(inflater, null, false);
        assertTrue(binding instanceof TemplateProductWidgetBindingImpl);
        // Reflection covers every public final View field, so a view added to the binding is
        // checked without editing the test.
        for (Field field : TemplateProductWidgetBinding.class.getFields()) {
            if (Modifier.isFinal(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
                assertNotNull(field.getName(), field.get(binding));
            }
        }
        assertSame(binding.rootLayout, binding.getRoot());
        shadowOf(Looper.getMainLooper()).idle(); // the bindings of the inflation run first
        CartItem item = new CartItem();
        item.quantity = 3;
        binding.setProduct(item);
        // setProduct only schedules the rebind; idling the main looper runs it before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", binding.tvQuantityTop.getText().toString());
        assertEquals("3", binding.tvQuantityBottom.getText().toString());
    }

    @Test
    public void sliderWidgetBindsItsViews() {
        TemplateProductSliderWidgetBinding binding = TemplateProductSliderWidgetBinding.inflate(inflater, null, false);
        assertNotNull(binding.titleViewAllWidget);
        assertNotNull(binding.rvSliderWidget);
        assertSame(binding.getRoot(), binding.rootLayout);
    }

    @Test
    public void reviewFilesAndRewyndTemplateInflate() {
        FrameLayout parent = new FrameLayout(inflater.getContext());
        ReviewFilesBinding attached = ReviewFilesBinding.inflate(inflater, parent, true);
        assertSame(parent, attached.getRoot().getParent());
        // Inflating with attachToParent false builds a separate tree that is not added, so parent
        // still has one child.
        ReviewFilesBinding detached = ReviewFilesBinding.inflate(inflater, parent, false);
        assertEquals(1, parent.getChildCount());
        // Both bindings must expose the same view ids whether or not they were attached.
        for (ReviewFilesBinding binding : new ReviewFilesBinding[] {attached, detached}) {
            assertEquals(R.id.iv_play_video, binding.ivPlayVideo.getId());
            assertEquals(R.id.ivReviewFile, binding.ivReviewFile.getId());
        }
        RewyndTemplateBinding rewynd = RewyndTemplateBinding.inflate(inflater, null, false);
        assertEquals(R.id.llParentView, rewynd.llParentView.getId());
        assertEquals(R.id.twTitleWidget, rewynd.twTitleWidget.getId());
    }

    @Test
    public void fourViewAndViewsGridBindTheirViews() {
        // bind maps an already inflated tree; the field names, such as viewOne, differ from the
        // ids, such as one, so each is checked by id.
        FourViewBinding four = FourViewBinding.bind(inflater.inflate(R.layout.four_view, null));
        assertEquals(R.id.one, four.viewOne.getId());
        assertEquals(R.id.two, four.viewTwo.getId());
        assertEquals(R.id.three, four.viewThree.getId());
        assertEquals(R.id.four, four.viewFour.getId());
        ViewsGridBinding grid = ViewsGridBinding.bind(inflater.inflate(R.layout.views_grid, null));
        assertEquals(R.id.one, grid.viewOne.getId());
        assertEquals(R.id.two, grid.viewTwo.getId());
        assertEquals(R.id.three, grid.viewThree.getId());
        assertEquals(R.id.three_one, grid.viewThreeOne.getId());
        assertEquals(R.id.four, grid.viewFour.getId());
        assertEquals(R.id.five, grid.viewFive.getId());
        assertSame(grid.getRoot(), grid.constraintRoot);
    }

    @Test
    public void bindNamesTheMissingView() {
        ConstraintLayout root = new ConstraintLayout(inflater.getContext());
        // A root with only one, two and four leaves bind without the view three.
        for (int id : new int[] {R.id.one, R.id.two, R.id.four}) {
            View view = new View(root.getContext());
            view.setId(id);
            root.addView(view);
        }
        try {
            FourViewBinding.bind(root);
            fail("bound without view three");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: online.himalayarudraksh:id/three", e.getMessage());
        }
    }
}
