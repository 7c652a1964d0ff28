/*
 * Four private texts with getters and no setters; a bean that is never filled returns null from
 * every getter.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of the game's "showExplainDialog" event: the texts of the dialog.
 */
public class ShowExplainDialogBean {
    private String title;
    private String summary;
    private String confirmBtnText;
    private String cancelBtnText;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getConfirmBtnText() {
        return confirmBtnText;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }
}
