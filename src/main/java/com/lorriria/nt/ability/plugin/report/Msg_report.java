/*
 * Every instance carries the one code report_failed; only the message differs, so callers cannot
 * pick another code.
 */
package com.lorriria.nt.ability.plugin.report;

import com.lorriria.core.Msg;

public class Msg_report extends Msg {
    public static final String CODE_reportFailed = "report_failed";

    public Msg_report(String message) {
        super(CODE_reportFailed, message);
    }
}
