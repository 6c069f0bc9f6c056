/*
 * Turns the semicolon-separated settings string that a device reports into typed fields, and
 * builds the same kind of string back for sending. setConfig stores the raw text and parses it at
 * once, so keys missing from the string keep their earlier or default values. parseConfig reads
 * four keys: work mode (auto-locate flag and rate), incoming volume, call volume, and a silent
 * window with its ON/OFF state. getServerConfig uses only the hour and minute of the two DnD
 * dates, and it splits a window that crosses midnight into two.
 */
package com.melrolia.android.lilo.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceConfig {

    @JsonProperty("config")
    private String config;

    /**
     * Defaults hold until a parsed string or a setter changes them: auto-locate on at rate 1, DnD
     * off, and both volumes at 2.
     */
    private boolean isAutoLocateOn = true;
    private int autoLocateRate = 1;
    private boolean isDnDOn = false;
    /**
     * Only the hour and minute matter; parseConfig sets them on a Calendar holding the parse-time
     * date, and getServerConfig reads back just those two fields.
     */
    private Date dndStartTime;
    private Date dndEndTime;

    private int incomingCallVolume = 2;
    private int callVolume = 2;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
        parseConfig(config);
    }

    public boolean isAutoLocateOn() {
        return isAutoLocateOn;
    }

    public void setAutoLocateOn(boolean autoLocateOn) {
        isAutoLocateOn = autoLocateOn;
    }

    public int getAutoLocateRate() {
        return autoLocateRate;
    }

    public void setAutoLocateRate(int autoLocateRate) {
        this.autoLocateRate = autoLocateRate;
    }

    public boolean isDnDOn() {
        return isDnDOn;
    }

    public void setDnDOn(boolean DnDOn) {
        isDnDOn = DnDOn;
    }

    public Date getDndStartTime() {
        return dndStartTime;
    }

    public void setDndStartTime(Date dndStartTime) {
        this.dndStartTime = dndStartTime;
    }

    public Date getDndEndTime() {
        return dndEndTime;
    }

    public void setDndEndTime(Date dndEndTime) {
        this.dndEndTime = dndEndTime;
    }

    public int getIncomingCallVolume() {
        return incomingCallVolume;
    }

    public void setIncomingCallVolume(int incomingCallVolume) {
        this.incomingCallVolume = incomingCallVolume;
    }

    public int getCallVolume() {
        return callVolume;
    }

    public void setCallVolume(int callVolume) {
        this.callVolume = callVolume;
    }

    private void parseConfig(String config) {
        if (config == null) return;
        Calendar calendar = Calendar.getInstance();
        // Each segment is matched by prefix, and its value is whatever follows its first colon; a
        // segment with no colon, or with an unknown prefix, is skipped.
        String[] cols = config.split(";");
        for (String col : cols) {
            if (col.startsWith("STWORKMODE")) {
                int idx = col.indexOf(":");
                if (idx >= 0) {
                    String value = col.substring(idx + 1);
                    // Expects "flag@rate", so "STWORKMODE:1@5" gives auto-locate on at rate 5.
                    // With no "@", indexOf is -1 and substring throws
                    // StringIndexOutOfBoundsException; a non-numeric rate throws
                    // NumberFormatException.
                    idx = value.indexOf("@");
                    isAutoLocateOn = "1".equals(value.substring(0, idx));
                    idx++;
                    autoLocateRate = Integer.parseInt(value.substring(idx));
                }
            } else if (col.startsWith("STINCOMING_VOLUME")) {
                int idx = col.indexOf(":");
                if (idx >= 0) {
                    String value = col.substring(idx + 1);
                    incomingCallVolume = Integer.parseInt(value);
                }
            } else if (col.startsWith("STCALL_VOLUME")) {
                int idx = col.indexOf(":");
                if (idx >= 0) {
                    String value = col.substring(idx + 1);
                    callVolume = Integer.parseInt(value);
                }
            } else if (col.startsWith("STSILENT")) {
                int idx = col.indexOf(":");
                if (idx >= 0) {
                    String value = col.substring(idx + 1);
                    // Example: "STSILENT=ON,STSILENT1:ST08.00,EN12.00,W1234567,ON" has the value
                    // "ST08.00,EN12.00,W1234567,ON". That gives a start of 08:00 and an end of
                    // 12:00, skips the W day token, and turns DnD on.
                    for (String v : value.split(",")) {
                        if (v.startsWith("ST")) {
                            // replace removes every "ST" and leaves "HH.MM"; a token without a dot
                            // leaves the start time unchanged.
                            v = v.replace("ST", "");
                            idx = v.indexOf(".");
                            if (idx >= 0) {
                                int hour = Integer.parseInt(v.substring(0, idx));
                                int min = Integer.parseInt(v.substring(idx + 1));
                                // Start and end share this one calendar, so both carry today's
                                // date with the current seconds.
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, min);
                                dndStartTime = calendar.getTime();
                            }
                        } else if (v.startsWith("EN")) {
                            v = v.replace("EN", "");
                            idx = v.indexOf(".");
                            if (idx >= 0) {
                                int hour = Integer.parseInt(v.substring(0, idx));
                                int min = Integer.parseInt(v.substring(idx + 1));
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, min);
                                dndEndTime = calendar.getTime();
                            }
                        } else if (!v.startsWith("W")) { //ON, OFF
                            isDnDOn = "ON".equals(v);
                        }

                    }
                }
            }
        }
    }

    public String getServerConfig() {
        // Both calendars start at the current time, so a null DnD date is written as the present
        // hour and minute.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        if (dndStartTime != null) {
            startCal.setTime(dndStartTime);
        }
        // Zero-padded "HH.MM", so 7:05 becomes "07.05".
        String startTime = String.format("%02d", startCal.get(Calendar.HOUR_OF_DAY)) + "." + String.format("%02d", startCal.get(Calendar.MINUTE));
        if (dndEndTime != null) {
            endCal.setTime(dndEndTime);
        }
        String endTime = String.format("%02d", endCal.get(Calendar.HOUR_OF_DAY)) + "." + String.format("%02d", endCal.get(Calendar.MINUTE));

        String timeCmd = "";
        // Start and end are compared in minutes of the day, so 10:45 to 10:15 crosses midnight.
        if (startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE) > endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE)) {
            // Window crosses midnight: split into start..24.00 and 00.00..end
            timeCmd = timeCmd.concat(",").concat("STSILENT1:").concat("ST").concat(startTime);
            timeCmd = timeCmd.concat(",EN").
                    concat("24.00").
                    concat(isDnDOn ? ",ON" : ",OFF");
            // An end of 00:00 drops the second window. 22:30-07:00 with DnD on gives
            // ",STSILENT1:ST22.30,EN24.00,ON@STSILENT2:ST00.00,EN07.00,ON;".
            if (endCal.get(Calendar.HOUR_OF_DAY) > 0 || endCal.get(Calendar.MINUTE) > 0) {
                timeCmd = timeCmd + "@";
                timeCmd = timeCmd.concat("STSILENT2:").concat("ST").concat("00.00").concat(",EN").concat(endTime).concat(!isDnDOn ? ",OFF" : ",ON");
            }
            timeCmd = timeCmd.concat(";");
        } else {
            // Equal or increasing times give one window with the weekday token: 08:00 to 12:00
            // with DnD off gives ",STSILENT1:ST08.00,EN12.00,W1234567,OFF;".
            timeCmd = timeCmd.concat(",").concat("STSILENT1:").concat("ST").concat(startTime).concat(",EN").concat(endTime).concat(",W1234567,").concat(isDnDOn ? "ON" : "OFF").concat(";");
        }
        // With every default and an 08:00 to 12:00 window, the result is
        // "STWORKMODE:1@1;STINCOMING_VOLUME:2;STCALL_VOLUME:2;STSILENT=OFF,STSILENT1:ST08.00,EN12.00,W1234567,OFF;".
        return "STWORKMODE" + ":" + (isAutoLocateOn ? "1" : "0") + "@" + autoLocateRate + ";" +
                "STINCOMING_VOLUME" + ":" + incomingCallVolume + ";" +
                "STCALL_VOLUME" + ":" + callVolume + ";" +
                "STSILENT" + "=" + (!isDnDOn ? "OFF" : "ON") + timeCmd;
    }


}
