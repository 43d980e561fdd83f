/*
 * Wraps one CardPackageAll with an integer flag that marks whether it is chosen.
 */
package com.klcxkj.xkpsdk.databean;

/**
 * 卡包套餐与是否选中（Chosed 1 选中）。
 */
public class CardPackageData {
    private CardPackageAll CardPackageAll;
    private int Chosed;

    public CardPackageAll getCardPackageAll() { return CardPackageAll; }
    public int getChosed() { return Chosed; }
}
