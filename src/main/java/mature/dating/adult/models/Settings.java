/*
 * Holds the signed-in user's search filter as final values set once by the constructor, which
 * stores them as given without checking that each Down bound lies below its Top bound.
 * Me.loadSettings builds one from preferences, defaulting ages to 18–100 and distances to 0–350.
 */
package mature.dating.adult.models;

/** The signed-in user's search settings: genders shown, language, age and distance (km) ranges. */
public class Settings {
    private final boolean men, women;
    private final String language;
    private final int ageTop, ageDown, distanceTop, distanceDown;

    public Settings(boolean men, boolean women, String language, int ageTop, int ageDown,
                    int distanceTop, int distanceDown) {
        this.men = men;
        this.women = women;
        this.language = language;
        this.ageTop = ageTop;
        this.ageDown = ageDown;
        this.distanceTop = distanceTop;
        this.distanceDown = distanceDown;
    }

    public boolean getMen() { return men; }
    public boolean getWomen() { return women; }
    public String getLanguage() { return language; }
    public int getAgeTop() { return ageTop; }
    public int getAgeDown() { return ageDown; }
    public int getDistanceTop() { return distanceTop; }
    public int getDistanceDown() { return distanceDown; }
}
