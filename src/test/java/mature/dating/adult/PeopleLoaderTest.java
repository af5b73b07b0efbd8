/*
 * Exercises PeopleFragmentHistory.AppListLoader under Robolectric against a local backend whose
 * printed request log the tests read back. Each test clears the static state a previous test
 * changed, signs in user u0, then runs loadInBackground on a worker thread while the test thread
 * idles the main looper. The assertions check the request the backend printed (endpoint, query and
 * JSON body), the parsed and ordered list, the static users_all flag, and that no Volley
 * dispatcher threads stay alive after loads.
 */
package mature.dating.adult;

import static mature.dating.adult.TestSupport.backendLog;
import static mature.dating.adult.TestSupport.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import mature.dating.adult.fragments.PeopleFragmentHistory;
import mature.dating.adult.models.People;
import mature.dating.adult.utils.Me;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The people loader against the backend stand-in: endpoint, filter, parse, sort, privacy flag. */
@RunWith(RobolectricTestRunner.class)
public class PeopleLoaderTest {
    private Activity activity;

    @Before
    public void setUp() {
        // reset must run first so the static flags and privacy answer that an earlier test changed
        // do not leak into this one; signIn then writes u0's id, token, name and birthday.
        TestSupport.reset();
        TestSupport.signIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ArrayList<People> load() throws Exception {
        // Each call builds a fresh loader for u0; the reload test passes one loader twice instead.
        return load(new PeopleFragmentHistory.AppListLoader(activity, "u0", null));
    }

    /** Loads on a thread of its own, as the loader manager does, while the main looper delivers the privacy answer. */
    private static ArrayList<People> load(PeopleFragmentHistory.AppListLoader loader) throws Exception {
        // The FutureTask keeps the loader's result or its exception and leaves the test thread
        // free to drive the main looper.
        FutureTask<ArrayList<People>> task = new FutureTask<>(loader::loadInBackground);
        new Thread(task).start();
        // idleUntil gives up after 1000 rounds, but task.get() still blocks until the load ends
        // and rethrows its failure wrapped in an ExecutionException.
        TestSupport.idleUntil(task::isDone);
        return task.get();
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; a request queue that is started and never
        // stopped keeps its dispatchers, so the count grows.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The last people request that the stand-in printed: "path?query body". */
    private static String lastPeopleRequest() {
        String log = backendLog();
        // lastIndexOf picks the latest people request when one test loads several times; every
        // endpoint the loader may pick begins with relate_no, so one prefix finds them all.
        int at = log.lastIndexOf("request POST api.backend.example/api/user/relate_no");
        // For the log line "request POST api.backend.example/api/user/relate_no?_id=u0 {...}" this
        // yields "relate_no?_id=u0 {...}", up to the end of that line.
        return log.substring(at + "request POST api.backend.example/api/user/".length(), log.indexOf('\n', at));
    }

    private static List<String> names(List<People> people) {
        return people.stream().map(People::getFirst_name).collect(Collectors.toList());
    }

    @Test
    public void picksTheEndpointByPrivacyAnswerAndPaidStatus() throws Exception {
        // future is an hour ahead in epoch seconds, so future - 7200 is an hour past: an expired
        // paytime, which must fall back to relate_no.
        long future = System.currentTimeMillis() / 1000 + 3600;
        Object[][] cases = {
                // privacy answer, paid by (me's key or monthly_paid), value, endpoint
                {"all", null, null, "relate_no?"},
                {"all", "monthly_paid", "true", "relate_no_all_total?"},
                {"all", "paytimeAndroid", future - 7200, "relate_no?"},
                {"mature", "payableAndroid", "true", "relate_no_all_mature?"},
                {"mature", "paytimeAndroid", future, "relate_no_all_mature?"},
                {"mature", "monthly_paid", "false", "relate_no_mature?"},
        };
        // Each case starts unpaid: the default preferences are cleared and both pay keys are
        // removed, so no case inherits a payment.
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
            me().edit().remove("payableAndroid").remove("paytimeAndroid").commit();
            // monthly_paid lives in the default preferences as a string; a Long value is a paytime
            // stored in me as an int; a null key leaves the user unpaid.
            if ("monthly_paid".equals(c[1])) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("monthly_paid", (String) c[2]).commit();
            } else if (c[2] instanceof Long) {
                me().edit().putInt((String) c[1], (int) (long) (Long) c[2]).commit();
            } else if (c[1] != null) {
                me().edit().putString((String) c[1], (String) c[2]).commit();
            }
            TestSupport.privacy((String) c[0]);
            // the flag that an earlier answer left says the opposite: this load's answer decides
            PeopleFragmentHistory.users_all = "all".equals(c[0]) ? "false" : "true";
            load();
            // The trailing "_id=u0 " checks that the query carries u0's id and is followed by the
            // space before the body.
            assertTrue(c[0] + " " + c[1], lastPeopleRequest().startsWith(c[3] + "_id=u0 "));
        }
    }

