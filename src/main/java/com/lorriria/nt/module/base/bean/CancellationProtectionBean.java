/*
 * Both fields are public; a bean that is never filled has isDispose 0 and a null disposeTime.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of the game's "cancellation" event: isDispose 1 while the account is in its deletion
 * protection period, which ends at disposeTime.
 */
public class CancellationProtectionBean {
    public int isDispose;
    public String disposeTime;
}
