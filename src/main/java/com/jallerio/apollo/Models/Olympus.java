/*
 * Realm model of an Olympus: a place with an owner, a type, coordinates, work and reservation
 * hours, a table count and ordered ambients. Fields marked @Ignore live only in memory and are
 * never written by Realm: menus, ambients, modules, today's opening times, the GeoPoint and the
 * raw JSON. makeFrom builds an unmanaged instance from a Firestore document map, filling missing
 * keys with empty strings, false or 0, and works out today's opening state from operationHours.
 * createFromAlgoliaObject builds one from a JSON search record and resolves its type through the
 * app's Realm. Both return new objects and ignore the instance they are called on.
 */
package com.jallerio.apollo.Models;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.GeoPoint;
import com.jallerio.apollo.Ops.ApolloApp;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Olympus extends RealmObject {

    /**
     * Required primary key. makeFrom takes it from its id argument, and createFromAlgoliaObject
     * takes it from "objectID", or "" when that key is absent.
     */
    @PrimaryKey
    @Required
    @Index
    private String id;

    private String name;

    private String password;

    private User owner;

    private OlympusType type;

    /**
     * Set only by createFromAlgoliaObject, from the "_geoloc" lat and lng. Objects built by
     * makeFrom leave both null.
     */
    private Double latitude, longitude;

    @Index
    private Boolean isPlaying;

    private String artworkURL;

    private String dynamicLink;

    private String logo;

    private String address;

    /**
     * Not persisted, and neither builder here fills it, so the getter returns null unless setMenus
     * was called.
     */
    @Ignore
    private RealmList<OlympusMenu> menus;

    /**
     * Not persisted. makeFrom rebuilds it from the document's "ambients" array each time, so a
     * copy read back from Realm has no ambients.
     */
    @Ignore
    private RealmList<OlympusAmbient> ambients;

    private Boolean isPrivate;

    @Index
    private Boolean isFavorite;

    private Boolean hasBeenPopulated;

    private int eloRating;

    @Index
    private Boolean mallChild;

    /**
     * Each date is set only when its key is present in the document, and it stays null otherwise.
     */
    private Date creationDate, lastInteractionDate, lastTopUpdateDate;

    /**
     * In-memory copy of the same position as latitude and longitude, set together with them from
     * "_geoloc".
     */
    @Ignore
    private GeoPoint latestLocation;

    private String clickToAction;

    /**
     * Ints default to 0 both when the key is missing and when it maps to null.
     */
    private int startingWorkHour, endingWorkHour, reservationTimeOfNotice, tablesCount, reservationStartingHour, reservationEndingHour;

    @Index
    private Boolean isActive;

    /**
     * Persisted, yet computed for the weekday on which makeFrom ran. It stays null when
     * operationHours is absent or has no entry for that day.
     */
    private Boolean isClosed;

    private String reservationNotes;

    @Ignore
    private ArrayList<String> modules;

    /**
     * Today's opening and closing strings from operationHours. They are not persisted and are set
     * only when today's entry is active.
     */
    @Ignore
    private String startingTime, endingTime;

    private String companyID;

    /**
     * Holds the whole search record that createFromAlgoliaObject was given, so callers can read
     * keys this class does not map.
     */
    @Ignore
    private JSONObject jsonObject;

    public Olympus() {

    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public void setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public OlympusType getType() {
        return type;
    }

    public void setType(OlympusType type) {
        this.type = type;
    }

    /**
     * Never returns null; an unset URL reads as "".
     */
    public String getArtworkURL() {
        return artworkURL != null ? artworkURL : "";
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public Boolean getPrivate() {
        return isPrivate;
    }

    public void setPrivate(Boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public Boolean getPlaying() {
        return isPlaying;
    }

    public void setPlaying(Boolean playing) {
        isPlaying = playing;
    }

    public Boolean getHasBeenPopulated() {
        return hasBeenPopulated;
    }

    public void setHasBeenPopulated(Boolean hasBeenPopulated) {
        this.hasBeenPopulated = hasBeenPopulated;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEloRating() {
        return eloRating;
    }

    public void setEloRating(int eloRating) {
        this.eloRating = eloRating;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastInteractionDate() {
        return lastInteractionDate;
    }

    public void setLastInteractionDate(Date lastInteractionDate) {
        this.lastInteractionDate = lastInteractionDate;
    }

    public Date getLastTopUpdateDate() {
        return lastTopUpdateDate;
    }

    public void setLastTopUpdateDate(Date lastTopUpdateDate) {
        this.lastTopUpdateDate = lastTopUpdateDate;
    }

    public GeoPoint getLatestLocation() {
        return latestLocation;
    }

    public void setLatestLocation(GeoPoint latestLocation) {
        this.latestLocation = latestLocation;
    }

    /**
     * Never returns null; an unset value reads as "".
     */
    public String getClickToAction() {
        return clickToAction != null ? clickToAction : "";
    }

    public void setClickToAction(String clickToAction) {
        this.clickToAction = clickToAction;
    }

    public ArrayList<String> getModules() {
        return modules;
    }

    public void setModules(ArrayList<String> modules) {
        this.modules = modules;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getStartingWorkHour() {
        return startingWorkHour;
    }

    public void setStartingWorkHour(int startingWorkHour) {
        this.startingWorkHour = startingWorkHour;
    }

    public int getEndingWorkHour() {
        return endingWorkHour;
    }

    public void setEndingWorkHour(int endingWorkHour) {
        this.endingWorkHour = endingWorkHour;
    }

    public int getReservationTimeOfNotice() {
        return reservationTimeOfNotice;
    }

    public void setReservationTimeOfNotice(int reservationTimeOfNotice) {
        this.reservationTimeOfNotice = reservationTimeOfNotice;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public int getTablesCount() {
        return tablesCount;
    }

    public void setTablesCount(int tablesCount) {
        this.tablesCount = tablesCount;
    }

    public int getReservationStartingHour() {
        return reservationStartingHour;
    }

    public void setReservationStartingHour(int reservationStartingHour) {
        this.reservationStartingHour = reservationStartingHour;
    }

    public int getReservationEndingHour() {
        return reservationEndingHour;
    }

    public void setReservationEndingHour(int reservationEndingHour) {
        this.reservationEndingHour = reservationEndingHour;
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public String getReservationNotes() {
        return reservationNotes;
    }

    public void setReservationNotes(String reservationNotes) {
        this.reservationNotes = reservationNotes;
    }

    public RealmList<OlympusMenu> getMenus() {
        return menus;
    }

    public void setMenus(RealmList<OlympusMenu> menus) {
        this.menus = menus;
    }

    public RealmList<OlympusAmbient> getAmbients() {
        return ambients;
    }

    public void setAmbients(RealmList<OlympusAmbient> ambients) {
        this.ambients = ambients;
    }

    /**
     * Maps a null or unset flag to false, so callers get a plain true or false.
     */
    public Boolean getMallChild() {
        return mallChild != null ? mallChild : false;
    }

    public void setMallChild(Boolean mallChild) {
        this.mallChild = mallChild;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public Boolean getClosed() {
        return isClosed;
    }

    public void setClosed(Boolean closed) {
        isClosed = closed;
    }

    public String getStartingTime() {
        return startingTime;
    }

    public void setStartingTime(String startingTime) {
        this.startingTime = startingTime;
    }

    public String getEndingTime() {
        return endingTime;
    }

    public void setEndingTime(String endingTime) {
        this.endingTime = endingTime;
    }

    /**
     * Expects Firestore value types. Whole numbers arrive as Long and are narrowed with intValue,
     * and dates arrive as Timestamp. A present key holding another type throws ClassCastException.
     * A string key that is present but null yields null, not "".
     */
    public Olympus makeFrom(Map<String, Object> doc, OlympusType type, String id){
        Olympus olympus = new Olympus();

        //set olympus data
        olympus.setId(id);
        olympus.setName(doc.containsKey("name") ? (String)doc.get("name") : "");
        olympus.setArtworkURL(doc.containsKey("artworkURL") ? (String)doc.get("artworkURL") : "");
        // The cast to primitive boolean unboxes the value, so a key present with a null value
        // throws NullPointerException.
        olympus.setPlaying(doc.containsKey("isPlaying") ? (boolean)doc.get("isPlaying") : false);
        olympus.setPassword(doc.containsKey("password") ? (String)doc.get("password") : "");
        // This number is unboxed without a null check, so "eloRating" mapped to null throws. The
        // hour fields below check for null first.
        olympus.setEloRating(doc.containsKey("eloRating") ? ((Long)doc.get("eloRating")).intValue() : 0);

        if(doc.containsKey("creationDate")){
            olympus.setCreationDate(((Timestamp)doc.get("creationDate")).toDate());
        }
        if(doc.containsKey("lastInteractionDate")){
            olympus.setLastInteractionDate(((Timestamp)doc.get("lastInteractionDate")).toDate());
        }
        if(doc.containsKey("lastTopUpdateDate")){
            olympus.setLastTopUpdateDate(((Timestamp)doc.get("lastTopUpdateDate")).toDate());
        }

        olympus.setAddress(doc.containsKey("address") ? (String) doc.get("address") : "");
        olympus.setLogo(doc.containsKey("logo") ? (String)doc.get("logo") : "");
        olympus.setStartingWorkHour(doc.containsKey("startingWorkHour") && doc.get("startingWorkHour") != null ? ((Long)doc.get("startingWorkHour")).intValue() : 0);
        olympus.setEndingWorkHour(doc.containsKey("endingWorkHour") && doc.get("endingWorkHour") != null ? ((Long)doc.get("endingWorkHour")).intValue() : 0);
        olympus.setActive(doc.containsKey("isActive") ? (Boolean)doc.get("isActive") : false);
        olympus.setTablesCount(doc.containsKey("tablesCount") && doc.get("tablesCount") != null ? ((Long)doc.get("tablesCount")).intValue() : 0);
        olympus.setReservationStartingHour(doc.containsKey("reservationStartingHour") && doc.get("reservationStartingHour") != null ? ((Long)doc.get("reservationStartingHour")).intValue() : 0);
        olympus.setReservationEndingHour(doc.containsKey("reservationEndingHour") && doc.get("reservationEndingHour") != null ? ((Long)doc.get("reservationEndingHour")).intValue() : 0);
        olympus.setReservationTimeOfNotice(doc.containsKey("reservationTimeOfNotice") && doc.get("reservationTimeOfNotice") != null ? ((Long)doc.get("reservationTimeOfNotice")).intValue() : 0);
        olympus.setClickToAction(doc.containsKey("clickToAction") ? (String)doc.get("clickToAction") : "");
        olympus.setReservationNotes(doc.containsKey("reservationNotes") ? (String)doc.get("reservationNotes") : "");
        // The type comes from the caller rather than from the document.
        olympus.setType(type);
        if(doc.containsKey("modules")){
            olympus.setModules((ArrayList<String>)doc.get("modules"));
        }


        //define the operation time
        if(doc.containsKey("operationHours")){
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday in the device's time zone, and
            // it is compared as a string. On a Monday, only an entry whose "day" is "2" matches.
            final ArrayList<Map> operationHours = (ArrayList<Map>)doc.get("operationHours");
            String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            for(Map<String, Object> day_info : operationHours){
                // An entry without a "day" key makes the equals call throw NullPointerException.
                if(((String)day_info.get("day")).equals(day)){
                    //set the time if is active
                    Boolean isActive = (Boolean)day_info.get("active");
                    // Every entry matching today overwrites these fields, so the last matching
                    // entry wins. An inactive day sets closed to true and leaves the times null.
                    olympus.setClosed(!isActive);
                    if(isActive){
                        olympus.setStartingTime(day_info.containsKey("startingTime") ? (String)day_info.get("startingTime") : "");
                        olympus.setEndingTime(day_info.containsKey("endingTime") ? (String)day_info.get("endingTime") : "");
                    }
                }
            }
        }

        //set the ambients
        if(doc.containsKey("ambients")){
            ArrayList<Map> firestore_ambients = (ArrayList<Map>)doc.get("ambients");
            RealmList<OlympusAmbient> ambients = new RealmList<>();
            // The index records each ambient's position in the document array, starting at 0, so
            // three entries get 0, 1 and 2 in document order.
            int index = 0;
            for(Map<String, Object> ambient : firestore_ambients){
                OlympusAmbient ambient1 = new OlympusAmbient();
                ambient1.setIndex(index);
                ambient1.setName(ambient.containsKey("name") ? (String)ambient.get("name") : "");
                ambient1.setArtworkURL(ambient.containsKey("artworkURL") ? (String)ambient.get("artworkURL") : "");
                ambients.add(ambient1);
                index++;
            }
            olympus.setAmbients(ambients);
        }

        // When the key is absent, mallChild stays null, which getMallChild reports as false.
        if(doc.containsKey("mallChild")){
            olympus.setMallChild(doc.containsKey("mallChild") ? (boolean)doc.get("mallChild") : false);
        }

        // The document key is "company", which is stored as companyID.
        if(doc.containsKey("company")){
            olympus.setCompanyID(doc.containsKey("company") ? (String)doc.get("company") : "");
        }

        //set reservation data
        olympus.setReservationStartingHour(doc.containsKey("reservationStartingHour") && doc.get("reservationStartingHour") != null ? ((Long)doc.get("reservationStartingHour")).intValue() : 0);

        //return the olympus object
        return olympus;
    }

    /**
     * A JSONException stops the fill at the failing key and is only printed. The object returned
     * then keeps the fields set before that key, and it lacks jsonObject. Missing keys give "" or
     * false instead.
     */
    public Olympus createFromAlgoliaObject(JSONObject jsonObject, ApolloApp app){
        Olympus olympus = new Olympus();
        try {
            olympus.setId(jsonObject.has("objectID") ? jsonObject.getString("objectID") : "");
            olympus.setName(jsonObject.has("name") ? jsonObject.getString("name") : "");
            olympus.setArtworkURL(jsonObject.has("image") ? jsonObject.getString("image") : "");
            olympus.setAddress(jsonObject.has("address") ? jsonObject.getString("address") : "");
            if(jsonObject.has("type")){
                // The type is looked up by its string id in the Realm returned by app.getRealm(),
                // not built from the record.
                OlympusType olympusType = new OlympusType().getWithID(jsonObject.getString("type"), app.getRealm());
                olympus.setType(olympusType);
            }
            olympus.setActive(jsonObject.has("isActive") && jsonObject.getBoolean("isActive"));
            // "_geoloc" must hold both "lat" and "lng". If either is missing, getDouble throws and
            // the catch below skips the remaining steps.
            if(jsonObject.has("_geoloc")){
                JSONObject location = jsonObject.getJSONObject("_geoloc");
                olympus.setLatestLocation(new GeoPoint(location.getDouble("lat"), location.getDouble("lng")));
                olympus.setLatitude(location.getDouble("lat"));
                olympus.setLongitude(location.getDouble("lng"));

            }
            // This is set last, so the raw record is attached only when every earlier read
            // succeeded.
            olympus.setJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return olympus;
    }
}
