/*
 * Base of each channel: subclasses supply the transport in onSend and onDestroy, while the base
 * filters outgoing messages by the exclude flag and forwards incoming ones.
 */
package com.lorriria.nt.ability.communication;

import com.lorriria.nt.ability.JsWrapper;

/**
 * A way to and from one JS side (React hall, Egret or Cocos game, native flow). What it receives
 * goes to JsWrapper's channel manager; what the manager sends goes out through onSend.
 */
public abstract class Channel {
    protected String name;
    /**
     * Default keys for receiving and sending; subclasses may override them.
     */
    protected String keyOfReceive = "J2N";
    protected String keyOfSend = "N2J";

    public static class ExtInfo {
        /**
         * The key to answer or send under instead of keyOfSend.
         */
        public String key;

        public ExtInfo(String key) {
            this.key = key;
        }
    }

    protected abstract void onDestroy();

    /**
     * A message containing this text is not sent on this channel (null: none is excluded).
     */
    protected abstract String getExcludeFlag();

    protected abstract void onSend(String msg, ExtInfo extInfo);

    protected void receive(String msg, ExtInfo extInfo) {
        JsWrapper.getInstance().channelMgr.receive(this, msg, extInfo);
    }

    public String getName() {
        return name;
    }

    public void send(String msg, ExtInfo extInfo) {
        String flag = getExcludeFlag();
        // A plain substring test on the whole JSON text: with flag "f", any message containing f
        // anywhere is dropped, answers included.
        if (flag != null && msg.contains(flag)) {
            return;
        }
        onSend(msg, extInfo);
    }

    public void destroy() {
        onDestroy();
    }
}
