// Stand-in for the vivo union SDK: receives orders paid but not yet reported complete.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List orderList);
}
