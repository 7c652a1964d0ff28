// Stand-in for the vivo union SDK: the order a payment answer is about.
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    public final String cpOrderNumber;

    public OrderResultInfo(String cpOrderNumber) {
        this.cpOrderNumber = cpOrderNumber;
    }
}
