/*
 * Records a SIM's country and operator with a lastUpdated long. Fields start null or 0 until their
 * setters run.
 */
package org.daldarel.letsread.entities.model;

public class SimInfo {
    private long lastUpdated;
    private String simCountry;
    private String simOperator;

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getSimCountry() {
        return simCountry;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Upper-cases the country using the default locale, so "us" is stored as "US". A null argument
     * throws NullPointerException, while the other setters accept null.
     */
    public void setSimCountry(String country) {
        this.simCountry = country.toUpperCase();
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }
}
