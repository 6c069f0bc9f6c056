package com.melrolia.android.lilo.enums;

public enum Volume {

    /**
     * Same order as the volume seek bars and the server values, 0 to 2.
     */
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High"),
    ;

    String displayText;

    Volume(String displayText){
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }
}
