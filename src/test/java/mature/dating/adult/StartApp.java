/*
 * Runs the whole app from HomeActivity on a phone-sized xhdpi screen with native graphics, so
 * views really draw. It seeds the me preferences as a signed-in, unpaid user, then alternates
 * idling the main looper with real sleeps until the people fragment's recycler view holds cards.
 * It prints the status text, each card's two texts and its online badge, and saves the window's
 * rendering as a PNG.
 */
package mature.dating.adult;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.time.Duration;

import mature.dating.adult.activities.HomeActivity;
import mature.dating.adult.fragments.PeopleFragmentHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not one of the tests: runs the app from HomeActivity in its host,
 * Robolectric, against the backend stand-in, prints what the people screen shows and writes a
 * screenshot to target/start.png. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // As a sign-in would leave it: a signed-in user who has not paid.
        RuntimeEnvironment.getApplication().getSharedPreferences("me", Context.MODE_PRIVATE).edit()
                .putString("id", "u0").putString("token", "token-u0")
                .putString("first_name", "Karel").putString("birthday", "-157766400").commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View people = null;
        RecyclerView grid = null;
        // Up to 600 rounds of 50 ms looper time; the fragments are searched each round because the
        // people fragment and its view may appear only later, and the loop stops once the grid has
        // a child.
        for (int i = 0; i < 600 && (grid == null || grid.getChildCount() == 0); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only advances the main looper; the real sleep gives the loader and network
            // threads time to run.
            Thread.sleep(10);
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PeopleFragmentHistory && fragment.getView() != null) {
                    people = fragment.getView();
                    grid = people.findViewById(R.id.rv_recycler_view);
                }
            }
        }
        // A further 50 rounds after the first cards show let the remaining main-thread work settle
        // before anything is read or drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        TextView status = people.findViewById(R.id.status_text);
        System.out.println("People screen, status: \"" + status.getText() + "\" ("
                + (status.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ")");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            System.out.println("  card: " + ((TextView) card.findViewById(R.id.tv_text)).getText()
                    + ", " + ((TextView) card.findViewById(R.id.tv_blah)).getText()
                    + (card.findViewById(R.id.notification).getVisibility() == View.VISIBLE ? ", online badge" : ""));
        }

        View screen = home.getWindow().getDecorView();
        // The qualifiers give w411dp at xhdpi, 2 px per dp, so the screen is 822 px wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect; the target directory
            // must already exist for the stream to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
