// Stand-in for the platform library's exception: an unchecked exception whose message carries
// the error code and the arguments.
package kd.bos.exception;

import java.util.Arrays;

public class KDException extends RuntimeException {

    public KDException(BosErrorCode errorCode, Object... args) {
        super(errorCode + " " + Arrays.toString(args));
    }
}
