/*
 * Checks that list adapters reset a row when RecyclerView reuses it. The reuse helper creates one
 * row, binds it to one item and then to another, and each test then asserts that the row shows
 * only what belongs to the second item. The review case also starts the API server on port 8089,
 * so that a download begun for the first item can finish after the second bind.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import ru.taldatia.creditmaster2.Adapters.AnswerAdapter;
import ru.taldatia.creditmaster2.Adapters.ReviewRecycleViewAdapter;
import ru.taldatia.creditmaster2.Adapters.SectionRecyclerViewAdapter;
import ru.taldatia.creditmaster2.Class.AnswerProductList;
import ru.taldatia.creditmaster2.Class.ReviewClass;
import ru.taldatia.creditmaster2.Enum.RecyclerViewType;
import ru.taldatia.creditmaster2.Module.SectionModel;

/** A list's row handed from one item to another, as RecyclerView does while the user scrolls. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {
    /**
     * Screen.Server stops whatever it started when each test ends. Only the avatar test calls
     * start(), so the other tests run with no server listening.
     */
    @Rule
    public final Screen.Server api = new Screen.Server();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity. Here it serves
     * only as the context and as the parent for the rows.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The adapters have different holder types, so raw types let one helper drive all three.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    View reuse(RecyclerView.Adapter adapter, int first, int then) {
        // Every adapter is asked for view type 0. The FrameLayout is only the inflation parent and
        // is never attached to a window.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        // Binding the same holder twice in a row is what scrolling does to a recycled row.
        adapter.bindViewHolder(row, first);
        // Whatever the row shows after this bind must come from item then alone, with nothing left
        // over from item first.
        adapter.bindViewHolder(row, then);
        return row.itemView;
    }

    @Test
    public void aReviewRowTakesNoLateAvatarOfTheReviewBefore() throws Exception {
        api.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the download is done; its result waits for the main looper
        // The first review has an avatar URL on the local server and the second has none. The
        // download for r1 therefore starts on the first bind, and its result is still queued when
        // r2 is bound.
        ImageView avatar = reuse(new ReviewRecycleViewAdapter(activity, Arrays.asList(
                new ReviewClass("r1", "0", "Ирина С.", "http://localhost:8089/img/u_irina.png", "Всё честно.", "", "site", 5),
                new ReviewClass("r2", "0", "Олег П.", "", "Дороговато.", "", "app", 4))), 0, 1).findViewById(R.id.avatar);
        // The drawable is taken after r2's bind and before the queued results run.
        Drawable own = avatar.getDrawable();
        // Running the main looper delivers r1's late result.
        ShadowLooper.idleMainLooper();
        // assertSame compares identity, so any replacement fails the test, even with an equal
        // image. If r2 left no drawable, both values are null and the test passes.
        assertSame(own, avatar.getDrawable());
    }

    @Test
    public void anOfferRowShowsItsOwnHeadAndStatus() {
        View row = reuse(new AnswerAdapter(Arrays.asList(
                new AnswerProductList("Займ «Стандарт»", "", "continue", "p2", "", "4.5"),
                new AnswerProductList("Карта «Полярный 120»", "", "new", "p5", "Кредитные карты", "4.8")), activity), 0, 1);
        // Screen.texts lists only visible, non-empty TextViews in tree order. The string therefore
        // checks that the category line of the second item is shown, even though the first item's
        // category is empty.
        assertEquals("Кредитные карты\nКарта «Полярный 120»\n4.8\nРассматривается\nПерейти\n", Screen.texts(row));
        // progressBar13 must be visible for the item with status "new" after being bound to an
        // item with status "continue".
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar13).getVisibility());
    }

    @Test
    public void aSectionRowShowsItsLabelAndShowAllAgain() {
        View row = reuse(new SectionRecyclerViewAdapter(activity, new ArrayList<>(Arrays.asList(
                new SectionModel("", new ArrayList<>(), RecyclerViewType.GRID, null),
                new SectionModel("Статьи", new ArrayList<>(), RecyclerViewType.LINEAR_HORIZONTAL, null)))), 0, 1);
        // The first section's label is empty, so the label line appears only if the second bind
        // sets it and shows it again.
        assertEquals("Статьи\nВсе\n", Screen.texts(row));
        // getAnimation is null only if no animation is left attached to the label after the
        // rebind.
        assertNull(row.findViewById(R.id.section_label).getAnimation());
    }
}
