package mature.dating.adult.activities;

/** The person a chat row was opened for, shown as DetailActivity2 shows one. */
public class ChatActivity extends DetailActivity2 {
    @Override
    protected String keyPrefix() {
        return "mature.dating.adult.ChatActivity.";
    }
}
