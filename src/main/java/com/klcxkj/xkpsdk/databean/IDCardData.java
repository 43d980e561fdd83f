/*
 * Serializable public-field pair of an identity number and a name.
 */
package com.klcxkj.xkpsdk.databean;

import java.io.Serializable;

/**
 * 用户的身份资料（infoSel 返回）；Identifier 为身份证号。
 */
public class IDCardData implements Serializable {
    public String Identifier;
    public String Name;
}
