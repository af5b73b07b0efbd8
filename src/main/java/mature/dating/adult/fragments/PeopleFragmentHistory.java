/*
 * Shows other users' profiles in a six-span grid and loads them from a backend with a background
 * loader. onAttach and onCreateView start loader 0. Its AppListLoader reads the saved coordinates
 * and search settings and asks a privacy endpoint through Volley. It then posts a JSON filter
 * through OkHttp to one of four endpoints, chosen by the privacy answer and the user's paid
 * status. The parsed, sorted list comes back in onLoadFinished, which swaps in a new adapter,
 * while a GoogleApiClient built in onCreate requests location updates and stores fallback
 * coordinates for a 0,0 fix.
 */
package mature.dating.adult.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mature.dating.adult.R;
import mature.dating.adult.activities.HomeActivity;
import mature.dating.adult.models.People;
import mature.dating.adult.models.Settings;
import mature.dating.adult.utils.CheckNetwork;
import mature.dating.adult.utils.Me;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for every callback it uses: swipe refresh, loader results for loader id 0,
 * GoogleApiClient connection events and fused location fixes. AppListLoader.loadInBackground runs
 * on a worker thread and talks back only through its return value and the static fields
 * alreadyCalled and users_all.
 */
public class PeopleFragmentHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<People>>,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
    private final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * Static flag shared with AppListLoader and with every instance of this fragment. onRefresh is
     * the only place that sets it to true. It goes back to false on the offline and failure paths
     * of loadInBackground, when the page is shown, and, if the setup flag is stored, when the page
     * is hidden.
     */
    public static Boolean alreadyCalled = false;
    private View rootView;
    /**
     * The first adapter is built over this empty list. Loaded results never go into it; they
     * arrive in onLoadFinished inside a fresh adapter.
     */
    private ArrayList<People> data_list;
    private PeopleAdapter mAdapter;
    SwipeRefreshLayout swipeLayout;
    RecyclerView rv;
    private Context context;
    private Me me;
    private TextView status, header;
    /**
     * Passed as the loader args by setUserVisibleHint, but onCreateLoader ignores its args, so its
     * content has no effect on what is loaded.
     */
    private static Bundle mBundleRecyclerViewState;
    private boolean mIsVisibleToUser;
    /**
     * Set in onAttach only when the host is a FragmentActivity. The delayed permission check in
     * onCreateView reads this field rather than getActivity(), so that check depends on an attach
     * having happened first.
     */
    protected FragmentActivity mActivity;
    /**
     * Static text shared with the loader and kept across loads and fragment instances. It starts
     * as all and is set to true or false by each privacy answer. Only those two values can pick
     * one of the first three endpoints; while it still holds all, the loader takes the last
     * branch.
     */
    public static String users_all = "all";
    // Constants
    static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 199;
    protected static final String TAG = "LocationOnOff";
    /**
     * Built in onCreate and disconnected in onDestroy. Once it connects, onConnected requests the
     * location updates.
     */
    private GoogleApiClient googleApiClient;
    static final int REQUEST_LOCATION = 199;
    private AdView mAdView;
    private static final int AD_TYPE = 0;
    private static final int CONTENT_TYPE = 1;

    /**
     * Builds and connects the location client as soon as the fragment is created. getActivity() is
     * already set here because onAttach runs before onCreate, and building here means onDestroy
     * always has a client to disconnect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildGoogleApiClient();
    }

    /**
     * Keeps the host activity, then creates loader 0 through onCreateLoader and marks its content
     * changed. The loader is not started yet at this point, so onContentChanged only sets the
     * flag, and the first onStartLoading turns it into a forced load. Because this runs before
     * onCreateView, the loader captures the user id read now and a status view that is still null.
     * Later initLoader calls with id 0 reuse this same loader.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }

        getLoaderManager().initLoader(0, null, this).onContentChanged();

    }

    public PeopleFragmentHistory() {
        // Required empty public constructor
    }

    /**
     * Builds the grid once per fragment instance. While the stored setup flag stays set, later
     * calls hand back the same rootView, so the adapter, layout manager and delayed work are not
     * set up twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        me = new Me(getActivity());

        // Setup runs when rootView is still null, or when Me reports the setup flag as unset. A
        // new instance therefore always builds, and an instance that kept its view returns that
        // view for as long as loadCalledP stays true.
        if (!me.loadCalledP() || rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_grid, container, false);
            rv = rootView.findViewById(R.id.rv_recycler_view);
            swipeLayout = rootView.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            me.loadId();

            data_list = new ArrayList<People>();
            status = rootView.findViewById(R.id.status_text);
            // Stays visible with the loading text until onLoadFinished either replaces it with the
            // no-people text or hides it.
            status.setText(R.string.loading);
            status.setVisibility(View.VISIBLE);
            header = rootView.findViewById(R.id.header_text);

            MobileAds.initialize(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

            // Seven seconds after the view is built, checks the fine-location permission through
            // mActivity. Only when the permission is missing does it wait one more second and show
            // a dialog that can be left only through its single button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(mActivity,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked because the fragment may have been detached during
                                // those eight seconds. Without this check, building the dialog and
                                // calling getResources() would fail on a detached fragment.
                                if (getActivity() != null) {
                                    AlertDialog.Builder builder;
                                    // API 21 and above get the custom intro dialog theme; older
                                    // versions use the default theme.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme_intro);
                                    } else {
                                        builder = new AlertDialog.Builder(getActivity());
                                    }

                                    builder.setTitle(getResources().getString(R.string.location_header))
                                            .setMessage(getResources().getString(R.string.location_text))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.go,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            // The button starts HomeActivity for a result with
                                                            // request code 10001, then asks the activity for the
                                                            // fine-location permission, using the same request
                                                            // code as onConnected.
                                                            Intent intent = new Intent(getActivity(),
                                                                    HomeActivity.class);
                                                            startActivityForResult(intent, 10001);

                                                            ActivityCompat.requestPermissions(getActivity(),
                                                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);

                                                        }
                                                    });

                                    AlertDialog alert = builder.create();
                                    alert.setIcon(R.mipmap.my_icon_37);
                                    // The title, message and button views exist only after show()
                                    // has run, so they are looked up and restyled afterwards. The
                                    // title gets size 17, the message size 18 with a fixed colour,
                                    // and the positive button the round_image5 background with
                                    // white text at size 17.
                                    alert.show();

                                    TextView message = alert.findViewById(android.R.id.title);
                                    if (message != null) {
                                        message.setTextSize(17);
                                    }

                                    TextView message2 = alert.findViewById(android.R.id.message);
                                    if (message2 != null) {
                                        message2.setTextSize(18);
                                        message2.setTextColor(Color.parseColor("#424242"));
                                    }

                                    ((Button) alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.round_image5);
                                    ((Button) alert.findViewById(android.R.id.button1)).setTextColor(Color.WHITE);
                                    ((Button) alert.findViewById(android.R.id.button1)).setTextSize(17);

                                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                }
                            }
                        }, 1000);
                    }
                }
            }, 7000);

            // Half a second after the view is built, starts a forced load unless alreadyCalled is
            // set, then attaches an adapter over the still empty data_list. Results reach the
            // screen through a swapAdapter in onLoadFinished, so they stay shown only if that swap
            // runs after this runnable. The early return keeps it from touching the loader and the
            // views once the activity is gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return; // the screen closed before the load began
                    }
                    // onRefresh is the only code that sets alreadyCalled to true, so while that
                    // flag is up this path starts nothing and only logs.
                    if (!alreadyCalled) {
                        // initLoader returns the loader already created in onAttach. forceLoad
                        // then starts a new background load, and AsyncTaskLoader cancels any load
                        // still running, so only the newest result is delivered.
                        getLoaderManager().initLoader(0, null, PeopleFragmentHistory.this).forceLoad();

                        alreadyCalled = false;
                    } else {
                        Log.d("HUH", "already called");
                    }
                    // setHasFixedSize tells the RecyclerView that adapter changes don't alter its
                    // own size, so it is not re-measured on each change. With no item animator and
                    // an emptied recycled pool, holders left from an earlier adapter are neither
                    // reused nor animated.
                    rv.setHasFixedSize(true);
                    mAdapter = new PeopleAdapter(data_list,getActivity());
                    rv.setAdapter(mAdapter);
                    rv.setItemAnimator(null);
                    rv.getRecycledViewPool().clear();
                    mAdapter.notifyDataSetChanged();
                }
            }, 500);

            // Six spans per row, with a pattern that repeats every 13 items. Positions whose
            // remainder modulo 13 is 0 to 11 take two spans, so three sit side by side, and
            // remainder 12 takes all six. For example, positions 0 to 11 fill four rows of three,
            // position 12 fills the fifth row alone, and position 13 starts the pattern again. A
            // non-negative position always gives a remainder from 0 to 12.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (position % 13) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            return 2;
                        case 12:
                            return 6;
                        default:
                            throw new IllegalStateException("internal error");
                    }
                }
            });

            rv.setLayoutManager(layoutManager);

            // Stores the setup flag through Me. Together with the kept rootView, this makes the
            // next onCreateView on this instance return the existing view instead of rebuilding
            // it.
            me.setCalledP(true);

        }
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_grid, container, false);
            return rootView;
        }

    }

    /**
     * Called by a pager when this page is shown or hidden, possibly before the fragment is
     * attached, which is why both branches require getContext() to be non-null. Showing the page
     * forces a load after 500 ms whatever alreadyCalled holds. Hiding it destroys loader 0 when
     * the setup flag is set, so the next load builds a new AppListLoader that reads the user id
     * again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        if (mIsVisibleToUser && getContext() != null) {

            Me me = new Me(getActivity());
            me.loadId();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return; // the screen closed before the load began
                    }
                    if (!alreadyCalled) {
                        // Both branches force a load and then clear alreadyCalled. They differ
                        // only in the args bundle, which onCreateLoader ignores, so they load the
                        // same way. This path also releases a flag left up by a refresh.
                        getLoaderManager().initLoader(0, mBundleRecyclerViewState, PeopleFragmentHistory.this).forceLoad();
                        alreadyCalled = false;
                    } else {
                        Log.d("HUH", "already called");
                        getLoaderManager().initLoader(0, null, PeopleFragmentHistory.this).forceLoad();
                        alreadyCalled = false;
                    }

                }
            }, 500);
        }
        else if (getContext() != null) {

            Me me = new Me(getContext());
            // destroyLoader drops loader 0 together with any load in flight, whose result is then
            // never delivered. onLoaderReset runs, and the next initLoader goes through
            // onCreateLoader again. alreadyCalled is cleared first so the next pull-to-refresh is
            // not ignored.
            if (me.loadCalledP()) {

                alreadyCalled = false;
                getLoaderManager().destroyLoader(0);
            }


        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Runs once the client is connected. Prepares a balanced-power request for a fix every second.
     * Without the fine-location permission it only asks for that permission; with it, it registers
     * for updates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Connection established. Fetching location ..");
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false on the very first request and after
            // the user chose not to be asked again, and true after an earlier plain denial. So
            // after one plain denial no prompt is raised here, and the delayed dialog from
            // onCreateView is the remaining route to the prompt.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }

        } else {

            if (googleApiClient != null) {

                googleApiClient.connect();

            }

            // Two listeners are registered on the same request, this fragment and the anonymous
            // one below, so each fix reaches both of them.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    double currentLatitude = location.getLatitude();
                    double currentLongitude = location.getLongitude();

                    // For a fix at exactly 0,0, the first check stores latitude 50 and longitude
                    // 14, and the repeated check right after it overwrites them, so the saved pair
                    // ends as 50 and 14.4. This listener writes nothing for any other fix.
                    if (currentLatitude == 0 && currentLongitude == 0) {
                        me.saveLatitude((float) 50);
                        me.saveLongtitude((float) 14);
                    }

                    if (currentLatitude == 0 && currentLongitude == 0) {
                        me.saveLatitude((float) 50);
                        me.saveLongtitude((float) 14.4);
                    }
                }
            });

        }
    }

    /**
     * Asks the client to connect again straight away. After it reconnects, onConnected runs again
     * and registers its listeners anew.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection has been suspend");
        googleApiClient.connect();
    }

    /**
     * Only logs; nothing here reconnects. No updates arrive, and the loader keeps using the saved
     * coordinates or its defaults of 50 and 14.4.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection has failed");
    }

    /**
     * Only a fix at exactly 0,0 is stored, and it is replaced by latitude 50 and longitude 14.4,
     * the same pair the loader posts when no coordinates are saved. Other fixes are read but not
     * written. Uses the field me, so it relies on onCreateView having run.
     */
    @Override
    public void onLocationChanged(Location location) {

        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();

        if (currentLatitude == 0 && currentLongitude == 0) {

            me.saveLatitude((float) 50);
            me.saveLongtitude((float) 14.4);

        }

    }

    /**
     * Builds a client with only the location API and this fragment as both connection listeners,
     * then starts connecting. connect() returns at once, and the outcome arrives later through
     * onConnected or onConnectionFailed. getActivity() must be non-null, so call this only after
     * attach.
     */
    public synchronized void buildGoogleApiClient(){
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Pull-to-refresh. While alreadyCalled is false it raises the flag and forces a load; while
     * the flag is true a pull only logs. A successful load leaves the flag up, so later pulls are
     * ignored until the page is shown or hidden again, or a load fails and clears it.
     */
    @Override
    public void onRefresh() {

        Me me = new Me(getActivity());
        me.loadId();


        if (!alreadyCalled) {
            alreadyCalled = true;
            getLoaderManager().initLoader(0, null, this).forceLoad();

            // The spinner is turned off at once in both branches, so it never reflects how long
            // the load takes.
            swipeLayout.setRefreshing(false);
        } else {
            Log.d("HUH", "already called");
            swipeLayout.setRefreshing(false);
        }

    }

    /**
     * Loads the people list off the main thread for loader id 0. Being static, it holds no
     * reference to the fragment. It reaches shared state only through the static alreadyCalled and
     * users_all, and returns its list, or null on any failure, to onLoadFinished. Its user id is
     * fixed when onCreateLoader builds it.
     */
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

        private ArrayList<People> the_list;
        private String id;
        private Activity context;
        private TextView statusView;

        /**
         * super keeps the application context, which getContext() returns later. The activity
         * itself is stored as well and is used for the network check, Me, Volley and the
         * Authorization token.
         */
        public AppListLoader(Activity context, String id, TextView statusView) {
            super(context);
            this.id = id;

            this.the_list = new ArrayList<People>();
            this.context = context;
            this.statusView = statusView;

        }

        /**
         * Starts a load only when content was flagged as changed, as onAttach does. Otherwise
         * loads come from the fragment's forceLoad calls, and no earlier result is handed back
         * when the fragment starts again.
         */
        @Override
        protected void onStartLoading() {

            if (takeContentChanged())
                forceLoad();
        }

        /**
         * A load cut off here goes to onCanceled rather than onLoadFinished, so its list is never
         * shown.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }


        //Background Task
        @Override
        public ArrayList<People> loadInBackground() {

            // Runs on a worker thread. Without a network it returns null at once and clears
            // alreadyCalled, so the fragment shows the no-people text and a later pull can start a
            // new load.
            boolean isOnline = CheckNetwork.isNetworkAvailable(context);

            if (!isOnline) {
                alreadyCalled = false;
                return null;
            }

            // Starts as an empty form body and is replaced by the JSON filter below. If building
            // the filter throws, this empty body is what the chosen endpoint receives.
            RequestBody formBody = new FormBody.Builder().build();
            try {

                // build the search filter sent with the request
                Me me = new Me(context);
                JSONObject obj = new JSONObject();
                obj.put("_id", id);

                // Coordinates come from Me when saved; otherwise they default to latitude 50 and
                // longitude 14.4, the same pair the location listeners store for a 0,0 fix.
                if (me.loadLatitude() != null) {
                    obj.put("lat", me.loadLatitude());
                } else {
                    obj.put("lat", 50);
                }

                if (me.loadLongtitude() != null) {
                    obj.put("long", me.loadLongtitude());
                } else {
                    obj.put("long", 14.4);
                }


                // If loadMe() returns null this call throws. That, like any other failure while
                // building the filter, is caught below, printed, and leaves the empty form body in
                // place.
                obj.put("birthday", me.loadMe().getUser_birthday());

                Settings settings = me.loadSettings();
                // Gender is sent only when exactly one of men and women is chosen: men only gives
                // male, women only gives female, and both or neither add no gender key. The locale
                // is sent unless it is null or equals "--".
                if (settings != null) {
                    if (settings.getMen() && !settings.getWomen())
                        obj.put("gender", "male");
                    if (settings.getLanguage() != null && !settings.getLanguage().equals("--"))
                        obj.put("locale", settings.getLanguage());
                    if (!settings.getMen() && settings.getWomen())
                        obj.put("gender", "female");
                    // Age bounds are sent only when they differ from 18 to 100. For example, 25 to
                    // 60 adds age true, ageTop 60 and ageDown 25, while 18 to 100 adds nothing.
                    if (settings.getAgeTop() != 100 || settings.getAgeDown() != 18) {
                        obj.put("age", true);
                        obj.put("ageTop", settings.getAgeTop());
                        obj.put("ageDown", settings.getAgeDown());
                    }
                    // Distance bounds are sent only when they differ from 0 to 350, and they are
                    // multiplied by 1000 to match the division by 1000 applied to each returned
                    // distance. For example, 0 to 50 sends distanceDown 0 and distanceTop 50000.
                    if (settings.getDistanceTop() != 350 || settings.getDistanceDown() != 0) {

                        obj.put("distanceTop", settings.getDistanceTop() * 1000);
                        obj.put("distanceDown", settings.getDistanceDown() * 1000);

                    }
                }


                // The filter goes out as a UTF-8 JSON body holding the compact text of the
                // JSONObject.
                formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Paid status below holds when any one of three checks passes: the monthly_paid
            // default equals true, the payable flag from Me equals true, or the stored paytime is
            // later than now in seconds. For example, a paytime of 1000 against a current value of
            // 999 counts as paid, and 999 against 999 does not.
            String purchase = HomeActivity.getDefaults("monthly_paid", getContext());
            long current = System.currentTimeMillis() / 1000;

            final Me me2 = new Me(getContext());
            String payabletime = me2.loadMe().getPayableAndroid();

            // A new client is built for each load, with 30-second connect, write and read limits
            // and retry on connection failure. The endpoint call below blocks this worker thread
            // while it waits.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // A Volley queue created for this load only. Volley delivers the privacy answer on the
            // main thread, so awaiting it here on the worker thread does not hold up its delivery.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // counted down once the privacy answer (or its error) has been delivered
            final CountDownLatch privacyAnswered = new CountDownLatch(1);
            String privacyURL = "https://api.backend.example/api/user/user/privacy?_id=5ed24f597c213e044cc020c8";

            JsonObjectRequest getRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, privacyURL,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject Userresponse) {

                            // A reply without data leaves users_all as it was. With data, a
                            // missing android_mature counts as all; all sets users_all to true,
                            // and any other value sets it to false.
                            if (Userresponse.has("data")) {
                                try {
                                    JSONObject data = Userresponse.getJSONObject("data");
                                    String about;
                                    if (data.has("android_mature"))
                                        about = data.getString("android_mature");
                                    else
                                        about = "all";

                                    if (String.valueOf(about).equals("all"))
                                        users_all = "true";
                                    else
                                        users_all = "false";

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // Counted down outside the try, so a parse failure still releases the
                            // waiting worker thread at once.
                            privacyAnswered.countDown();
                        }
                    }, new Response.ErrorListener() {

                //If there an error
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path also releases the latch, and users_all keeps its earlier
                    // value.
                    error.printStackTrace();
                    privacyAnswered.countDown();
                }
            }
            ) {
                // Passing the authorization header
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley asks for the headers when it sends the request. The token is read
                    // from Me at that moment and sent as the raw Authorization value, the same way
                    // the OkHttp calls below send it.
                    HashMap<String, String> headers = new HashMap<>();

                    headers.put("Authorization", new Me(context).loadToken());
                    return headers;
                }
            };

            requestQueue.add(getRequest);
            // the branch below rests on users_all, so wait for the answer, as long as a people request may take
            try {
                // await returns false after 30 seconds without an answer, and that result is not
                // looked at. The branch choice then uses whatever users_all already holds: the
                // answer of an earlier load, or the initial all, which leads to the last branch.
                privacyAnswered.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Stops this queue's dispatcher threads once the wait is over; each load creates and
            // stops its own queue.
            requestQueue.stop();

            // All users allowed and VIP user
            if ((String.valueOf(users_all).equals("true")) &&
                    (String.valueOf(payabletime).equals("true") || (purchase != null && purchase.equals("true")) || me2.loadMe().getPaytimeAndroid() > current)) {
                // The branches, in order: users_all true and paid posts to relate_no_all_total;
                // true and not paid posts to relate_no; false and paid posts to
                // relate_no_all_mature; every other case posts to relate_no_mature. For example,
                // users_all false with an expired paytime and no flags set ends in the last
                // branch, and so does a users_all still at all.
                Log.d("HUH", "relate_no_all_total");

                // method() sets POST with an empty body, and the later post(formBody) replaces it,
                // so the filter is what is actually sent. The user id is appended to the query as
                // given.
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .method("POST", RequestBody.create(null, new byte[0]))
                        .post(formBody)
                        .url("https://api.backend.example/api/user/relate_no_all_total?_id=" + id)
                        .build();
                try {


                    // A blocking call on this worker thread; body().string() reads the whole reply
                    // and closes the body. The reply is parsed whatever its status code, so an
                    // error reply that is not a JSON array throws JSONException and the load
                    // returns null.
                    okhttp3.Response response = client.newCall(request).execute();

                    JSONArray jsonArray = new JSONArray(response.body().string());
                    String online, gender;
                    String about, name, picture, picture1, picture2, picture3, picture4, email,
                            birthday, startDate, endDate, startDateSearch, endDateSearch, location,
                            androidID, iosID, lat, searchword, education, work, hobbies, message, time;
                    int number1, number2, number3, paytimeAndroid, distance;
                    String seen;
                    String vip,payableAndroid;

                    the_list = new ArrayList<People>();


                    // Every element needs an _id, or getString throws and the whole load returns
                    // null. Every other field falls back to an empty string or 0 when absent.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);

                        String _id = obj.getString("_id");

                        if (obj.has("about"))
                            about = obj.getString("about");
                        else
                            about = "";

                        if (obj.has("first_name"))
                            name = obj.getString("first_name");
                        else
                            name = "";

                        if (obj.has("picture"))
                            picture = obj.getString("picture");
                        else
                            picture = "";

                        if (obj.has("picture1"))
                            picture1 = obj.getString("picture1");
                        else
                            picture1 = "";

                        if (obj.has("picture2"))
                            picture2 = obj.getString("picture2");
                        else
                            picture2 = "";

                        if (obj.has("picture3"))
                            picture3 = obj.getString("picture3");
                        else
                            picture3 = "";

                        if (obj.has("picture4"))
                            picture4 = obj.getString("picture4");
                        else
                            picture4 = "";

                        if (obj.has("email"))
                            email = obj.getString("email");
                        else
                            email = "";

                        if (obj.has("birthday"))
                            birthday = obj.getString("birthday");
                        else
                            birthday = "";

                        if (obj.has("startDate"))
                            startDate = obj.getString("startDate");
                        else
                            startDate = "";

                        if (obj.has("endDate"))
                            endDate = obj.getString("endDate");
                        else
                            endDate = "";

                        if (obj.has("startDateSearch"))
                            startDateSearch = obj.getString("startDateSearch");
                        else
                            startDateSearch = "";

                        if (obj.has("endDateSearch"))
                            endDateSearch = obj.getString("endDateSearch");
                        else
                            endDateSearch = "";

                        if (obj.has("location"))
                            location = obj.getString("location");
                        else
                            location = "";

                        if (obj.has("search"))
                            searchword = obj.getString("search");
                        else
                            searchword = "";

                        if (obj.has("androidID"))
                            androidID = obj.getString("androidID");
                        else
                            androidID = "";

                        if (obj.has("iosID"))
                            iosID = obj.getString("iosID");
                        else
                            iosID = "";

                        if (obj.has("vip"))
                            vip = obj.getString("vip");
                        else
                            vip = "";

                        if (obj.has("lat"))
                            lat = obj.getString("lat");
                        else
                            lat = "";
                        if (obj.has("payableAndroid"))
                            payableAndroid = obj.getString("payableAndroid");
                        else
                            payableAndroid = "";
                        // getInt accepts a number or a numeric string. Any other value throws
                        // JSONException and fails the whole load; the same holds for distance and
                        // number1 to number3 below.
                        if (obj.has("paytimeAndroid"))
                             paytimeAndroid = obj.getInt("paytimeAndroid");
                        else
                            paytimeAndroid =0;

                        if (obj.has("education"))
                            education = obj.getString("education");
                        else
                            education = "";

                        if (obj.has("work"))
                            work = obj.getString("work");
                        else
                            work = "";

                        if (obj.has("hobbies"))
                            hobbies = obj.getString("hobbies");
                        else
                            hobbies = "";

                        if (obj.has("online"))
                            online = obj.getString("online");
                        else
                            online = "";

                        if (obj.has("distance"))
                            distance = obj.getInt("distance");
                        else
                            distance = 0;

                        if (obj.has("number1"))
                            number1 = obj.getInt("number1");
                        else
                            number1 = 0;
                        if (obj.has("number2"))
                            number2 = obj.getInt("number2");
                        else
                            number2 = 0;
                        if (obj.has("number3"))
                            number3 = obj.getInt("number3");
                        else
                            number3 = 0;

                        if (obj.has("gender"))
                            gender = obj.getString("gender");
                        else
                            gender = "";

                        // Only an exact, lower-case male gives true; female, an empty value and
                        // any other spelling all give false.
                        Boolean isMale = false;
                        if (gender.equals("male")) {
                            isMale = true;
                        }

                        // When message is present, it must be an object holding message, seen and
                        // time, each fetched separately. A missing key inside it throws and fails
                        // the whole load. getString returns a boolean seen as the text true or
                        // false.
                        if (obj.has("message")) {
                            message = obj.getJSONObject("message").getString("message");
                        } else
                            message = "";

                        if (obj.has("message")) {
                            seen = obj.getJSONObject("message").getString("seen");

                        } else
                            seen = "";

                        if (obj.has("message")) {

                            time = obj.getJSONObject("message").getString("time");

                        } else
                            time = "";


                        Boolean seenFinal = false;

                        // parseBoolean yields true only for true in any letter case, so a missing
                        // message, or any other seen value, leaves seenFinal false.
                        if (seen != "") {
                            seenFinal = Boolean.parseBoolean(seen);

                        }

                        List<String> list = new ArrayList<>();

                        // The block entries are copied as strings into a new list. A missing key
                        // gives an empty list, while a block that is not an array throws and fails
                        // the load.
                        if (obj.has("block")) {
                            JSONArray json = obj.getJSONArray("block");

                            for (int k = 0; k < json.length(); k++) {
                                list.add(json.getString(k));
                            }
                        }

                        // Arguments are matched by position and most of them are Strings, so a
                        // reordering still compiles. Keep this order in step with the People
                        // constructor.
                        People people = new People(
                                _id,
                                about,
                                name,
                                picture,
                                picture1,
                                picture2,
                                picture3,
                                picture4,
                                email,
                                birthday,
                                education,
                                work,
                                hobbies,
                                location,
                                androidID,
                                iosID,
                                lat,
                                searchword,
                                startDate,
                                endDate,
                                startDateSearch,
                                endDateSearch,
                                list,
                                online,
                                isMale,
                                payableAndroid,
                                paytimeAndroid,
                                context

                        );

                        people.setMessage(message);
                        people.setMessageSeen(seenFinal);
                        people.setTime(time);
                        // Integer division by 1000 truncates: 2500 becomes 2, 999 becomes 0, and a
                        // missing distance stays 0.
                        people.setDistance(distance/1000);
                        people.setNumber1(number1);
                        people.setNumber2(number2);
                        people.setNumber3(number3);

                        the_list.add(people);

                    }


                    // Sort by online value, highest first
                    Collections.sort(the_list, new Comparator<People>() {
                        // Returns -1 when o1's online value is larger, 0 when the two are equal
                        // and 1 when it is smaller, so the highest values come first. For example,
                        // 1500 against 900 gives -1, and 7 against an empty value also gives -1. A
                        // digit string too long for an int, or a null online value, throws inside
                        // the try, and the method then returns 1.
                        @Override
                        public int compare(People o1, People o2) {
                            int online1, online2;
                            try {
                                String onlineQ1 = o1.getOnline();
                                String onlineQ2 = o2.getOnline();

                                // an empty or non-numeric online value counts as never online
                                online1 = onlineQ1.matches("\\d+") ? Integer.parseInt(onlineQ1) : 0;
                                online2 = onlineQ2.matches("\\d+") ? Integer.parseInt(onlineQ2) : 0;


                                return (online1 > online2 ? -1
                                        : (online1 >= online2 ? 0
                                        : 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 1;
                        }
                    });


                    // Handed to deliverResult and then to onLoadFinished on the main thread,
                    // unless the load was cancelled or superseded by a newer forceLoad.
                    return the_list;

                } catch (JSONException e) {
                    // Parse errors, network errors and any other failure end the same way: the
                    // trace is printed, alreadyCalled is cleared so a pull can retry, and null
                    // makes onLoadFinished show the no-people text.
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                }

                // All users allowed and non-VIP user
            } else if ((String.valueOf(users_all).equals("true")) &&
                    !String.valueOf(payabletime).equals("true") && (purchase == null || !purchase.equals("true")) && me2.loadMe().getPaytimeAndroid() <= current) {

                // Same request and parsing as the branch above; only the endpoint differs. Its
                // condition is the exact negation of paid, so whenever users_all is true, one of
                // these two branches is taken.
                Log.d("HUH", "relate_no");

                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .method("POST", RequestBody.create(null, new byte[0]))
                        .post(formBody)
                        .url("https://api.backend.example/api/user/relate_no?_id=" + id)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();

                    // An empty array yields an empty list rather than null. onLoadFinished then
                    // installs an empty adapter and shows the no-people text.
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    String name, picture, picture1, picture2, picture3, picture4, email,
                            birthday, education, work, hobbies, androidID, iosID, lat, online, searchW,
                            startDate, endDate, startDateSearch, endDateSearch, message, time, location;
                    String gender;
                    String seen;
                    String about,vip,payableAndroid;
                    int number1, number2, number3,paytimeAndroid;
                    int distance;
                    the_list = new ArrayList<People>();


                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);

                        String _id = obj.getString("_id");

                        if (obj.has("about"))
                            about = obj.getString("about");
                        else
                            about = "";

                        if (obj.has("first_name"))
                            name = obj.getString("first_name");
                        else
                            name = "";

                        if (obj.has("picture"))
                            picture = obj.getString("picture");
                        else
                            picture = "";

                        if (obj.has("picture1"))
                            picture1 = obj.getString("picture1");
                        else
                            picture1 = "";

                        if (obj.has("picture2"))
                            picture2 = obj.getString("picture2");
                        else
                            picture2 = "";

                        if (obj.has("picture3"))
                            picture3 = obj.getString("picture3");
                        else
                            picture3 = "";

                        if (obj.has("picture4"))
                            picture4 = obj.getString("picture4");
                        else
                            picture4 = "";

                        if (obj.has("email"))
                            email = obj.getString("email");
                        else
                            email = "";

                        if (obj.has("birthday"))
                            birthday = obj.getString("birthday");
                        else
                            birthday = "";

                        if (obj.has("startDate"))
                            startDate = obj.getString("startDate");
                        else
                            startDate = "";

                        if (obj.has("endDate"))
                            endDate = obj.getString("endDate");
                        else
                            endDate = "";

                        if (obj.has("startDateSearch"))
                            startDateSearch = obj.getString("startDateSearch");
                        else
                            startDateSearch = "";

                        if (obj.has("endDateSearch"))
                            endDateSearch = obj.getString("endDateSearch");
                        else
                            endDateSearch = "";

                        if (obj.has("location"))
                            location = obj.getString("location");
                        else
                            location = "";

                        if (obj.has("search"))
                            searchW = obj.getString("search");
                        else
                            searchW = "";

                        if (obj.has("androidID"))
                            androidID = obj.getString("androidID");
                        else
                            androidID = "";

                        if (obj.has("iosID"))
                            iosID = obj.getString("iosID");
                        else
                            iosID = "";

                        if (obj.has("vip"))
                            vip = obj.getString("vip");
                        else
                            vip = "";

                        if (obj.has("lat"))
                            lat = obj.getString("lat");
                        else
                            lat = "";

                        if (obj.has("payableAndroid"))
                            payableAndroid = obj.getString("payableAndroid");
                        else
                            payableAndroid = "";
                        if (obj.has("paytimeAndroid"))
                            paytimeAndroid = obj.getInt("paytimeAndroid");
                        else
                            paytimeAndroid = 0;

                        if (obj.has("education"))
                            education = obj.getString("education");
                        else
                            education = "";

                        if (obj.has("work"))
                            work = obj.getString("work");
                        else
                            work = "";

                        if (obj.has("hobbies"))
                            hobbies = obj.getString("hobbies");
                        else
                            hobbies = "";

                        if (obj.has("online"))
                            online = obj.getString("online");
                        else
                            online = "";
                        if (obj.has("distance"))
                            distance = obj.getInt("distance");
                        else
                            distance = 0;

                        if (obj.has("number1"))
                            number1 = obj.getInt("number1");
                        else
                            number1 = 0;
                        if (obj.has("number2"))
                            number2 = obj.getInt("number2");
                        else
                            number2 = 0;
                        if (obj.has("number3"))
                            number3 = obj.getInt("number3");
                        else
                            number3 = 0;

                        if (obj.has("gender"))
                            gender = obj.getString("gender");
                        else
                            gender = "";


                        Boolean isMale = false;
                        if (gender.equals("male")) {
                            isMale = true;
                        }

                        if (obj.has("message")) {
                            message = obj.getJSONObject("message").getString("message");
                        } else
                            message = "";

                        if (obj.has("message"))
                            seen = obj.getJSONObject("message").getString("seen");
                        else
                            seen = "";

                        if (obj.has("message")) {

                            time = obj.getJSONObject("message").getString("time");

                        } else
                            time = "";


                        Boolean seenFinal = false;

                        if (seen != "") {
                            seenFinal = Boolean.parseBoolean(seen);

                        }

                        List<String> list = new ArrayList<>();

                        if (obj.has("block")) {
                            JSONArray json = obj.getJSONArray("block");

                            for (int k = 0; k < json.length(); k++) {
                                list.add(json.getString(k));
                            }
                        }

                        People people = new People(
                                _id,
                                about,
                                name,
                                picture,
                                picture1,
                                picture2,
                                picture3,
                                picture4,
                                email,
                                birthday,
                                education,
                                work,
                                hobbies,
                                location,
                                androidID,
                                iosID,
                                lat,
                                searchW,
                                startDate,
                                endDate,
                                startDateSearch,
                                endDateSearch,
                                list,
                                online,
                                isMale,
                                payableAndroid,
                                paytimeAndroid,
                                context
                        );


                        people.setMessage(message);
                        people.setMessageSeen(seenFinal);
                        people.setTime(time);
                        people.setDistance(distance/1000);
                        people.setNumber1(number1);
                        people.setNumber2(number2);
                        people.setNumber3(number3);

                        the_list.add(people);

                    }


                    // Sort by online value, highest first
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            int online1, online2;
                            try {
                                String onlineQ1 = o1.getOnline();
                                String onlineQ2 = o2.getOnline();

                                // an empty or non-numeric online value counts as never online
                                online1 = onlineQ1.matches("\\d+") ? Integer.parseInt(onlineQ1) : 0;
                                online2 = onlineQ2.matches("\\d+") ? Integer.parseInt(onlineQ2) : 0;


                                return (online1 > online2 ? -1
                                        : (online1 >= online2 ? 0
                                        : 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 1;
                        }
                    });


                    return the_list;

                } catch (JSONException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                }


                // Mature users only and VIP user
            } else if ((String.valueOf(users_all).equals("false")) && (String.valueOf(payabletime).equals("true") || (purchase != null && purchase.equals("true")) || me2.loadMe().getPaytimeAndroid() > current)) {
                // Same request and parsing again, reached when the privacy answer was something
                // other than all and the user is paid.
                Log.d("HUH", "relate_no_all_mature");

                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .method("POST", RequestBody.create(null, new byte[0]))
                        .post(formBody)
                        .url("https://api.backend.example/api/user/relate_no_all_mature?_id=" + id)
                        .build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();

                    JSONArray jsonArray = new JSONArray(response.body().string());
                    String online, gender;
                    String about, name, picture, picture1, picture2, picture3, picture4, email,
                            birthday, startDate, endDate, startDateSearch, endDateSearch, location,
                            androidID, iosID, lat, searchword, education, work, hobbies, message, time;
                    int number1, number2, number3,paytimeAndroid, distance;
                    String seen;
                    String vip, payableAndroid;
                    // the_list is replaced rather than cleared, so a list delivered by an earlier
                    // load and held by the adapter is never changed by this one.
                    the_list = new ArrayList<People>();


                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);

                        String _id = obj.getString("_id");

                        if (obj.has("about"))
                            about = obj.getString("about");
                        else
                            about = "";

                        if (obj.has("first_name"))
                            name = obj.getString("first_name");
                        else
                            name = "";

                        if (obj.has("picture"))
                            picture = obj.getString("picture");
                        else
                            picture = "";

                        if (obj.has("picture1"))
                            picture1 = obj.getString("picture1");
                        else
                            picture1 = "";

                        if (obj.has("picture2"))
                            picture2 = obj.getString("picture2");
                        else
                            picture2 = "";

                        if (obj.has("picture3"))
                            picture3 = obj.getString("picture3");
                        else
                            picture3 = "";

                        if (obj.has("picture4"))
                            picture4 = obj.getString("picture4");
                        else
                            picture4 = "";

                        if (obj.has("email"))
                            email = obj.getString("email");
                        else
                            email = "";

                        if (obj.has("birthday"))
                            birthday = obj.getString("birthday");
                        else
                            birthday = "";

                        if (obj.has("startDate"))
                            startDate = obj.getString("startDate");
                        else
                            startDate = "";

                        if (obj.has("endDate"))
                            endDate = obj.getString("endDate");
                        else
                            endDate = "";

                        if (obj.has("startDateSearch"))
                            startDateSearch = obj.getString("startDateSearch");
                        else
                            startDateSearch = "";

                        if (obj.has("endDateSearch"))
                            endDateSearch = obj.getString("endDateSearch");
                        else
                            endDateSearch = "";

                        if (obj.has("location"))
                            location = obj.getString("location");
                        else
                            location = "";

                        if (obj.has("search"))
                            searchword = obj.getString("search");
                        else
                            searchword = "";

                        if (obj.has("androidID"))
                            androidID = obj.getString("androidID");
                        else
                            androidID = "";

                        if (obj.has("iosID"))
                            iosID = obj.getString("iosID");
                        else
                            iosID = "";

                        if (obj.has("vip"))
                            vip = obj.getString("vip");
                        else
                            vip = "";

                        if (obj.has("lat"))
                            lat = obj.getString("lat");
                        else
                            lat = "";
                        if (obj.has("payableAndroid"))
                            payableAndroid = obj.getString("payableAndroid");
                        else
                            payableAndroid = "";
                        if (obj.has("paytimeAndroid"))
                            paytimeAndroid = obj.getInt("paytimeAndroid");
                        else
                            paytimeAndroid =0;

                        if (obj.has("education"))
                            education = obj.getString("education");
                        else
                            education = "";

                        if (obj.has("work"))
                            work = obj.getString("work");
                        else
                            work = "";

                        if (obj.has("hobbies"))
                            hobbies = obj.getString("hobbies");
                        else
                            hobbies = "";

                        if (obj.has("online"))
                            online = obj.getString("online");
                        else
                            online = "";
                        if (obj.has("distance"))
                            distance = obj.getInt("distance");
                        else
                            distance = 0;

                        if (obj.has("number1"))
                            number1 = obj.getInt("number1");
                        else
                            number1 = 0;
                        if (obj.has("number2"))
                            number2 = obj.getInt("number2");
                        else
                            number2 = 0;
                        if (obj.has("number3"))
                            number3 = obj.getInt("number3");
                        else
                            number3 = 0;

                        if (obj.has("gender"))
                            gender = obj.getString("gender");
                        else
                            gender = "";

                        Boolean isMale = false;
                        if (gender.equals("male")) {
                            isMale = true;
                        }


                        if (obj.has("message")) {
                            message = obj.getJSONObject("message").getString("message");
                        } else
                            message = "";

                        if (obj.has("message"))
                            seen = obj.getJSONObject("message").getString("seen");
                        else
                            seen = "";

                        if (obj.has("message")) {

                            time = obj.getJSONObject("message").getString("time");

                        } else
                            time = "";


                        Boolean seenFinal = false;

                        if (seen != "") {
                            seenFinal = Boolean.parseBoolean(seen);

                        }

                        List<String> list = new ArrayList<>();

                        if (obj.has("block")) {
                            JSONArray json = obj.getJSONArray("block");

                            for (int k = 0; k < json.length(); k++) {
                                list.add(json.getString(k));
                            }
                        }

                        People people = new People(
                                _id,
                                about,
                                name,
                                picture,
                                picture1,
                                picture2,
                                picture3,
                                picture4,
                                email,
                                birthday,
                                education,
                                work,
                                hobbies,
                                location,
                                androidID,
                                iosID,
                                lat,
                                searchword,
                                startDate,
                                endDate,
                                startDateSearch,
                                endDateSearch,
                                list,
                                online,
                                isMale,
                                payableAndroid,
                                paytimeAndroid,
                                context

                        );

                        people.setMessage(message);
                        people.setMessageSeen(seenFinal);
                        people.setTime(time);
                        people.setDistance(distance/1000);
                        people.setNumber1(number1);
                        people.setNumber2(number2);
                        people.setNumber3(number3);

                        the_list.add(people);

                    }


                    // Sort by online value, highest first
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            int online1, online2;
                            try {
                                String onlineQ1 = o1.getOnline();
                                String onlineQ2 = o2.getOnline();

                                // an empty or non-numeric online value counts as never online
                                online1 = onlineQ1.matches("\\d+") ? Integer.parseInt(onlineQ1) : 0;
                                online2 = onlineQ2.matches("\\d+") ? Integer.parseInt(onlineQ2) : 0;


                                return (online1 > online2 ? -1
                                        : (online1 >= online2 ? 0
                                        : 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 1;
                        }
                    });


                    return the_list;


                } catch (JSONException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                }


                // Any other case: mature users only
            } else {
                // Takes every remaining case: users_all false without paid status, and any load
                // where users_all is neither true nor false, such as its initial all before any
                // privacy answer arrived.
                Log.d("HUH", "relate_no_mature");

                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .method("POST", RequestBody.create(null, new byte[0]))
                        .post(formBody)
                        .url("https://api.backend.example/api/user/relate_no_mature?_id=" + id)
                        .build();
                try {


                    okhttp3.Response response = client.newCall(request).execute();

                    JSONArray jsonArray = new JSONArray(response.body().string());
                    String online;
                    String about,name,picture,picture1,picture2,picture3,picture4,email,
                            birthday, startDate, endDate, startDateSearch, endDateSearch,location,
                            androidID, iosID, lat, searchword, education, work, hobbies, message, time;
                    String gender;
                    int number1, number2, number3,paytimeAndroid, distance;
                    String seen;
                    String vip,payableAndroid;
                    the_list = new ArrayList<People>();


                    for (int i=0;i<jsonArray.length();i++){

                        JSONObject obj = jsonArray.getJSONObject(i);

                        String _id=obj.getString("_id");

                        if (obj.has("about"))
                            about=obj.getString("about");
                        else
                            about="";

                        if (obj.has("first_name"))
                            name=obj.getString("first_name");
                        else
                            name="";

                        if (obj.has("picture"))
                            picture=obj.getString("picture");
                        else
                            picture="";

                        if (obj.has("picture1"))
                            picture1=obj.getString("picture1");
                        else
                            picture1="";

                        if (obj.has("picture2"))
                            picture2=obj.getString("picture2");
                        else
                            picture2="";

                        if (obj.has("picture3"))
                            picture3=obj.getString("picture3");
                        else
                            picture3="";

                        if (obj.has("picture4"))
                            picture4=obj.getString("picture4");
                        else
                            picture4="";

                        if (obj.has("email"))
                            email=obj.getString("email");
                        else
                            email="";

                        if (obj.has("birthday"))
                            birthday=obj.getString("birthday");
                        else
                            birthday="";

                        if (obj.has("startDate"))
                            startDate=obj.getString("startDate");
                        else
                            startDate="";

                        if (obj.has("endDate"))
                            endDate=obj.getString("endDate");
                        else
                            endDate="";

                        if (obj.has("startDateSearch"))
                            startDateSearch=obj.getString("startDateSearch");
                        else
                            startDateSearch="";

                        if (obj.has("endDateSearch"))
                            endDateSearch=obj.getString("endDateSearch");
                        else
                            endDateSearch="";

                        if (obj.has("location"))
                            location=obj.getString("location");
                        else
                            location="";

                        if (obj.has("search"))
                            searchword=obj.getString("search");
                        else
                            searchword="";

                        if (obj.has("androidID"))
                            androidID=obj.getString("androidID");
                        else
                            androidID="";

                        if (obj.has("iosID"))
                            iosID=obj.getString("iosID");
                        else
                            iosID="";

                        if (obj.has("vip"))
                            vip=obj.getString("vip");
                        else
                            vip="";

                        if (obj.has("lat"))
                            lat=obj.getString("lat");
                        else
                            lat="";
                        if (obj.has("payableAndroid"))
                            payableAndroid = obj.getString("payableAndroid");
                        else
                            payableAndroid = "";
                        if (obj.has("paytimeAndroid"))
                            paytimeAndroid = obj.getInt("paytimeAndroid");
                        else
                            paytimeAndroid =0;

                        if (obj.has("education"))
                            education=obj.getString("education");
                        else
                            education="";

                        if (obj.has("work"))
                            work=obj.getString("work");
                        else
                            work="";

                        if (obj.has("hobbies"))
                            hobbies=obj.getString("hobbies");
                        else
                            hobbies="";

                        if (obj.has("online"))
                            online=obj.getString("online");
                        else
                            online="";
                        if (obj.has("distance"))
                            distance = obj.getInt("distance");
                        else
                            distance = 0;

                        if (obj.has("number1"))
                            number1 = obj.getInt("number1");
                        else
                            number1 =0;
                        if (obj.has("number2"))
                            number2 = obj.getInt("number2");
                        else
                            number2 =0;
                        if (obj.has("number3"))
                            number3 = obj.getInt("number3");
                        else
                            number3 =0;

                        if (obj.has("gender"))
                            gender=obj.getString("gender");
                        else
                            gender = "";

                        Boolean isMale = false;
                        if (gender.equals("male")){
                            isMale = true;
                        }


                        if (obj.has("message")) {
                            message = obj.getJSONObject("message").getString("message");
                        }
                        else
                            message="";

                        if (obj.has("message"))
                            seen = obj.getJSONObject("message").getString("seen");
                        else
                            seen = "";

                        if (obj.has("message")){

                            time = obj.getJSONObject("message").getString("time");

                        } else
                            time = "";


                        Boolean seenFinal = false;

                        if (seen != ""){
                            seenFinal = Boolean.parseBoolean(seen);

                        }

                        List<String> list = new ArrayList<>();

                        if (obj.has("block")) {
                            JSONArray json = obj.getJSONArray("block");

                            for (int k=0; k<json.length(); k++) {
                                list.add(json.getString(k));
                            }
                        }

                        People people = new People(
                                _id,
                                about,
                                name,
                                picture,
                                picture1,
                                picture2,
                                picture3,
                                picture4,
                                email,
                                birthday,
                                education,
                                work,
                                hobbies,
                                location,
                                androidID,
                                iosID,
                                lat,
                                searchword,
                                startDate,
                                endDate,
                                startDateSearch,
                                endDateSearch,
                                list,
                                online,
                                isMale,
                                payableAndroid,
                                paytimeAndroid,
                                context
                        );

                        people.setMessage(message);
                        people.setMessageSeen(seenFinal);
                        people.setTime(time);
                        people.setDistance(distance/1000);
                        people.setNumber1(number1);
                        people.setNumber2(number2);
                        people.setNumber3(number3);

                        the_list.add(people);

                    }


                    // Sort by online value, highest first
                    Collections.sort(the_list, new Comparator<People>() {
                        @Override
                        public int compare(People o1, People o2) {
                            int online1, online2;
                            try {
                                String onlineQ1  = o1.getOnline();
                                String onlineQ2 = o2.getOnline();

                                // an empty or non-numeric online value counts as never online
                                online1 = onlineQ1.matches("\\d+") ? Integer.parseInt(onlineQ1) : 0;
                                online2 = onlineQ2.matches("\\d+") ? Integer.parseInt(onlineQ2) : 0;


                                return (online1 > online2 ? -1
                                        : (online1 >= online2 ? 0
                                        : 1));
                            }catch (Exception e){e.printStackTrace();}
                            return 1;
                        }});


                    return the_list;

                } catch (JSONException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();

                    alreadyCalled = false;
                    return null;
                }

            }
        }
    }

    /**
     * Called by initLoader only when no loader with id 0 exists: from onAttach, and again after
     * setUserVisibleHint has destroyed it. The id parameter is the loader id, not a user id. The
     * user id is read from Me here and stays fixed for this loader's life, and args are not used.
     */
    @Override
    public Loader<ArrayList<People>> onCreateLoader(final int id, Bundle args) {
        Me me = new Me(getActivity());
        String userID = me.loadId();
        return new AppListLoader(getActivity(), userID, status);
    }


    /**
     * A null result, from being offline or from any failure, shows the no-people text at once and
     * keeps the current adapter, so the earlier list stays on screen.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {

        if (data == null) {
            status.setText(R.string.no_people);
            status.setVisibility(View.VISIBLE);
            return;
        }

        final int size = data.size();


        // Posting with no delay runs the swap after the current main-thread message has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (data == null) {
                    makeToast(getResources().getString(R.string.error_internet));

                }
                try {
                    if (rv != null) {


                        rv.getRecycledViewPool().clear();
                        // swapAdapter with true removes and recycles the old views. The pool is
                        // cleared first so that holders bound by the previous adapter are dropped
                        // rather than handed to the new one.
                        rv.swapAdapter(new PeopleAdapter(data,getActivity()), true);

                    }
                    // An empty list shows the no-people text. A non-empty one hides the status
                    // line, including the loading text shown since onCreateView.
                    if (size == 0) {
                        status.setText(R.string.no_people);
                        status.setVisibility(View.VISIBLE);
                    }
                    if (size != 0) {
                        status.setText(R.string.no_people);
                        status.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // disconnecting the client ends both location update requests of onConnected
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Nothing is cleared here, so after destroyLoader the adapter keeps showing the destroyed
     * loader's list until a new result arrives.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {
    }

    /**
     * Posts the toast to the main thread so it can be called from any thread. If the fragment is
     * detached, getActivity() is null and the resulting exception is only printed.
     */
    private void makeToast(final String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A linear layout manager with predictive item animations turned off, so item changes are laid
     * out without them.
     */
    private static class LinearCustomManager extends LinearLayoutManager {

        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearCustomManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }



}
