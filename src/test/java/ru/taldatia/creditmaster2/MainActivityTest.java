package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ru.taldatia.creditmaster2.Class.ItemModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Screen.startFirebase();
    }

    @Test
    public void startsWithoutServerShowingLoadingGridAndError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(() -> Screen.texts(activity.getWindow().getDecorView()).contains("Ошибка соединения с сервером"));
        assertEquals(1, activity.sectionModelArrayList.size());
        for (ItemModel item : activity.sectionModelArrayList.get(0).getItemArrayList()) {
            assertNull(item);
        }
        assertEquals(9, activity.sectionModelArrayList.get(0).getItemArrayList().size());
    }

    @Test
    public void showsTheGridTheServerSends() throws Exception {
        ApiServer server = ApiServer.start(8089);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screen.waitFor(() -> Screen.texts(activity.findViewById(R.id.sectioned_recycler_view)).contains("Займы онлайн"));
            String shown = Screen.texts(activity.findViewById(R.id.sectioned_recycler_view));
            assertTrue(shown, shown.contains("Подбор по анкете"));
            assertTrue(shown, shown.contains("Промокоды"));
        } finally {
            server.stop();
        }
    }
}
