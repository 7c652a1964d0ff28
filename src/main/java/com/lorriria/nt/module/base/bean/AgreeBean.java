// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

public class AgreeBean {
    public int getAgree() { /* SKELETON */ return 0; }
}
