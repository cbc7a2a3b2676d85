/*
 * Holds one language choice read from the language JSON. It keeps the code that is saved and
 * passed to callbacks (gameValue), the label shown in the grid (displayValue), the title, message
 * and button texts used by the picker and its confirmation dialog, and the entry's position in the
 * file.
 */
package com.snail.jointoperation;

class LanguageBean {
    private String gameValue;

    private String displayValue;
    private String displayTitle;
    private String displayContent;
    private String displayConfirm;
    private String displayCancel;

    /**
     * Zero-based position of the entry in the JSON array, set when the list is built.
     */
    private int index;

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public String getDisplayConfirm() {
        return displayConfirm;
    }

    public void setDisplayConfirm(String displayConfirm) {
        this.displayConfirm = displayConfirm;
    }

    public String getDisplayCancel() {
        return displayCancel;
    }

    public void setDisplayCancel(String displayCancel) {
        this.displayCancel = displayCancel;
    }

    public String getGameValue() {
        return gameValue;
    }

    public void setGameValue(String gameValue) {
        this.gameValue = gameValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
