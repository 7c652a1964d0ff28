/*
 * Has only a getter and an explicit no-argument constructor; a bean that is never filled returns
 * showAgreeBtn 0.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of the game's "showAppAgreement" event: showAgreeBtn 1 shows the agree button.
 */
public class ShowAppAgreementBean {
    private int showAgreeBtn;

    public ShowAppAgreementBean() {
    }

    public int getShowAgreeBtn() {
        return showAgreeBtn;
    }
}
