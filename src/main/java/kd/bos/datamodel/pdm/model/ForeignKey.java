package kd.bos.datamodel.pdm.model;

/**
 * 外键
 */
public class ForeignKey
{
}
