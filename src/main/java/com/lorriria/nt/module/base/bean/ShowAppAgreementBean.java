// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

public class ShowAppAgreementBean {
    public ShowAppAgreementBean() { /* SKELETON */ }
    public int getShowAgreeBtn() { /* SKELETON */ return 0; }
}
