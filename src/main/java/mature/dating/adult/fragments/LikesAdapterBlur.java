/*
 * Fills the same kind of profile-card grid with details withheld: each photo is blurred before
 * CircleTransform, and the name view is hidden once the birthday parses. Tapping a card does
 * nothing. The adapter keeps the caller's list object and refills it in updateData. Every bind
 * connects a per-adapter Socket.IO client, and onDetachedFromRecyclerView disconnects it.
 */
package mature.dating.adult.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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

import jp.wasabeef.picasso.transformations.BlurTransformation;

import mature.dating.adult.R;
import mature.dating.adult.models.People;
import mature.dating.adult.utils.CircleTransform;
import mature.dating.adult.utils.Me;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class LikesAdapterBlur extends RecyclerView.Adapter<LikesAdapterBlur.MyViewHolder> {
  /**
   * Stored by reference in the constructor, so updateData's clear and addAll also change the
   * caller's list.
   */
  private ArrayList<People> mDataset;
  public Context mContext;

  /**
   * Created in the instance initializer. It stays null if the address cannot be parsed as a URI.
   */
  private Socket socket;
  private String username;

  {
    try {
      socket = IO.socket("https://chat-backend.example/");
    } catch (URISyntaxException e) {
      Log.d("myTag", e.getMessage());
     }
  }


  public LikesAdapterBlur(ArrayList<People> myDataset, Context context){
    mDataset = myDataset;
    mContext = context;
    // Sets up Joda-Time for Android before binds call DateTime.now and LocalDate.
    JodaTimeAndroid.init(mContext);


  };

  public void updateData(ArrayList<People> viewModels) {
    // Empties and refills the existing list instead of swapping the reference, then rebinds every
    // visible card.
    mDataset.clear();
    mDataset.addAll(viewModels);
    notifyDataSetChanged();
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v;
    // Devices on API 19 or lower get the smaller card layout. Both layouts must contain the ids
    // MyViewHolder looks up.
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

    // Skips binding a position past the end of the list, for example after updateData shrank it.
    if(mDataset.size() > position && mDataset.size() != 0){

      final People people;
      try{
        people = mDataset.get(position);
        // A null entry ends the bind early and leaves the holder's views as they were.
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
      // Thresholds are in seconds since the epoch: 30 minutes and 720 minutes before now.
      Long onlineThreshold = now.minusMinutes(30).getMillis() / 1000;
      Long notOnlineThreshold = now.minusMinutes(720).getMillis() / 1000;

      try{
        // A null or non-numeric online value throws here and is only logged.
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
        holder.mNotification.setVisibility(View.GONE);
      } catch(Exception e){
        e.printStackTrace();
      }

      final String birthday = people.getUser_birthday();

      try {
        // The timestamp is in seconds, hence the multiplication by 1000 before building a Date.
        Long timestamp = Long.parseLong(birthday);
        Date date = new Date(timestamp * 1000);

        String birthYear = new SimpleDateFormat("yyyy").format(date);
        String birthMonth = new SimpleDateFormat("MM").format(date);
        String birthDay = new SimpleDateFormat("dd").format(date);
        Years age = Years.yearsBetween(new LocalDate(Integer.parseInt(birthYear), Integer.parseInt(birthMonth), Integer.parseInt(birthDay)), new LocalDate());

        holder.mTextView.setText(firstName);
        holder.mTextView.setVisibility(View.GONE);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Runs on every bind, while the only disconnect is in onDetachedFromRecyclerView.
      socket.connect();

      // The listener is empty, so a tap on the card produces no action.
      holder.mCardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });

      // An empty picture URL falls back to a placeholder chosen by gender.
      if(!image.equals("")){

        Picasso.with(mContext)
                .load(image)
                .transform(new BlurTransformation(mContext, 20, 3))
                .transform(new CircleTransform())
                .into(holder.mImageView);
      } else {

        // True selects the male placeholder and false the female one. Placeholders are not
        // blurred.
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

    // Entries after index 50 stay in the list but are never bound.
    if(mDataset.size() > 51) {
      return 51;
    }
    return mDataset.size();
  }

  private void makeToast(String message){

    // Any exception thrown while building or showing the toast is logged instead of propagated.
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
     * Looks up the card's views once per inflated layout, so binds reuse these references.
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
