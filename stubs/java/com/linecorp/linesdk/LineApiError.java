// Stand-in for the LINE SDK: the error of a failed LINE call.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineApiError implements Serializable {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
