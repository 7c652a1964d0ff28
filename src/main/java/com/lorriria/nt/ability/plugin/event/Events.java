/*
 * One static Emitter shared across the process; anything that registers on it hears every event
 * emitted there.
 */
package com.lorriria.nt.ability.plugin.event;

import com.lorriria.core.Emitter;

/**
 * Events of the Cocos flow (btnBack, logout) for the host app to listen to.
 */
public class Events {
    public static Emitter emitter = new Emitter();
}
