/*
 * Plain JSON shape sent over channels; type is "event" for plugin broadcasts, and err stays null
 * in successful answers.
 */
package com.lorriria.nt.ability.communication;

import com.lorriria.core.Msg;

/**
 * A message between JS and native (the shapes are listed on BridgeModule). A response reuses the
 * request's event and id with type "response".
 */
public class Body {
    public String event;
    public String id;
    public Object data;
    public String type;
    public Msg err;
}
