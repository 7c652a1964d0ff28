/*
 * Has only a getter; a bean that is never filled reads agree as 0, not agreed.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of the game's "agreeAppAgreement" event: agree 1 = agreed, 0 = not agreed.
 */
public class AgreeBean {
    private int agree;

    public int getAgree() {
        return agree;
    }
}
