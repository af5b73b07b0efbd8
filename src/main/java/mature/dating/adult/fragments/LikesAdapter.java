/*
 * Fills a grid of profile cards from a list of People, showing each person's name with an age, an
 * online-status icon, and a round photo or a gender placeholder. The adapter keeps the caller's
 * list object itself, and updateData empties and refills that same object. Every bind connects the
 * adapter's Socket.IO client, and onDetachedFromRecyclerView disconnects it. Tapping a card reads
 * the item's current position and opens DetailActivityLikes with the person's profile fields as
 * extras.
 */
package mature.dating.adult.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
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

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mature.dating.adult.R;
import mature.dating.adult.activities.DetailActivityLikes;
import mature.dating.adult.models.People;
import mature.dating.adult.utils.CircleTransform;
import mature.dating.adult.utils.Me;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {
  /**
   * Stored by reference in the constructor, so edits the caller makes to the same list show up
   * here. getItemCount exposes at most 51 of its entries.
   */
  private ArrayList<People> mDataset;
  public Context mContext;

  /**
   * One Socket.IO client per adapter, created in the instance initializer. It stays null if the
   * address cannot be parsed as a URI.
   */
  private Socket socket;
  /**
   * Overwritten on each tap with the tapped person's first name, read back from the intent extra.
   */
  private String username;

  {
    try {
      socket = IO.socket("https://chat-backend.example/");
    } catch (URISyntaxException e) {
      Log.d("myTag", e.getMessage());
     }
  }


  public LikesAdapter(ArrayList<People> myDataset, Context context){
    mDataset = myDataset;
    mContext = context;
    // Sets up Joda-Time for Android before onBindViewHolder uses DateTime and LocalDate.
    JodaTimeAndroid.init(mContext);


  };

  public void updateData(ArrayList<People> viewModels) {
    // Replaces the contents in place rather than the reference, so the caller's list object
    // changes too. notifyDataSetChanged then rebinds every visible card.
    mDataset.clear();
    mDataset.addAll(viewModels);
    notifyDataSetChanged();
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v;
    // Devices on API 19 or lower get the smaller card layout. Both layouts are read through the
    // same MyViewHolder ids, so each must contain card_view, tv_text, iv_image and notification.
    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      v = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.small_card_item, parent, false);
    } else {
      v = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.card_item_grid, parent, false);
    }

    return new MyViewHolder(v);
  }



  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    // - get element from your dataset at this position
    // - replace the contents of the view with that element
    Me me = new Me(mContext);

    // Skips the bind when the position is past the end of the list, for example when the list
    // shrank before a pending rebind.
    if(mDataset.size() > position && mDataset.size() != 0){

      final People people;
      try{
        people = mDataset.get(position);
        // A null entry is turned into an exception so the bind stops before touching any of the
        // holder's views.
        if(people == null) throw new Exception("Out of boundaries");
      } catch(Exception e){
        e.printStackTrace();
        return;
      }


      final Boolean messageSeen = people.getMessageSeen();
      final Boolean messageIsForMe = people.getMessageIsForMe();
      final String online = people.getOnline();
      final String userId = people.get_id();
      final String firstName = people.getFirst_name();
      final String message = people.getMessage();
      final String image = people.getPicture();
      final Boolean gender = people.getGender();
      DateTime now = DateTime.now();
      // Both thresholds are in seconds since the epoch, matching the online value. A last-seen
      // time within 30 minutes shows online_1, within 720 minutes shows not_online_1, and anything
      // older hides the icon. For example, 45 minutes ago is below the first threshold but above
      // the second, so not_online_1 is shown.
      Long onlineThreshold = now.minusMinutes(30).getMillis() / 1000;
      Long notOnlineThreshold = now.minusMinutes(720).getMillis() / 1000;

      try{
        // A null or non-numeric online value is caught below, and the icon is hidden.
        Long lastSeen = Long.parseLong(online);
        if(lastSeen > onlineThreshold) {
          holder.mNotification.setVisibility(View.VISIBLE);
          Picasso.with(mContext).load(R.drawable.online_1).into(holder.mNotification);
        } else if(lastSeen > notOnlineThreshold){
          holder.mNotification.setVisibility(View.VISIBLE);
          Picasso.with(mContext).load(R.drawable.not_online_1).into(holder.mNotification);
        } else {
          holder.mNotification.setVisibility(View.GONE);
        }
      } catch(Exception e){
        e.printStackTrace();
        holder.mNotification.setVisibility(View.GONE);
      }

      String birthday = people.getUser_birthday();
      // this birthday value means no real birthday is known, so no age is shown
      if (!birthday.equals("791685555")) {
        try {
          Long timestamp = Long.parseLong(birthday);
          // The stored timestamp is in seconds, so it is multiplied by 1000 for Date. Year, month
          // and day are then formatted in the device's default time zone and rebuilt as a
          // LocalDate.
          Date date = new Date(timestamp * 1000);

          String birthYear = new SimpleDateFormat("yyyy").format(date);
          String birthMonth = new SimpleDateFormat("MM").format(date);
          String birthDay = new SimpleDateFormat("dd").format(date);
          // yearsBetween counts only whole years. Someone born on 2 March, viewed on 1 March,
          // still shows the lower age.
          Years age = Years.yearsBetween(new LocalDate(Integer.parseInt(birthYear), Integer.parseInt(birthMonth), Integer.parseInt(birthDay)), new LocalDate());

          holder.mTextView.setText(firstName + ", " + age.getYears());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        holder.mTextView.setText(firstName);
      }

      // Runs on every bind, while the only disconnect is in onDetachedFromRecyclerView.
      socket.connect();

      holder.mCardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The position is read at tap time instead of using the bound position, since items can
          // move after binding. NO_POSITION means the item is no longer in the adapter.
          Integer position = holder.getAdapterPosition();

          // The list size is checked again because updateData may have shrunk the list after this
          // card was bound.
          if(mDataset.size() > position && position != RecyclerView.NO_POSITION) {

            People people = mDataset.get(position);


            // Each profile field travels as a separate extra, keyed by the activity's
            // package-qualified name plus the field.
            Intent intent = new Intent(mContext, DetailActivityLikes.class);
            intent.putExtra("mature.dating.adult.DetailActivityLikes.name", people.getFirst_name());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.picture", people.getPicture());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.picture1", people.getPicture1());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.picture2", people.getPicture2());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.picture3", people.getPicture3());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.picture4", people.getPicture4());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.birthday", people.getUser_birthday());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.about", people.getAbout());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.id", people.get_id());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.education", people.getEducation());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.online", people.getOnline());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.work", people.getWork());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.hobbies", people.getHobbies());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.gender", people.getGender());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.location", people.getLocation());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.androidID", people.getAndroidID());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.iosID", people.getIosID());
            intent.putExtra("mature.dating.adult.DetailActivityLikes.latitude", people.getlatitude());
            mContext.startActivity(intent);

            // Milliseconds since the epoch, taken just after the activity is started.
            final long time = new Date().getTime();

            Me me = new Me(mContext);

            username = intent.getStringExtra("mature.dating.adult.DetailActivityLikes.name");
            String userName = me.loadMe().getFirst_name();
            String userUID = me.loadMe().get_id();


            final JSONObject object = new JSONObject();
            try {
              object.put("user", userUID);
              object.put("recipient", people.get_id());
              object.put("username", userName);
              object.put("recipientname", username);
              object.put("time", time);
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }

          Handler handler = new Handler();
        }
      });

      // A non-empty picture URL is loaded by Picasso through CircleTransform. An empty one falls
      // back to a placeholder chosen by gender.
      if(!image.equals("")){

        Picasso.with(mContext)
                .load(image)
                .transform(new CircleTransform())
                .into(holder.mImageView);
      } else {

        // True selects the male placeholder and false the female one. The placeholders are drawn
        // with setCircular(false), so they are not clipped to a circle.
        if(gender){
          Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_male);
          RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
          d.setCircular(false);
          holder.mImageView.setImageDrawable(d);
        } else if(!gender){
          Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_female);
          RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
          d.setCircular(false);
          holder.mImageView.setImageDrawable(d);
        }
      }


    }

  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    // binding connects the socket, so it ends when the list lets go of the adapter
    socket.disconnect();
    super.onDetachedFromRecyclerView(recyclerView);
  }

  // Return the size of your dataset, at most 51 items (invoked by the layout manager)
  @Override
  public int getItemCount() {

    // Entries after index 50 stay in the list but are never bound or shown.
    if(mDataset.size() > 51) {
      return 51;
    }
    return mDataset.size();
  }

  /**
   * Shows a long toast, and any exception thrown while building or showing it is logged instead of
   * propagated.
   */
  private void makeToast(String message){

    try{
      Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    } catch (Exception e){
      e.printStackTrace();
    }

  }

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
  public static class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView mText;
    public TextView mTextView;
    public ImageView mImageView;
    public ImageView mNotification;
    public ImageView mNotification2;
    public CardView mCardView;
    /**
     * Looks up the card's views once per inflated layout, so later binds reuse these references
     * instead of searching the view tree again.
     */
    public MyViewHolder(View v) {
      super(v);
      mCardView = v.findViewById(R.id.card_view);
      mTextView = v.findViewById(R.id.tv_text);
      mImageView = v.findViewById(R.id.iv_image);
      mNotification = v.findViewById(R.id.notification);
    }
  }





}
