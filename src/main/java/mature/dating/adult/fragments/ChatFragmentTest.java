package mature.dating.adult.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mature.dating.adult.models.People;

/** The chat screen: the loaded people as chat rows (ChatAdapter). */
public class ChatFragmentTest extends LikesFragment {
    /** The id of the person whose row shows boldMessage in bold; "" for none. */
    public static String bold = "";
    public static String boldMessage = "";

    @Override
    protected RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected RecyclerView.Adapter<?> adapterFor(ArrayList<People> people) {
        return new ChatAdapter(people, getActivity());
    }
}
