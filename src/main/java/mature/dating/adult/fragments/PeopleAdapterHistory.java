/*
 * Binds a list of People records to RecyclerView cards. Each card shows the person's first name,
 * their distance in kilometres, a round photo or a single shared placeholder, and an online marker
 * computed from their last-seen time in seconds. The layout manager inflates a card through
 * onCreateViewHolder, wraps it in MyViewHolder, and fills it from mDataset in onBindViewHolder.
 * Tapping a card copies the person's profile fields into intent extras and opens DetailActivity2;
 * no network message is sent on tap.
 */
package mature.dating.adult.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mature.dating.adult.R;
import mature.dating.adult.activities.DetailActivity2;
import mature.dating.adult.models.People;
import mature.dating.adult.utils.CircleTransform;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

public class PeopleAdapterHistory extends RecyclerView.Adapter<PeopleAdapterHistory.MyViewHolder> {
    /**
     * Held by reference from the caller and read live at both bind time and click time, so the
     * caller must notify the adapter after changing the list.
     */
    private ArrayList<People> mDataset;
    public Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PeopleAdapterHistory(ArrayList<People> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
        // Loads Joda time-zone data so that DateTime.now() in onBindViewHolder can resolve the
        // default zone.
        JodaTimeAndroid.init(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int view_type) {
        View v = null;
        // API 19 and lower use the small card, and newer devices use card_item; view_type is
        // unused because every row has the same layout, and both layouts must contain the ids
        // MyViewHolder looks up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_card_item, parent, false);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false);
        }
        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int p) {
        final String to = mContext.getResources().getString(R.string.to);
        // Skips binding when p is past the end of the list; the size-not-zero test is already
        // implied by the first test for any p of zero or more.
        if(mDataset.size() > p && mDataset.size() != 0) {
            final People user;
            try {
                user = mDataset.get(p);

                // A null entry takes the same early return as an exception, so the holder keeps
                // whatever it showed before.
                if (user == null)
                    throw new Exception("Out of boundaries");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            final String name = user.getFirst_name();

            final int distance = user.getDistance();
            final String startDate = user.getStartDate();
            final String endDate = user.getEndDate();
            // An empty string selects the placeholder further down instead of a Picasso load.
            final String image = user.getPicture();
            final DateTime date = DateTime.now();
            // Seen within 30 minutes counts as online, within 12 hours as recently online
            Long onlineThreshold = date.minusMinutes(30).getMillis() / 1000;
            Long notOnlineThreshold = date.minusMinutes(720).getMillis() / 1000;
            try {
                // getOnline() holds seconds since the epoch, to match the thresholds above. With
                // now at 1,700,000,000 s, the cut-offs are 1,699,998,200 and 1,699,956,800. A
                // value that fails to parse is caught, and the indicator is hidden.
                Long user_online = Long.valueOf(user.getOnline()).longValue();
                if (user_online  > onlineThreshold){
                    holder.mNotification.setVisibility(View.VISIBLE);
                    // These rows use the online and not_online drawables rather than the _1
                    // variants used by PeopleAdapter.
                    Picasso.with(mContext).load(R.drawable.online).into(holder.mNotification);
                }else if(user_online  > notOnlineThreshold){
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.not_online).into(holder.mNotification);

                }else{
                    holder.mNotification.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.mNotification.setVisibility(View.GONE);
            }


            holder.mTextView.setText(name);
            holder.mText.setText(distance + " km");
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, not taken from p, so the tap
                    // opens whoever is in that row now; NO_POSITION (-1) means the row is being
                    // removed or is not yet laid out, and nothing happens.
                    Integer index = holder.getAdapterPosition();
                    if(mDataset.size() > index && index != RecyclerView.NO_POSITION) {
                        People user = mDataset.get(index);
                        // Every extra key carries the DetailActivity2 prefix, and the detail
                        // screen must read them back under the same keys.
                        Intent intent = new Intent(mContext, DetailActivity2.class);
                        intent.putExtra("mature.dating.adult.DetailActivity2.name", user.getFirst_name());
                        intent.putExtra("mature.dating.adult.DetailActivity2.picture", user.getPicture());
                        intent.putExtra("mature.dating.adult.DetailActivity2.picture1", user.getPicture1());
                        intent.putExtra("mature.dating.adult.DetailActivity2.picture2", user.getPicture2());
                        intent.putExtra("mature.dating.adult.DetailActivity2.picture3", user.getPicture3());
                        intent.putExtra("mature.dating.adult.DetailActivity2.picture4", user.getPicture4());
                        intent.putExtra("mature.dating.adult.DetailActivity2.birthday", user.getUser_birthday());
                        intent.putExtra("mature.dating.adult.DetailActivity2.about", user.getAbout());
                        intent.putExtra("mature.dating.adult.DetailActivity2.id", user.get_id());
                        intent.putExtra("mature.dating.adult.DetailActivity2.education", user.getEducation());
                        intent.putExtra("mature.dating.adult.DetailActivity2.online", user.getOnline());
                        intent.putExtra("mature.dating.adult.DetailActivity2.work", user.getWork());
                        intent.putExtra("mature.dating.adult.DetailActivity2.hobbies", user.getHobbies());
                        intent.putExtra("mature.dating.adult.DetailActivity2.gender", user.getGender());
                        intent.putExtra("mature.dating.adult.DetailActivity2.location", user.getLocation());
                        intent.putExtra("mature.dating.adult.DetailActivity2.androidID", user.getAndroidID());
                        intent.putExtra("mature.dating.adult.DetailActivity2.iosID", user.getIosID());
                        intent.putExtra("mature.dating.adult.DetailActivity2.latitude", user.getlatitude());
                        // The activity is started from the context given to the constructor, and
                        // nothing else happens on tap.
                        mContext.startActivity(intent);
                    }
                }
            });
            // A non-empty URL is loaded by Picasso and cropped round by CircleTransform; an empty
            // one uses the bundled placeholder.
            if(!image.equals("")) {

                Picasso.with(mContext).load(image).transform(new CircleTransform()).into(holder.mImageView);


            }else{
                // One placeholder serves every person; it is decoded on each bind and made
                // circular to match the CircleTransform photos.
                Bitmap imageMap  = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
                RoundedBitmapDrawable roundedDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), imageMap);
                roundedDrawable.setCircular(true);
                holder.mImageView.setImageDrawable(roundedDrawable);
            }

        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so onBindViewHolder is only reached when mDataset exists.
        return mDataset != null ? mDataset.size() : 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
        public CardView mCardView;
        public TextView mText;
        public ImageView mNotification;

        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mText = v.findViewById(R.id.tv_blah);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
        }
    }

    /**
     * Converts a seconds-since-epoch string into month/day/year text in the device's default time
     * zone; empty input returns an empty string, and non-numeric input makes parseLong throw. The
     * seconds are multiplied by 1000 for Date, so 1,700,000,000 becomes 1,700,000,000,000
     * milliseconds.
     */
    private String getDate(String seconds) {
        if (seconds.equals("")) {
            return "";
        }
        Long val = Long.parseLong(seconds);
        Date date = new Date(val * 1000);
        SimpleDateFormat formatterY = new SimpleDateFormat("yyyy");
        SimpleDateFormat formatterM = new SimpleDateFormat("MM");
        SimpleDateFormat formatterD = new SimpleDateFormat("dd");
        String y = "";
        String m = "";
        String d = "";

        if (formatterY.format(date).split("").length > 2) {
            y = formatterY.format(date);
        } else {
            y = "0" + formatterY.format(date);
        }

        if (formatterM.format(date).split("").length > 2) {
            m = formatterM.format(date);
        } else {
            m = "0" + formatterM.format(date);
        }

        if (formatterD.format(date).split("").length > 2) {
            d = formatterD.format(date);
        } else {
            d = "0" + formatterD.format(date);
        }

        return m + "/" + d + "/" + y;
    }

    /**
     * Shows a long toast on mContext, printing rather than throwing any exception raised while
     * building or showing it.
     */
    private void makeToast(String message) {
        try {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
