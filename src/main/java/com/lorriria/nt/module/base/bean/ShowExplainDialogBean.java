// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

public class ShowExplainDialogBean {
    public String getTitle() { /* SKELETON */ return null; }
    public String getSummary() { /* SKELETON */ return null; }
    public String getConfirmBtnText() { /* SKELETON */ return null; }
    public String getCancelBtnText() { /* SKELETON */ return null; }
}
