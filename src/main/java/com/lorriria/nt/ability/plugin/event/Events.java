// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.ability.plugin.event;

import com.lorriria.core.Emitter;

public class Events {
    public static Emitter emitter;
}
