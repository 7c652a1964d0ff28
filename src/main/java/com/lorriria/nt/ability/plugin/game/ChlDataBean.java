/*
 * Plain holder filled by its constructor with the channel name and the message text; toChlCocos
 * starts false.
 */
package com.lorriria.nt.ability.plugin.game;

/**
 * A message relayed between the game and the hall: the channel it came in on (J2N, N2J) and its
 * text.
 */
public class ChlDataBean {
    public String channel;
    public String data;
    /**
     * The relayed message goes to the hall only, never back to the Cocos game it came from.
     */
    public boolean toChlCocos = false;

    public ChlDataBean(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }
}
