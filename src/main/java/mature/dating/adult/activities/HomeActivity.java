package mature.dating.adult.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mature.dating.adult.R;
import mature.dating.adult.fragments.ChatFragmentTest;
import mature.dating.adult.fragments.LikesFragment;
import mature.dating.adult.fragments.PeopleFragmentHistory;

/** The start: the people, likes and chat screens as the pages of a ViewPager. */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.pager);
        // This adapter calls setUserVisibleHint on the pages, which the people screen relies on.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new PeopleFragmentHistory();
                }
                return position == 1 ? new LikesFragment() : new ChatFragmentTest();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    /** The string saved under key in the default shared preferences, or null. */
    public static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
