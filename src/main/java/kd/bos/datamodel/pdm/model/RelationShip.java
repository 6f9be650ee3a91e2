package kd.bos.datamodel.pdm.model;

//约束定义
public class RelationShip {}
