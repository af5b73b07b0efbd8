/*
 * Robolectric tests that bind each card adapter to a RecyclerView in a plain host activity, read
 * the bound views, and tap cards to check which screen opens and what it shows. show attaches an
 * adapter and runs the main looper so rows are laid out, and text and image read a row's views by
 * position. tap clicks a card and returns the started intent, and shown runs the started screen
 * with that intent and reads one view. Colours are checked by the centre pixel of a drawable's
 * bitmap, which native graphics mode makes real.
 */
package mature.dating.adult;

import static android.os.Looper.getMainLooper;
import static mature.dating.adult.TestSupport.backendLog;
import static mature.dating.adult.TestSupport.idleUntil;
import static mature.dating.adult.TestSupport.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import mature.dating.adult.activities.ChatActivity;
import mature.dating.adult.activities.DetailActivity2;
import mature.dating.adult.activities.DetailActivityLikes;
import mature.dating.adult.fragments.ChatAdapter;
import mature.dating.adult.fragments.ChatFragmentTest;
import mature.dating.adult.fragments.LikesAdapter;
import mature.dating.adult.fragments.LikesAdapterBlur;
import mature.dating.adult.fragments.PeopleAdapter;
import mature.dating.adult.models.People;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each kind of card binds as its adapter says, and a tap opens its screen, which shows the person. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {
    /**
     * Expected centre pixels: GREEN and ORANGE for a people card's badge, BLUE and PINK for the
     * placeholder picture of a man and a woman.
     */
    private static final int GREEN = Color.rgb(46, 160, 67), ORANGE = Color.rgb(245, 158, 11);
    private static final int BLUE = Color.rgb(37, 99, 235), PINK = Color.rgb(219, 39, 119);
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
        // setup takes the host through create, start and resume so it can show views and start
        // activities.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        // Running the main looper lets the list lay out its rows. getChildAt then matches adapter
        // positions only while every row is on screen and nothing is scrolled.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    private static TextView text(RecyclerView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    private static ImageView image(RecyclerView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    private static int centre(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only these two drawable types are handled, and any other fails the cast. The centre
        // pixel avoids the transparent corners of a rounded picture.
        Bitmap bitmap = drawable instanceof RoundedBitmapDrawable
                ? ((RoundedBitmapDrawable) drawable).getBitmap() : ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps the card and returns the screen that it started. */
    private Intent tap(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.card_view).performClick();
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shown(Class<? extends DetailActivity2> screen, Intent intent, int id) {
        // The first build only supplies a Context for setClass. The second runs the screen's
        // onCreate on the tapped card's extras.
        intent.setClass(Robolectric.buildActivity(screen).get(), screen);
        return ((TextView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(id)).getText().toString();
    }

    @Test
    public void cardLayoutsHoldEveryViewTheirHoldersLookUp() {
        int[] ids = {R.id.card_view, R.id.tv_text, R.id.tv_blah, R.id.iv_image, R.id.notification, R.id.notification2};
        for (int layout : new int[]{R.layout.card_item, R.layout.small_card_item, R.layout.card_item_grid}) {
            View card = activity.getLayoutInflater().inflate(layout, null);
            // card_item_grid's holders (People and Likes adapters) look up all but notification2.
            for (int i = 0; i < (layout == R.layout.card_item_grid ? ids.length - 1 : ids.length); i++) {
                // The message is the id's entry name, so a failure names the missing view.
                assertTrue(activity.getResources().getResourceEntryName(ids[i]), card.findViewById(ids[i]) != null);
            }
        }
    }

    @Test
    public void peopleCardShowsNameDistanceBadgeAndPlaceholder() throws Exception {
        // The third argument differs per row (10*60, 5*3600, 24*3600), and the test expects a
        // green badge, an orange badge and no badge for these rows. Empty pictures make the rows
        // fall back to placeholders by gender.
        ArrayList<People> people = new ArrayList<>(List.of(person("a", "Anna", 10 * 60, "", false, "0"),
                person("b", "Jan", 5 * 3600, "", true, "0"), person("c", "Eva", 24 * 3600, "", false, "0")));
        people.get(0).setDistance(12);
        RecyclerView list = show(new PeopleAdapter(people, activity));
        // The badges are filled in later, so the test waits until the second row has one.
        idleUntil(() -> image(list, 1, R.id.notification).getDrawable() != null);

        assertEquals("Anna", text(list, 0, R.id.tv_text).getText().toString());
        assertEquals("12 km", text(list, 0, R.id.tv_blah).getText().toString());
        assertEquals(GREEN, centre(image(list, 0, R.id.notification)));
        assertEquals(ORANGE, centre(image(list, 1, R.id.notification)));
        assertEquals(View.GONE, image(list, 2, R.id.notification).getVisibility());
        assertEquals(PINK, centre(image(list, 0, R.id.iv_image)));
        assertEquals(BLUE, centre(image(list, 1, R.id.iv_image)));
    }

    @Test
    public void peopleCardTapOpensTheDetailAndSendsTheVisit() throws Exception {
        RecyclerView list = show(new PeopleAdapter(new ArrayList<>(List.of(person("u1", "Anna", 60, "", false, "0"))), activity));
        // The log offset taken before the tap limits the searches to lines written after it.
        int before = backendLog().length();
        Intent detail = tap(list, 0);

        assertEquals(DetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("u1", detail.getStringExtra("mature.dating.adult.DetailActivity2.id"));
        assertEquals("School", detail.getStringExtra("mature.dating.adult.DetailActivity2.education"));
        assertEquals("Anna", shown(DetailActivity2.class, detail, R.id.detail_name));
        // The five profile texts appear in DetailActivity2's order, about through location, one
        // per line.
        assertEquals("About Anna\nSchool\nWork\nHobbies\nTown", shown(DetailActivity2.class, detail, R.id.detail_text));

        idleUntil(() -> backendLog().indexOf("client-visit:message", before) > 0);
        String log = backendLog();
        String visit = log.substring(log.indexOf("client-visit:message", before));
        // Cuts the log down to the single visit line so the checks below cannot match a later
        // line.
        visit = visit.substring(0, visit.indexOf('\n'));
        // The user field is the signed-in id and the recipient is the tapped person's. The time
        // must have 13 digits, as milliseconds since the epoch do for current dates.
        assertTrue(visit, visit.contains("\"user\":\"u0\"") && visit.contains("\"recipient\":\"u1\"")
                && visit.contains("\"username\":\"Karel\"") && visit.contains("\"recipientname\":\"Anna\"")
                && visit.matches(".*\"time\":\\d{13}.*"));
    }

    @Test
    public void likesCardShowsTheAgeCapsTheGridAndOpensTheDetail() throws Exception {
        LocalDate born = LocalDate.of(1968, 6, 15);
        // Noon UTC keeps the birth date on the same day in any zone within twelve hours of UTC.
        // The expected age is the whole years from that date to today.
        String birthday = String.valueOf(born.atTime(12, 0).toEpochSecond(ZoneOffset.UTC));
        ArrayList<People> people = new ArrayList<>(List.of(person("a", "Anna", 60, "", false, birthday),
                person("b", "Marta", 60, "", true, "791685555")));
        LikesAdapter adapter = new LikesAdapter(people, activity);
        RecyclerView list = show(adapter);

        assertEquals("Anna, " + Period.between(born, LocalDate.now()).getYears(), text(list, 0, R.id.tv_text).getText().toString());
        assertEquals("Marta", text(list, 1, R.id.tv_text).getText().toString());
        // The second person's placeholder is rounded but not circular.
        assertFalse(((RoundedBitmapDrawable) image(list, 1, R.id.iv_image).getDrawable()).isCircular());
        assertEquals(BLUE, centre(image(list, 1, R.id.iv_image)));

        Intent detail = tap(list, 1);
        assertEquals(DetailActivityLikes.class.getName(), detail.getComponent().getClassName());
        assertEquals("Marta", shown(DetailActivityLikes.class, detail, R.id.detail_name));

        ArrayList<People> many = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            many.add(person("p" + i, "P" + i, 60, "", true, "0"));
        }
        adapter.updateData(many);
        // Sixty people given through updateData show as 51 items, the cap named in the test.
        assertEquals(51, adapter.getItemCount());
    }

    @Test
    public void blurredLikesCardHidesTheNameAndIgnoresTaps() {
        RecyclerView list = show(new LikesAdapterBlur(new ArrayList<>(List.of(person("a", "Anna", 60, "", false, "0"))), activity));
        assertEquals(View.GONE, text(list, 0, R.id.tv_text).getVisibility());
        // A blurred card starts no screen, so tap returns null.
        assertNull(tap(list, 0));
    }

    @Test
    public void chatRowShowsTheMessageAndBoldMarkerAndOpensTheChat() {
        ArrayList<People> people = new ArrayList<>(List.of(person("a", "Anna", 60, "", false, "0"),
                person("b", "Jan", 60, "", true, "0")));
        people.get(1).setMessage("Hello");
        // The static marker fields live as long as the JVM, so they are set here before binding.
        ChatFragmentTest.bold = "b";
        ChatFragmentTest.boldMessage = "New message";
        RecyclerView list = show(new ChatAdapter(people, activity));

        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), text(list, 0, R.id.tv_blah).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.grey_900), text(list, 1, R.id.tv_blah).getCurrentTextColor());
        // The row whose id matches bold shows boldMessage instead of its own message, in bold.
        assertEquals("New message", text(list, 1, R.id.tv_blah).getText().toString());
        assertTrue(text(list, 1, R.id.tv_blah).getTypeface().isBold());

        Intent chat = tap(list, 1);
        // Tapping that row clears the marker and rebinds the row without bold; a null typeface
        // counts as not bold.
        assertEquals("", ChatFragmentTest.bold);
        Typeface cleared = text(list, 1, R.id.tv_blah).getTypeface();
        assertTrue(cleared == null || !cleared.isBold());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen's extras carry "chat" under the callee key with ChatActivity's prefix.
        assertEquals("chat", chat.getStringExtra("mature.dating.adult.ChatActivity.callee"));
        assertEquals("Jan", shown(ChatActivity.class, chat, R.id.detail_name));
    }

    @Test
    public void chatRowReusedForAPersonWithoutMessageOrPictureShowsNeither() throws Exception {
        ArrayList<People> people = new ArrayList<>(List.of(
                person("a", "Anna", 60, "https://api.backend.example/pictures/anna.png", false, "0"),
                person("b", "Jan", 60, "", true, "0")));
        people.get(0).setMessage("Hello");
        ChatAdapter adapter = new ChatAdapter(people, activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The holder is created and bound directly, without a list on screen, so the same holder
        // can be rebound to another person.
        ChatAdapter.MyViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        // The first person's picture loads asynchronously, so the test waits for a drawable.
        idleUntil(() -> row.mImageView.getDrawable() != null);
        assertEquals("Hello", row.mText.getText().toString());

        adapter.onBindViewHolder(row, 1);
        // The 500 ms let any load still pending from the first bind land, so a stale picture on
        // the reused row would show up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", row.mText.getText().toString());
        assertNull(row.mImageView.getDrawable());
    }
}
