/*
 * Two severities for findings; only Error makes a result fail.
 */
package kd.bos.datamodel.model.validator;

/**
 * 校验结果级别
 */
public enum MessageType {
    Error, Warn
}