    @Test
    public void postsTheFilterFromTheSavedSettingsAndCoordinates() throws Exception {
        load();
        JSONObject fresh = new JSONObject(lastPeopleRequest().split(" ", 2)[1]);
        assertEquals(50, fresh.getDouble("lat"), 0);
        assertEquals(14.4, fresh.getDouble("long"), 0);
        assertEquals("-157766400", fresh.getString("birthday"));
        assertFalse(fresh.has("gender") || fresh.has("age") || fresh.has("distanceTop") || fresh.has("locale"));

        me().edit().putFloat("latitude", 50.08f).putFloat("longtitude", 14.42f)
                .putBoolean("settings_men", false).putBoolean("settings_women", true)
                .putString("settings_language", "cs").putInt("settings_ageTop", 60).putInt("settings_ageDown", 50)
                .putInt("settings_distanceTop", 100).putInt("settings_distanceDown", 0).commit();
        ArrayList<People> people = load();
        JSONObject filter = new JSONObject(lastPeopleRequest().split(" ", 2)[1]);
        // The coordinates were stored as floats, and 50.08f is not exactly 50.08 as a double,
        // hence the tolerance.
        assertEquals(50.08, filter.getDouble("lat"), 1e-4);
        assertEquals(14.42, filter.getDouble("long"), 1e-4);
        // With men off and women on, the body asks for gender "female".
        assertEquals("female", filter.getString("gender"));
        assertEquals("cs", filter.getString("locale"));
        assertEquals(60, filter.getInt("ageTop"));
        assertEquals(50, filter.getInt("ageDown"));
        // A saved distanceTop of 100 (km) is posted as 100000, a factor of 1000.
        assertEquals(100000, filter.getInt("distanceTop"));
        assertEquals(0, filter.getInt("distanceDown"));
        // The stand-in applies the filter: women aged 50 to 60 within 100 km.
        assertEquals(List.of("Anna"), names(people));
    }

    @Test
    public void parsesThePeopleAndSortsThemByOnlineNewestFirst() throws Exception {
        ArrayList<People> people = load();
        assertEquals(List.of("Anna", "Petr", "Jan", "Eva", "Marta"), names(people));
        People anna = people.get(0);
        assertEquals("u1", anna.get_id());
        assertEquals(10, anna.getDistance());
        assertEquals(Boolean.FALSE, anna.getGender());
        assertEquals("https://api.backend.example/pictures/anna.png", anna.getPicture());
        assertEquals("See you on Sunday?", anna.getMessage());
        assertEquals(Boolean.FALSE, anna.getMessageSeen());
        People jan = people.get(2);
        assertEquals(Boolean.TRUE, jan.getGender());
        // A missing picture or message comes back as an empty string, not null.
        assertEquals("", jan.getPicture());
        assertEquals(Boolean.TRUE, jan.getMessageSeen());
        assertEquals("", people.get(1).getMessage());
    }

    @Test
    public void aReloadLeavesTheListThatAnEarlierLoadHandedOn() throws Exception {
        PeopleFragmentHistory.AppListLoader loader = new PeopleFragmentHistory.AppListLoader(activity, "u0", null);
        me().edit().putBoolean("settings_men", false).putBoolean("settings_women", true).commit();
        ArrayList<People> women = load(loader);
        List<String> shown = names(women);
        me().edit().putBoolean("settings_men", true).putBoolean("settings_women", false).commit();
        ArrayList<People> men = load(loader);
        // shown is copied before the second load; comparing it with names(women) afterwards proves
        // the reload built a new list instead of refilling the one already handed on.
        assertEquals(List.of("Anna", "Eva", "Marta"), shown);
        assertEquals(shown, names(women));
        assertEquals(List.of("Petr", "Jan"), names(men));
    }

    @Test
    public void freshInstallWithNoSignedInUserStillLoads() throws Exception {
        me().edit().clear().commit();
        // With me cleared, the request still goes out, with an empty _id and birthday, and all 6
        // people come back.
        ArrayList<People> people = load(new PeopleFragmentHistory.AppListLoader(activity, new Me(activity).loadId(), null));
        assertEquals(6, people.size());
        assertTrue(lastPeopleRequest().startsWith("relate_no?_id= {\"_id\":\"\",\"lat\":50,\"long\":14.4,\"birthday\":\"\"}"));
    }

    @Test
    public void noNetworkGivesNoListAndSendsNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the load return null; an unchanged log length proves no
        // request reached the backend.
        shadowOf(manager).setActiveNetworkInfo(null);
        int before = backendLog().length();
        assertNull(load());
        assertEquals(before, backendLog().length());
    }

    @Test
    public void privacyAnswerSetsTheFlag() throws Exception {
        // Starting from "false" shows that the backend's default answer, restored by reset, flips
        // the flag to "true".
        PeopleFragmentHistory.users_all = "false";
        load();
        assertEquals("true", PeopleFragmentHistory.users_all);
    }

    @Test
    public void loadsLeaveNoRequestQueueRunning() throws Exception {
        // The baseline counts dispatchers that were already running before these loads.
        long before = volleyThreads();
        for (int i = 0; i < 3; i++) {
            load();
        }
        // Dispatcher threads end some time after their queue stops, so the count is polled before
        // the assertion, whose message shows both counts.
        TestSupport.idleUntil(() -> volleyThreads() <= before);
        assertTrue(volleyThreads() + " of " + before, volleyThreads() <= before);
    }
}
