/*
 * Holds a project name in a single public field.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 项目。
 */
public class ProjectInfo {
    public String PrjName;
}
