/*
 * Kinds of table constraint; a primary key is the only kind defined.
 */
package kd.bos.datamodel.pdm.model;

/**
 * 约束类型
 */
public enum ConstraintType {
    PRIMARY_KEY
}
