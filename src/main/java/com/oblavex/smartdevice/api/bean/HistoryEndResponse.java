/*
 * Records the end of a history transfer as three strings, command, featureID and response, on one
 * shared object. The strings stay null until they are set.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 历史数据结束
 */
public class HistoryEndResponse {

    public String command;
    public String featureID;
    public String response;

    private static HistoryEndResponse instance;

    /**
     * Double-checked locking gives one object per class, so a later end report overwrites the
     * fields earlier readers hold.
     */
    public static HistoryEndResponse getInstance() {
        if (instance == null) {
            synchronized (HistoryEndResponse.class) {
                if (instance == null) {
                    instance = new HistoryEndResponse();
                }
            }
        }
        return instance;
    }

    public String getCommand() {
        return command;
    }

    public String getFeatureID() {
        return featureID;
    }

    public String getResponse() {
        return response;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setFeatureID(String featureID) {
        this.featureID = featureID;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
