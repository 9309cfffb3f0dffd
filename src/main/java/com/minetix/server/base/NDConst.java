/*
 * Holds SOAP method names and, for each one, a static builder that returns a new HashMap from
 * parameter names to values. Each builder shares its name with the constant it pairs with, and its
 * keys are fixed strings, so renaming a key changes what the request carries. SendMessage also
 * reads the sender IMEI and author from NDApplication and stamps the current time, so those
 * statics should be set first.
 */
package com.minetix.server.base;

import com.minetix.server.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

final public class NDConst {
    /**
     * Method-name constants; each has a static builder of the same name below that produces its
     * parameters.
     */
    public final static String GetAllDevices = "GetAllDevices";
    public final static String SendMessage = "SendMessage";
    public final static String GetMessageState = "GetMessageState";
    public final static String SetMessageState = "SetMessageState";
    public static final String UploadDeviceGPSPos = "UploadDeviceGPSPos";
    public static final String GetDeviceGPSPos = "GetDeviceGPSPos";
    public static final String GetApkUpgradeInfo = "GetApkUpgradeInfo";
    public static final String GetBatchMessageState = "GetBatchMessageState";

    public static Map<String, Object> GetAllDevices(String strMyID) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("strMyID", strMyID);
        return mParams;
    }

    public static Map<String, Object> SendMessage(String strMsg, String strType, String strReceivers) {
        Map<String, Object> mParams = new HashMap<>();
        // Sender and author come from NDApplication statics, so they are null until those fields
        // are set; the time is read when the map is built.
        mParams.put("strSender", NDApplication.IMEI);
        mParams.put("strAuthor", NDApplication.username);
        mParams.put("strMsg", strMsg);
        mParams.put("strType", strType);
        mParams.put("strTime", TimeUtils.getNowString());
        mParams.put("strReceivers", strReceivers);
        return mParams;
    }

    public static Map<String, Object> GetMessageState(int nMsgId) {
        Map<String, Object> mParams = new HashMap<>();
        // The message id is stored boxed as an Integer.
        mParams.put("nMsgID", nMsgId);
        return mParams;
    }

    public static Map<String, Object> SetMessageState(int nMsgId, String strReceiver, int nState) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("nMsgID", nMsgId);
        mParams.put("strReceiver", strReceiver);
        mParams.put("nState", nState);
        return mParams;
    }

    /**
     * The coordinates are stored boxed as Doubles under the keys x, y and z.
     */
    public static Map<String, Object> UploadDeviceGPSPos(String strDevID, double x, double y, double z) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("strDevID", strDevID);
        mParams.put("x", x);
        mParams.put("y", y);
        mParams.put("z", z);
        return mParams;
    }

    public static Map<String, Object> GetDeviceGPSPos(String strDevID) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("strDevID", strDevID);
        return mParams;
    }

    public static Map<String, Object> GetApkUpgradeInfo() {
        Map<String, Object> mParams = new HashMap<>();
        // The device type is fixed at 1 and not taken from the caller.
        mParams.put("nDevType", 1);
        return mParams;
    }

    public static Map<String, Object> GetBatchMessageState(String strMsgIDs) {
        Map<String, Object> mParams = new HashMap<>();
        // Several message ids travel in one string, whose format is left to the caller.
        mParams.put("strMsgIDs", strMsgIDs);
        return mParams;
    }
}
