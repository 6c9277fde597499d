/*
 * Holds the app's fixed string identifiers in one place: Algolia search settings and an index
 * name, Insights and analytics event and parameter names, messaging topic names, and notification
 * type codes. Each field is a `static final` String initialised with a literal, so Java treats it
 * as a compile-time constant and copies the value into every class that references it.
 */
package com.jallerio.apollo.Utils;

public class Constants {

    //    SEARCH_PARAMETERS
    public static final String ALGOLIA_APP_ID = "YOUR_ALGOLIA_APP_ID";
    public static final String ALGOLIA_SEARCH_API_KEY = "YOUR_ALGOLIA_SEARCH_API_KEY";
    /**
     * Name of the Algolia index the search settings above refer to.
     */
    public static final String ALGOLIA_OLYMPUS_INDEX = "olympus";


    //    Insights
    public static final String AlgoliaInsights_Events_OpenedOnHomeView = "olympus_opened_on_home_view";

    //    INSIGHTS_PARAMETERS
    public static final String AnalyticsEvents_Olympus_Opened = "OlympusOpened";
    public static final String AnalyticsEvents_Olympus_SearchByLocationTriggered = "OlympusSearchByLocationTriggered";
    public static final String AnalyticsEvents_Olympus_Scanned = "OlympusScanned";
    public static final String AnalyticsEvents_Olympus_DynamicLinked = "OlympusDynamicLinked";
    public static final String AnalyticsEvents_Olympus_ClickToActionTriggered = "OlympusClickToActionTriggered";
    public static final String AnalyticsParameters_Olympus_ID = "OlympusID";
    public static final String AnalyticsParameters_Olympus_Name = "OlympusName";
    public static final String AnalyticsParameters_Olympus_Type = "OlympusType";

    /**
     * Reservation events come as a created, updated and deleted trio, matched by the four
     * reservation parameter keys that follow.
     */
    public static final String AnalyticsEvents_Reservation_Created = "ReservationCreated";
    public static final String AnalyticsEvents_Reservation_Updated = "ReservationUpdated";
    public static final String AnalyticsEvents_Reservation_Deleted = "ReservationDeleted";
    public static final String AnalyticsParameters_Reservation_Ambient = "ReservationAmbient";
    public static final String AnalyticsParameters_Reservation_Date = "ReservationDate";
    public static final String AnalyticsParameters_Reservation_Time = "ReservationTime";
    public static final String AnalyticsParameters_Reservation_Guests = "ReservationGuests";

    /**
     * User parameter keys cover id, name, age range and location; only one user event name is
     * defined.
     */
    public static final String AnalyticsEvents_User_InstallationByReferral = "UserInstallationByReferral";
    public static final String AnalyticsParameters_User_ID = "UserID";
    public static final String AnalyticsParameters_User_Name = "UserName";
    public static final String AnalyticsParameters_User_AgeRange = "UserAgeRange";
    public static final String AnalyticsParameters_User_Location = "UserLocation";

    /**
     * The creation date key has no group prefix, so it is not tied to one event family.
     */
    public static final String AnalyticsParameters_creationDate = "CreationDate";

    /**
     * Menu item names use the "MenuItem" prefix in their values even though the fields say only
     * `Item`.
     */
    public static final String AnalyticsEvents_Item_Opened = "MenuItemOpened";
    public static final String AnalyticsParameters_Item_Category = "MenuItemCategory";
    public static final String AnalyticsParameters_Item_Price = "MenuItemPrice";
    public static final String AnalyticsParameters_Item_Name = "MenuItemName";
    public static final String AnalyticsParameters_Item_ID = "MenuItemID";

    /**
     * Messaging topic base names. `SetupCompanyDialog` subscribes to the company one with "_" and
     * a Firestore document id appended, for example "companyallAnnouncements_abc".
     */
    public static final String NotificationsTopicsVenueCustomers = "venueCustomers";
    /**
     * Unlike the other topic values, this one keeps "all" in lower case inside the name, so code
     * that builds the topic must use this constant rather than retype the text.
     */
    public static final String NotificationsTopicsCompanyAllAnnouncements = "companyallAnnouncements";
    public static final String NotificationsTopicsCityAnnouncements = "cityAnnouncements";
    public static final String NotificationsTopicsRegionAnnouncements = "regionAnnouncements";
    public static final String NotificationsTopicsCountryAnnouncements = "countryAnnouncements";
    public static final String NotificationsTopicsZipcodeAnnouncements = "zipCodeAnnouncements";

    /**
     * Notification type codes are upper snake case; the four reservation codes match the created,
     * updated, deleted and rescheduled cases.
     */
    public static final String Notifications_Types_General_Topic = "GENERAL_TOPIC";
    public static final String Notifications_Types_Reservation_Rescheduled = "RESERVATION_RESCHEDULED";
    public static final String Notifications_Types_Reservation_Created = "RESERVATION_CREATED";
    public static final String Notifications_Types_Reservation_Deleted = "RESERVATION_DELETED";
    public static final String Notifications_Types_Reservation_Updated = "RESERVATION_UPDATED";
    public static final String Notifications_Types_Venue_Info = "VENUE_INFO";
}
