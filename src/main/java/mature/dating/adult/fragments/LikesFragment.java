/*
 * Shows the people loaded by PeopleFragmentHistory.AppListLoader in a RecyclerView whose layout
 * manager and adapter come from two overridable hooks, which ChatFragmentTest replaces with a
 * linear list of chat rows. onCreateView builds the view and starts loader 0, handing it the
 * signed-in user's id and the status view. onLoadFinished then sets the status and an adapter
 * picked by isPaid, and onDestroyView detaches that adapter.
 */
package mature.dating.adult.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mature.dating.adult.R;
import mature.dating.adult.activities.HomeActivity;
import mature.dating.adult.models.People;
import mature.dating.adult.utils.Me;

/**
 * The likes screen: the people that PeopleFragmentHistory.AppListLoader loads, as clear cards for
 * a user who has paid and as blurred ones for a user who has not.
 */
public class LikesFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<People>> {
    private RecyclerView rv;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        rv = view.findViewById(R.id.rv_recycler_view);
        rv.setLayoutManager(layoutManager());
        status = view.findViewById(R.id.status_text);
        status.setText(R.string.loading);
        // forceLoad starts a load at once instead of leaving it to the loader's own start
        // handling.
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
        return view;
    }

    protected RecyclerView.LayoutManager layoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    protected RecyclerView.Adapter<?> adapterFor(ArrayList<People> people) {
        return isPaid() ? new LikesAdapter(people, getActivity()) : new LikesAdapterBlur(people, getActivity());
    }

    /** The paid test of PeopleFragmentHistory.AppListLoader. */
    private boolean isPaid() {
        People me = new Me(getActivity()).loadMe();
        // Any one of three tests makes the user paid: the profile's payableAndroid is "true", the
        // default preference monthly_paid is "true", or paytimeAndroid (seconds) is later than now
        // in seconds. A fresh install stores "" and 0, which fail the first and last tests.
        return "true".equals(me.getPayableAndroid())
                || "true".equals(HomeActivity.getDefaults("monthly_paid", getActivity()))
                || me.getPaytimeAndroid() > System.currentTimeMillis() / 1000;
    }

    @Override
    public Loader<ArrayList<People>> onCreateLoader(int id, Bundle args) {
        return new PeopleFragmentHistory.AppListLoader(getActivity(), new Me(getActivity()).loadId(), status);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<People>> loader, ArrayList<People> data) {
        // The status always gets the no-people text but is visible only for a null or empty
        // result. A null result leaves the current adapter in place, while an empty list still
        // gets a new, empty adapter.
        boolean empty = data == null || data.isEmpty();
        status.setText(R.string.no_people);
        status.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (data != null) {
            rv.setAdapter(adapterFor(data));
        }
    }

    @Override
    public void onDestroyView() {
        rv.setAdapter(null); // the adapter lets go of what it holds (the likes adapters' socket)
        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<People>> loader) {
    }
}
