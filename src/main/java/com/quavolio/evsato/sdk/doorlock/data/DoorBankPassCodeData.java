/*
 * Mutable passcode entry holding a bank number, a passCode string and a bankNumberOverlap value.
 */
package com.quavolio.evsato.sdk.doorlock.data;

public class DoorBankPassCodeData
{

    public int    bankNumber;
    public String passCode;
    public int    bankNumberOverlap;

    public int getBankNumber()
    {
        return bankNumber;
    }

    public int getBankNumberOverlap()
    {
        return bankNumberOverlap;
    }

    /**
     * Removes every uppercase F, so a stored "12FF" reads back as "12". The public field keeps the
     * raw text, and an unset passCode makes this throw NullPointerException.
     */
    public String getPassCode()
    {
        return passCode.replace("F", "");
    }

    public void setBankNumber(int bankNumber)
    {
        this.bankNumber = bankNumber;
    }

    public void setBankNumberOverlap(int bankNumberOverlap)
    {
        this.bankNumberOverlap = bankNumberOverlap;
    }

    public void setPassCode(String passCode)
    {
        this.passCode = passCode;
    }

}
