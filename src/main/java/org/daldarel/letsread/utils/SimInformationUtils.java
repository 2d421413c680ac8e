/*
 * Reads the SIM's country and operator name from TelephonyManager, caches the result in Hawk under
 * "simInfo", and checks whether the device is on a fixed mobile operator. fetchSimInfo reads the
 * device, saveSimInfo stores the result, and isSimInfoValid chains the two. The network check
 * reads the cached copy and refreshes it once it is more than a day old. It then compares the
 * operator name and checks mobile connectivity.
 */
package org.daldarel.letsread.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.util.concurrent.TimeUnit;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.entities.model.SimInfo;

public class SimInformationUtils {

    public static boolean isSimInfoValid() {

        // True only when a fetch succeeded and Hawk stored it. A SIM that is not ready gives false
        // and leaves the cached copy in place.
        return saveSimInfo(fetchSimInfo());
    }

    public static SimInfo getStoredSimInfo() {

        return Hawk.get("simInfo");
    }

    //fetch SIM info from the device
    public static SimInfo fetchSimInfo() {

        if (!isSimReady()) {
            Log.d("SimInformation","fetching sim info failed");
            return null;
        }

        SimInfo simInfo = new SimInfo();

        // Only the READY branch fills fields; the other states leave an empty SimInfo. The
        // isSimReady check above normally rules those states out, but the state is read again
        // here.
        switch (getTelephonyManager().getSimState()) {

            case TelephonyManager.SIM_STATE_ABSENT: // no sim
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_READY:

                String simCountry = getTelephonyManager().getSimCountryIso();
                String simOperator = getTelephonyManager().getSimOperatorName();
                simInfo.setSimCountry(simCountry);
                simInfo.setSimOperator(simOperator);
                // The network check compares this timestamp against its one-day refresh limit.
                simInfo.setLastUpdated(System.currentTimeMillis());

                break;
        }

        Log.d("SimInformation","fetching sim info success");
        Log.d("SimInformation","simInfo: " + GsonSingleton.getGson().toJson(simInfo));
        return simInfo;
    }

    public static boolean isSimReady() {

        if (getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {

            return true;
        } else {

            return false;
        }
    }

    public static TelephonyManager getTelephonyManager() {

        return (TelephonyManager) LetsReadApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isOnTimorTelecomNetwork() {

        boolean status = false;
        SimInfo simInfo = getStoredSimInfo();
        if (null != simInfo) {

            // Refresh happens once the age passes 86,400,000 ms: info saved 25 hours ago is
            // refetched, while info saved 23 hours ago is used as is.
            long millis = System.currentTimeMillis() - simInfo.getLastUpdated();
            if (millis > TimeUnit.DAYS.toMillis(1)) {
                //re fetch simInfo
                //update simInfo
                Log.d("SimInformation", "refetching sim info...");
                // If the refetch fails, the older cached copy is still checked, so a stale record
                // can still give true.
                if (isSimInfoValid()) {
                    simInfo = getStoredSimInfo();
                    if (isOperatorMatch(simInfo.getSimOperator(), "Timor Telecom")
                            && Connectivity.isMobileConnected(LetsReadApplication.getInstance().getApplicationContext())) {
                        status = true;
                    }
                } else {
                    if (isOperatorMatch(simInfo.getSimOperator(), "Timor Telecom")
                            && Connectivity.isMobileConnected(LetsReadApplication.getInstance().getApplicationContext())) {
                        status = true;
                    }
                }
            } else {

                if (isOperatorMatch(simInfo.getSimOperator(), "Timor Telecom")
                        && Connectivity.isMobileConnected(LetsReadApplication.getInstance().getApplicationContext())) {
                    status = true;
                }
            }
        }

        return status;
    }

    public static boolean saveSimInfo(SimInfo simInfo) {

        if (simInfo != null) {
            return Hawk.put("simInfo", simInfo);
        } else {
            return false;
        }
    }

    private static boolean isOperatorMatch(String operator, String operatorToMatchWith) {

        // The comparison ignores case, so operator names that differ only in letter case match.
        return operator.equalsIgnoreCase(operatorToMatchWith);
    }
}
