/*
 * Binds a list of People to card rows in a chat list and opens ChatActivity when a row is tapped.
 * The layout manager calls onCreateViewHolder to inflate a card and onBindViewHolder to fill it.
 * Binding sets the name, the last message, a round picture, an online badge worked out from a
 * timestamp in seconds, and an unread marker. Binding and the click handler both index the one
 * list passed to the constructor, which is kept by reference, so the caller must notify the
 * adapter after changing that list. The static bold fields on ChatFragmentTest are read while
 * binding and cleared on click.
 */
package mature.dating.adult.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;

import mature.dating.adult.R;
import mature.dating.adult.activities.ChatActivity;
import mature.dating.adult.models.People;
import mature.dating.adult.utils.CircleTransform;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    /**
     * The caller's list, held without copying; getItemCount, onBindViewHolder and the click
     * handler all read it by position.
     */
    private ArrayList<People> mDataset;
    public Context mContext;
    private Socket socket;

    // Provide a reference to the views for each data item

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public TextView mTextView;
        public ImageView mImageView;
        public ImageView mNotification;
        public ImageView mNotification2;
        public TextView mText;

        /**
         * Looks up each child view once per inflated card, so binding a recycled holder does no
         * view searches.
         */
        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mText = v.findViewById(R.id.tv_blah);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
            mNotification2 = v.findViewById(R.id.notification2);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ChatAdapter(ArrayList<People> myDataset, Context context) {

        //Connect to the chat server
        try {
            socket = IO.socket("https://chat-backend.example/");
        } catch(URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }

        mDataset = myDataset;

        mContext = context;

        // Loads Joda's time zone data before onBindViewHolder calls DateTime.now.
        JodaTimeAndroid.init(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ChatAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        // create a new view
        View v;

        // viewType is ignored, so the adapter has one holder type. Only the layout changes: KitKat
        // and older get the smaller card, and both layouts must contain every id MyViewHolder
        // looks up.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.small_card_item, parent, false);

        } else{

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item, parent, false);
        }

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        String to = mContext.getResources().getString(R.string.to);

        Boolean messageSeen = true;
        Boolean messageIsForMe = false;

        // Guards against a position past the end of the list, for example when the list shrank
        // before the adapter was notified. The row is then left unbound.
        if(mDataset.size() <= position || mDataset.size() == 0) {
            return;
        }

        People item = null;

        try {
            item = mDataset.get(position);
            if(item == null) {
                throw  new Exception("Out of boundaries");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        messageSeen = item.getMessageSeen();
        messageIsForMe = item.getMessageIsForMe();

        String onlineStatus = item.getOnline();
        String id = item.get_id();
        String name = item.getFirst_name();
        String message = item.getMessage();
        String picture = item.getPicture();
        Boolean gender = item.getGender();

        // Online status is a timestamp in seconds
        DateTime currentTime = DateTime.now();
        // Both cut-offs are turned from milliseconds into seconds to match the status value.
        // Example: at 100,000 s, thirtyMinutesAgo is 98,200 and twelveHoursAgo is 56,800. A status
        // of 99,000 shows online_1, 60,000 shows not_online_1, and 50,000 hides the badge.
        Long thirtyMinutesAgo = currentTime.minusMinutes(30).getMillis()/1000;
        Long twelveHoursAgo = currentTime.minusMinutes(720).getMillis()/1000;

        try {
            // A null or non-numeric status throws here, and the catch below then hides the online
            // badge and skips the unread marker.
            Long onlineStatusLong = Long.parseLong(onlineStatus);

            // The checks run from newest to oldest, so a status newer than thirty minutes never
            // reaches the twelve-hour branch.
            if(onlineStatusLong > thirtyMinutesAgo) {
                holder.mNotification.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.online_1).into(holder.mNotification);
            } else if(onlineStatusLong > twelveHoursAgo) {
                holder.mNotification.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.not_online_1).into(holder.mNotification);
            } else {
                holder.mNotification.setVisibility(View.GONE);
            }

            // Bold text and the visible marker appear only for an unseen message addressed to this
            // user. Every other case resets the typeface and hides the marker, so a recycled row
            // does not keep an earlier row's unread styling.
            if(!messageSeen && messageIsForMe) {
                holder.mText.setTypeface(null, Typeface.BOLD);
                Picasso.with(mContext).load(R.drawable.not).into(holder.mNotification2);
                holder.mNotification2.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setTypeface(null, Typeface.NORMAL);
                Picasso.with(mContext).load(R.drawable.not).into(holder.mNotification2);
                holder.mNotification2.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.mNotification.setVisibility(View.GONE);
        }

        // An empty message empties the text, so a recycled row shows no earlier message, and turns
        // it to the primary colour.
        if(message.equals("")) {
            holder.mText.setText(message);
            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            holder.mText.setText(message);
            holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
        }

        //Populate bold if there is a message
        if(ChatFragmentTest.bold.equals(id)) {
            holder.mText.setTypeface(null, Typeface.BOLD);
            holder.mText.setText(ChatFragmentTest.boldMessage);
        }

        holder.mTextView.setText(name);

        // A new listener is set on every bind and replaces the one from the row's previous item.
        // The handler reads the holder, not the captured item, so it acts on whatever the row
        // shows when it is clicked.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the static bold fields stops the highlight from coming back when this
                // row is bound again.
                holder.mText.setTypeface(null, Typeface.NORMAL);
                ChatFragmentTest.bold = "";
                ChatFragmentTest.boldMessage = "";

                // The position is read at click time because the row may have moved since binding.
                // NO_POSITION means the holder has no current position.
                Integer adapterPosition = holder.getAdapterPosition();
                People people;

                // NO_POSITION is negative, so the size check alone would not catch it. The size
                // check covers a list that shrank after binding.
                if(mDataset.size() <= adapterPosition || adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }else {

                    people = mDataset.get(adapterPosition);

                    // Each profile field goes in under its own key starting with the ChatActivity
                    // package prefix, and ChatActivity reads them back by those exact strings.
                    // callee is fixed to "chat" for launches from this list.
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("mature.dating.adult.ChatActivity.name", people.getFirst_name());
                    intent.putExtra("mature.dating.adult.ChatActivity.picture", people.getPicture());
                    intent.putExtra("mature.dating.adult.ChatActivity.picture1", people.getPicture1());
                    intent.putExtra("mature.dating.adult.ChatActivity.picture2", people.getPicture2());
                    intent.putExtra("mature.dating.adult.ChatActivity.picture3", people.getPicture3());
                    intent.putExtra("mature.dating.adult.ChatActivity.picture4", people.getPicture4());
                    intent.putExtra("mature.dating.adult.ChatActivity.birthday", people.getUser_birthday());
                    intent.putExtra("mature.dating.adult.ChatActivity.about", people.getAbout());
                    intent.putExtra("mature.dating.adult.ChatActivity.id", people.get_id());
                    intent.putExtra("mature.dating.adult.ChatActivity.education", people.getEducation());
                    intent.putExtra("mature.dating.adult.ChatActivity.work", people.getWork());
                    intent.putExtra("mature.dating.adult.ChatActivity.hobbies", people.getHobbies());
                    intent.putExtra("mature.dating.adult.ChatActivity.location", people.getLocation());
                    intent.putExtra("mature.dating.adult.ChatActivity.androidID", people.getAndroidID());
                    intent.putExtra("mature.dating.adult.ChatActivity.iosID", people.getIosID());
                    intent.putExtra("mature.dating.adult.ChatActivity.online", people.getOnline());
                    intent.putExtra("mature.dating.adult.ChatActivity.callee", "chat");
                    intent.putExtra("mature.dating.adult.ChatActivity.gender", people.getGender());
                    intent.putExtra("mature.dating.adult.ChatActivity.latitude", people.getlatitude());

                    // mContext starts the activity. If it is not an Activity context, Android
                    // needs the new-task flag for this call.
                    mContext.startActivity(intent);
                }
            }
        });

        // An empty picture URL skips the Picasso load and empties the image, so a recycled row shows
        // no earlier person's picture.
        if (!picture.equals("")) {

            // Loading into the same ImageView replaces any Picasso request still pending for it,
            // so a slow load for an earlier item cannot overwrite this picture.
            Picasso.with(mContext).load(picture).transform(new CircleTransform()).into(holder.mImageView);
        } else {
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing when it
        // measures itself.
        if(mDataset != null) {
            return mDataset.size();
        } else {
            return 0;
        }
    }

    private void makeToast(String message) {

        try {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
