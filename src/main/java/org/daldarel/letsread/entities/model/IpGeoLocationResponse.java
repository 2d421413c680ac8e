/*
 * Models a JSON IP geolocation reply that Gson fills by reflection. Each field's @SerializedName
 * gives the snake_case key it reads, and the nested Currency and TimeZone classes take the
 * currency and time_zone objects. There are only getters, so every value comes from parsing. Keys
 * missing from the JSON leave String and object fields null, booleans false and numbers zero.
 */
package org.daldarel.letsread.entities.model;

import com.google.gson.annotations.SerializedName;

public class IpGeoLocationResponse {

    @SerializedName("ip")
    private String ip;

    @SerializedName("continent_code")
    private String continentCode;

    @SerializedName("continent_name")
    private String continentName;

    @SerializedName("country_code2")
    private String countryCode2;

    @SerializedName("country_code3")
    private String countryCode3;

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("country_capital")
    private String countryCapital;

    @SerializedName("state_prov")
    private String stateProv;

    @SerializedName("district")
    private String district;

    @SerializedName("city")
    private String city;

    @SerializedName("zipcode")
    private String zipcode;

    /**
     * Latitude and longitude stay as the strings received, so callers must parse them to numbers
     * themselves. A null here means the key was absent.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    /**
     * A missing is_eu key reads as false, so false alone cannot tell a non-EU result from an
     * absent one. The getter is named isEu().
     */
    @SerializedName("is_eu")
    private boolean isEu;

    @SerializedName("calling_code")
    private String callingCode;

    @SerializedName("country_tld")
    private String countryTld;

    /**
     * languages arrives as one string, not a list, and any splitting is left to callers.
     */
    @SerializedName("languages")
    private String languages;

    @SerializedName("country_flag")
    private String countryFlag;

    @SerializedName("geoname_id")
    private String geonameId;

    @SerializedName("isp")
    private String isp;

    @SerializedName("connection_type")
    private String connectionType;

    @SerializedName("organization")
    private String organization;

    /**
     * currency and time_zone are nested JSON objects and are null when absent, so a chain such as
     * getCurrency().getCode() needs a null check first.
     */
    @SerializedName("currency")
    private Currency currency;

    @SerializedName("time_zone")
    private TimeZone timeZone;

    public String getCallingCode() {
        return callingCode;
    }

    public String getCity() {
        return city;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getContinentCode() {
        return continentCode;
    }

    public String getContinentName() {
        return continentName;
    }

    public String getCountryCapital() {
        return countryCapital;
    }

    public String getCountryCode2() {
        return countryCode2;
    }

    public String getCountryCode3() {
        return countryCode3;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryTld() {
        return countryTld;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getDistrict() {
        return district;
    }

    public String getGeonameId() {
        return geonameId;
    }

    public String getIp() {
        return ip;
    }

    public String getIsp() {
        return isp;
    }

    public String getLanguages() {
        return languages;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOrganization() {
        return organization;
    }

    public String getStateProv() {
        return stateProv;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isEu() {
        return isEu;
    }

    /**
     * Code, name and symbol of the reported currency. Like the outer class, it is filled only by
     * parsing.
     */
    public static class Currency{
        @SerializedName("code")
        private String code;

        @SerializedName("name")
        private String name;

        @SerializedName("symbol")
        private String symbol;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    public static class TimeZone{
        @SerializedName("name")
        private String name;

        /**
         * offset is a double, so a JSON value with a fractional part parses into it.
         */
        @SerializedName("offset")
        private double offset;

        @SerializedName("current_time")
        private String currentTime;

        /**
         * current_time_unix is a double, so a value with a fractional part parses without error.
         */
        @SerializedName("current_time_unix")
        private double currentTimeUnix;

        /**
         * isDst defaults to false when the key is missing.
         */
        @SerializedName("is_dst")
        private boolean isDst;

        /**
         * dst_savings is an int, and Gson fails the whole parse when this key holds a fractional
         * number such as 1.5.
         */
        @SerializedName("dst_savings")
        private int dstSavings;

        public String getCurrentTime() {
            return currentTime;
        }

        public double getCurrentTimeUnix() {
            return currentTimeUnix;
        }

        public int getDstSavings() {
            return dstSavings;
        }

        public String getName() {
            return name;
        }

        public double getOffset() {
            return offset;
        }

        public boolean isDst() {
            return isDst;
        }
    }
}
