package mature.dating.adult.activities;

/** A person from the likes screen, shown as DetailActivity2 shows one. */
public class DetailActivityLikes extends DetailActivity2 {
    @Override
    protected String keyPrefix() {
        return "mature.dating.adult.DetailActivityLikes.";
    }
}
