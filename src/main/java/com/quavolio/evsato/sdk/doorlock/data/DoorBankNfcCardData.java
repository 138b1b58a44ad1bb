/*
 * Mutable record for one NFC card entry, with the same three members as DoorBankCardData: a bank
 * number, a cardUsn string and a bankNumberOverlap value. All of them are stored and returned
 * without checks.
 */
package com.quavolio.evsato.sdk.doorlock.data;

public class DoorBankNfcCardData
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

    public void setBankNumberOverlap(int bankNumberOverlap)
    {
        this.bankNumberOverlap = bankNumberOverlap;
    }

    public void setCardUsn(String cardUsn)
    {
        this.cardUsn = cardUsn;
    }

}
