// Stand-in for the platform library's error codes: only the codes this project uses.
package kd.bos.exception;

public enum BosErrorCode {
    bOS, variableNotValid, canNotCast
}
