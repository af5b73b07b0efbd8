/*
 * Holds one person. The profile values are final and set once by the constructor, while the chat
 * message, seen flag, time, distance and the three numbers have setters and defaults, so they can
 * be filled in after the object is built. LikesFragment's paid test reads payableAndroid as the
 * text "true" and paytimeAndroid as seconds since the epoch.
 */
package mature.dating.adult.models;

import android.content.Context;

import java.util.List;

/**
 * A person as the backend sends it: the profile texts, pictures, last seen time (seconds since the
 * epoch) and, for the chat list, the last message between the signed-in user and this person.
 */
public class People {
    private final String _id, about, first_name, picture, picture1, picture2, picture3, picture4;
    private final String user_birthday, education, work, hobbies, location, androidID, iosID;
    private final String latitude, startDate, endDate, online, payableAndroid;
    /**
     * Boxed, so a null passed in comes back from getGender as null and throws if a caller unboxes
     * it.
     */
    private final Boolean gender;
    private final int paytimeAndroid;
    /**
     * Starts as an empty string, so getMessage gives "" rather than null until setMessage is
     * called.
     */
    private String message = "";
    private String time = "";
    /**
     * Boxed with non-null defaults, so getMessageSeen and getMessageIsForMe unbox to false when
     * nothing was set.
     */
    private Boolean messageSeen = false;
    private Boolean messageIsForMe = false;
    /**
     * distance stays 0 until setDistance; a set value of 12 shows as "12 km" on a people card.
     */
    private int distance, number1, number2, number3;

    /**
     * Nearly all parameters are Strings in a fixed order, so a swapped argument still compiles.
     * Me.loadMe fills them by position, passing the payment values as the third- and second-last
     * arguments and null for the context.
     */
    public People(String _id, String about, String first_name, String picture, String picture1,
                  String picture2, String picture3, String picture4, String email,
                  String user_birthday, String education, String work, String hobbies,
                  String location, String androidID, String iosID, String latitude,
                  String search, String startDate, String endDate, String startDateSearch,
                  String endDateSearch, List<String> block, String online, Boolean gender,
                  String payableAndroid, int paytimeAndroid, Context context) {
        this._id = _id;
        this.about = about;
        this.first_name = first_name;
        this.picture = picture;
        this.picture1 = picture1;
        this.picture2 = picture2;
        this.picture3 = picture3;
        this.picture4 = picture4;
        this.user_birthday = user_birthday;
        this.education = education;
        this.work = work;
        this.hobbies = hobbies;
        this.location = location;
        this.androidID = androidID;
        this.iosID = iosID;
        this.latitude = latitude;
        this.startDate = startDate;
        this.endDate = endDate;
        this.online = online;
        this.gender = gender;
        this.payableAndroid = payableAndroid;
        this.paytimeAndroid = paytimeAndroid;
    }

    public String get_id() { return _id; }
    public String getAbout() { return about; }
    public String getFirst_name() { return first_name; }
    public String getPicture() { return picture; }
    public String getPicture1() { return picture1; }
    public String getPicture2() { return picture2; }
    public String getPicture3() { return picture3; }
    public String getPicture4() { return picture4; }
    public String getUser_birthday() { return user_birthday; }
    public String getEducation() { return education; }
    public String getWork() { return work; }
    public String getHobbies() { return hobbies; }
    public String getLocation() { return location; }
    public String getAndroidID() { return androidID; }
    public String getIosID() { return iosID; }
    public String getlatitude() { return latitude; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public String getOnline() { return online; }
    /** True for a man. */
    public Boolean getGender() { return gender; }
    public String getPayableAndroid() { return payableAndroid; }
    public int getPaytimeAndroid() { return paytimeAndroid; }
    public String getMessage() { return message; }
    public Boolean getMessageSeen() { return messageSeen; }
    public Boolean getMessageIsForMe() { return messageIsForMe; }
    /** Kilometres from the signed-in user. */
    public int getDistance() { return distance; }

    public void setMessage(String message) { this.message = message; }
    public void setMessageSeen(Boolean messageSeen) { this.messageSeen = messageSeen; }
    public void setTime(String time) { this.time = time; }
    public void setDistance(int distance) { this.distance = distance; }
    public void setNumber1(int number1) { this.number1 = number1; }
    public void setNumber2(int number2) { this.number2 = number2; }
    public void setNumber3(int number3) { this.number3 = number3; }
}
