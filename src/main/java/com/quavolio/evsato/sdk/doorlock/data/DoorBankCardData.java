package com.quavolio.evsato.sdk.doorlock.data;

public class DoorBankCardData
{

    public int    bankNumber;
    public String cardUsn;
    public int    bankNumberOverlap;

    public int getBankNumber()
    {
        return bankNumber;
    }

    public int getBankNumberOverlap()
    {
        return bankNumberOverlap;
    }

    public String getCardUsn()
    {
        return cardUsn;
    }

    public void setBankNumber(int bankNumber)
    {
        this.bankNumber = bankNumber;
    }

    /**
     * This setter writes bankNumberOverlap even though its own name is spelled
     * setBankNumberOverlab. Search for it under that spelling.
     */
    public void setBankNumberOverlab(int bankNumberOverlap)
    {
        this.bankNumberOverlap = bankNumberOverlap;
    }

    public void setCardUsn(String cardUsn)
    {
        this.cardUsn = cardUsn;
    }

}
