/*
 * Holds a location's coordinates, time zone offset, altitude and DST flag, plus when a location
 * request was last made. The five location values are static, so every instance shares them; only
 * the request time belongs to each instance.
 */
package eu.raltelin.aptcalc;

// Current location used to get a proper location from different sources
class CurrentLocation {
    /**
     * Static, so a value set through one instance is read back by any other, even a freshly
     * created one.
     */
    private static double mLongitude;
    private static double mLatitude;
    private static double mTimeZone;
    private static double mAltitude;
    private static boolean mIsDST;
    private long lRequestTime = 0;                      // Time of location retrieval request
    public void setLongitude(double x){mLongitude = x;}
    public void setLatitude(double y) {mLatitude = y;}
    public void setTimeZone(double z) {mTimeZone = z;}
    public void setAltitude(double a) {mAltitude = a;}
    public void setIsDST (boolean isDST){mIsDST = isDST;}
    public boolean getIsDST() {return mIsDST;}
    public double getLongitude(){return mLongitude;}
    public double getLatitude(){return mLatitude;}
    public double getTimeZone(){return mTimeZone;}
    public double getAltitude(){return mAltitude;}
    public void setRequestTime(long n){lRequestTime = n;}
    public long getRequestTime(){return lRequestTime;}
}
