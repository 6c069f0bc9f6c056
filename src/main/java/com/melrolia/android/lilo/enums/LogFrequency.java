/*
 * Pairs each logging interval with its display text, a minute count and a progress position.
 */
package com.melrolia.android.lilo.enums;

public enum LogFrequency {

    HIGH("Every 1 minute", 2, 1),
    MEDIUM("Every 2 minutes", 1, 2),
    LOW("Every 5 minutes", 0, 5),
    ;

    String displayText;
    int value;
    int progressValue;

    /**
     * progressValue comes before value here, the reverse of the field order, so HIGH gets progress
     * 2 and a value of 1 minute.
     */
    LogFrequency(String displayText, int progressValue, int value){
        this.displayText = displayText;
        this.value = value;
        this.progressValue = progressValue;
    }

    public String getDisplayText() {
        return displayText;
    }

    public int getValue() {
        return value;
    }

    public int getProgressValue() {
        return progressValue;
    }
}
