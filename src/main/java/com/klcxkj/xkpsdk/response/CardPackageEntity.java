/*
 * Extends BaseEntity with a list of the user's cards, which stays null unless data is filled in.
 */
package com.klcxkj.xkpsdk.response;

import com.klcxkj.xkpsdk.databean.CardpakageMine;

import java.util.List;

/**
 * 用户卡包的应答：用户持有的卡。
 */
public class CardPackageEntity extends BaseEntity {
    private List<CardpakageMine> data;

    public List<CardpakageMine> getData() {
        return data;
    }
}
