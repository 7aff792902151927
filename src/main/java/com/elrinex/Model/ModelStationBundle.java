/*
 * Mirrors ModelInitialBundle's nested classes with fewer fields; for example, there is no
 * timezone, intervalDuration or invitedUsers. The two sets are separate types, so values must be
 * copied field by field to move between them.
 */
package com.elrinex.Model;

/**
 * The station bundle (urlPostStationApi), polled by MainActivity: response, station, coordinates,
 * controller and outside temperature.
 */
public class ModelStationBundle {

    public static class ResponseTag {
        public int code;
        public String name;
        public boolean isUserControlling;
        /**
         * A boxed Boolean, so it can be null, unlike the primitive flags beside it.
         */
        public Boolean status;
        public String[] users;
    }

    public static class SettingsTag {
    }

    public static class StationTag {
        public String stationID;
        public String stationRFID;
        public String imageURL;
        /**
         * A primitive, so it defaults to 0.0 when never set.
         */
        public double temperature;
        public boolean initialized;
        public boolean status;
        public String locationTitle;
        public String locationName;
        public String lastNTSTime;
        public boolean connectionProblem;
    }

    public static class StationCoordinatesTag {
        public double latitude;
        public double longitude;
    }

    public static class controller {
        public String email;
        public String name;
        public String mode;
        public double temperature;
    }

    public static class outsideTemperature {
        public String date;
        public double temperature;
        public String icon;
    }
}
