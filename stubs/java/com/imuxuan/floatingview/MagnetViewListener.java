// Stand-in for the floatingview library's click listener (not in this build).
package com.imuxuan.floatingview;

public interface MagnetViewListener {
    void onClick(FloatingMagnetView view);
}
