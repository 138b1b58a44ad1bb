/*
 * Two flags that say whether passcode and card entries are in use. Both start false until set, and
 * the accessors only read or write the public fields.
 */
package com.quavolio.evsato.sdk.doorlock.data;

public class DoorBankInfoData
{

    /**
     * PassCode 사용 유무를 나타낸다.
     */
    public boolean passCodeUse;
    /**
     * Card 사용 유무를 나타낸다.
     */
    public boolean cardUse;

    public boolean isCardUse()
    {
        return cardUse;
    }

    public boolean isPassCodeUse()
    {
        return passCodeUse;
    }

    public void setCardUse(boolean cardUse)
    {
        this.cardUse = cardUse;
    }

    public void setPassCodeUse(boolean passCodeUse)
    {
        this.passCodeUse = passCodeUse;
    }

}
