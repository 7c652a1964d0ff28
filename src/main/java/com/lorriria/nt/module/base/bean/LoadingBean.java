// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

public class LoadingBean {
    public int cur;
    public int total;
}
