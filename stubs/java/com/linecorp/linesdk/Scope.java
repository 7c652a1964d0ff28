// Stand-in for the LINE SDK: a permission asked for at sign-in.
package com.linecorp.linesdk;

import java.io.Serializable;

public class Scope implements Serializable {
    public static final Scope PROFILE = new Scope("profile");

    public final String code;

    public Scope(String code) {
        this.code = code;
    }
}
