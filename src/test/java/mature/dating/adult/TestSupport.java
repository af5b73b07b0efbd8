package mature.dating.adult;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mature.dating.adult.fragments.ChatFragmentTest;
import mature.dating.adult.fragments.PeopleFragmentHistory;
import mature.dating.adult.models.People;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the tests, which run against the backend stand-in (stubs/backend/run.sh). */
final class TestSupport {
    private TestSupport() {
    }

    /** Clears the app's static state that one test would leave for the next. */
    static void reset() {
        PeopleFragmentHistory.alreadyCalled = false;
        PeopleFragmentHistory.users_all = "all";
        ChatFragmentTest.bold = "";
        ChatFragmentTest.boldMessage = "";
        privacy(null);
    }

    /** Has the backend stand-in give this privacy answer, or its default for null. */
    static void privacy(String answer) {
        try {
            Path file = Paths.get(System.getProperty("backend.log")).resolveSibling("privacy");
            if (answer == null) {
                Files.deleteIfExists(file);
            } else {
                Files.write(file, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("run the tests with stubs/backend/run.sh", e);
        }
    }

    /** Me's preferences, where a sign-in leaves the user (the README lists the keys). */
    static SharedPreferences me() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("me", Context.MODE_PRIVATE);
    }

    static void signIn() {
        me().edit().putString("id", "u0").putString("token", "token-u0")
                .putString("first_name", "Karel").putString("birthday", "-157766400").commit();
    }

    /** Runs the main looper, giving the loaders and the network time, until done or 50 s of its clock. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** What the backend stand-in has printed so far. */
    static String backendLog() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("backend.log"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("run the tests with stubs/backend/run.sh", e);
        }
    }

    static People person(String id, String name, long seenSecondsAgo, String picture, boolean male, String birthday) {
        String online = String.valueOf(System.currentTimeMillis() / 1000 - seenSecondsAgo);
        return new People(id, "About " + name, name, picture, "", "", "", "", "", birthday, "School",
                "Work", "Hobbies", "Town", "", "", "50.1", "", "", "", "", "", new ArrayList<>(),
                online, male, "", 0, RuntimeEnvironment.getApplication());
    }
}
