/*
 * Robolectric tests of HomeActivity and its three pages, checked against the backend log
 * TestSupport keeps. They cover which adapter each page gets, pull-to-refresh, saving the location
 * fix, closing the likes socket and asking for the location permission. Each test resets and signs
 * in, then writes any preference it needs before start builds the activity. page and list find a
 * fragment's view by exact class and wait until its list has rows. Log offsets taken before an
 * action limit the searches to what came after.
 */
package mature.dating.adult;

import static android.os.Looper.getMainLooper;
import static mature.dating.adult.TestSupport.backendLog;
import static mature.dating.adult.TestSupport.idleUntil;
import static mature.dating.adult.TestSupport.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mature.dating.adult.activities.HomeActivity;
import mature.dating.adult.fragments.ChatAdapter;
import mature.dating.adult.fragments.ChatFragmentTest;
import mature.dating.adult.fragments.LikesAdapter;
import mature.dating.adult.fragments.LikesAdapterBlur;
import mature.dating.adult.fragments.LikesFragment;
import mature.dating.adult.fragments.PeopleAdapter;
import mature.dating.adult.fragments.PeopleFragmentHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start and the people screen: pages, list, likes, refresh, location. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Kept so a test can destroy the activity later.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Exact class, not instanceof: ChatFragmentTest extends LikesFragment, so instanceof
            // would also match the chat page. A fragment without a view is skipped.
            if (fragment.getClass() == type && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private RecyclerView list(Class<? extends Fragment> type) throws InterruptedException {
        idleUntil(() -> page(type) != null
                && ((RecyclerView) page(type).findViewById(R.id.rv_recycler_view)).getChildCount() > 0);
        return page(type).findViewById(R.id.rv_recycler_view);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are read, so rows scrolled out of view are missing.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void startShowsThePeopleLikesAndChatScreens() throws Exception {
        start();
        ViewPager pager = home.findViewById(R.id.pager);
        // Three pages: people, likes and chat.
        assertEquals(3, pager.getAdapter().getCount());

        RecyclerView people = list(PeopleFragmentHistory.class);
        assertTrue(people.getAdapter() instanceof PeopleAdapter);
        assertEquals(List.of("Anna", "Petr", "Jan", "Eva", "Marta"), names(people));
        assertEquals(View.GONE, page(PeopleFragmentHistory.class).findViewById(R.id.status_text).getVisibility());

        pager.setCurrentItem(1);
        // With no paid flag the signed-in user is expected to get blurred likes.
        assertTrue(list(LikesFragment.class).getAdapter() instanceof LikesAdapterBlur);
        pager.setCurrentItem(2);
        RecyclerView chat = list(ChatFragmentTest.class);
        assertTrue(chat.getAdapter() instanceof ChatAdapter);
        assertEquals("Anna", names(chat).get(0));
    }

    @Test
    public void likesAreClearForAPaidUser() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("monthly_paid", "true").commit();
        start();
        assertTrue(list(LikesFragment.class).getAdapter() instanceof LikesAdapter);
    }

    @Test
    public void swipeToRefreshReloadsThePeople() throws Exception {
        start();
        list(PeopleFragmentHistory.class);
        SwipeRefreshLayout swipe = page(PeopleFragmentHistory.class).findViewById(R.id.swipe_container);
        // The refresh listener is a private field with no public getter, so reflection fetches it
        // to trigger a refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int before = backendLog().length();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> backendLog().indexOf("api/user/relate_no", before) > 0);
        assertTrue(backendLog().indexOf("request POST api.backend.example/api/user/relate_no", before) > 0);
        // The spinner is expected to be cleared once the reload request has been logged.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void locationFixOfZeroSavesTheFallbackCoordinatesUntilTheScreenCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // A new Location has latitude and longitude 0. The test expects such a fix to be replaced
        // by the fallback coordinates 50 and 14.4 when saved.
        Location zero = new Location(LocationManager.GPS_PROVIDER);
        zero.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, zero);
        start();
        // Longitude is stored under the key "longtitude", as Me spells it.
        idleUntil(() -> me().contains("longtitude"));
        assertEquals(50f, me().getFloat("latitude", 0), 0);
        assertEquals(14.4f, me().getFloat("longtitude", 0), 0);

        controller.destroy();
        me().edit().remove("latitude").remove("longtitude").commit();
        // The later time makes this a newer fix. After destroy it is expected to be ignored, so no
        // coordinates are saved.
        zero.setTime(System.currentTimeMillis() + 5000);
        shadowOf(manager).simulateLocation(zero);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(me().contains("longtitude"));
    }

    @Test
    public void closingTheLikesScreenEndsItsSocket() throws Exception {
        int before = backendLog().length();
        start();
        home.<ViewPager>findViewById(R.id.pager).setCurrentItem(1);
        list(LikesFragment.class);
        // The likes adapters open a socket once the page has loaded. Destroying the activity
        // detaches them through LikesFragment.onDestroyView, and the disconnect is expected in the
        // log.
        idleUntil(() -> backendLog().indexOf("socket connected", before) > 0);
        controller.destroy();
        idleUntil(() -> backendLog().indexOf("socket disconnected", before) > 0);
        assertTrue(backendLog().indexOf("socket disconnected", before) > 0);
    }

    @Test
    public void withoutThePermissionTheScreenAsksForIt() throws Exception {
        start();
        // No permission was granted, so after this wait the screen is expected to have requested
        // it and to show the explanation dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8100));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.location_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        while (opened.getComponent() == null) { // the permission request comes first
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }
}
