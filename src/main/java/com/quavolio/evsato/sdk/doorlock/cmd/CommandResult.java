package com.quavolio.evsato.sdk.doorlock.cmd;

/**
 * 통신 결과를 Callback에 반환하기 위한 객체
 */
public class CommandResult
{
    /* 요청된 DoorCommand */
    public EDoorCommand doorCommand;
    /* 요청된 Result */
    public Object       result;
    /* 요청된 DoorCommand의 결과 (ex>도어잠금에서의 DoorStateData) */
    public Object       data;

    /**
     * All three fields start null until set. result and data are plain Object, so a reader casts
     * them to whatever the command produced.
     */
    public Object getData()
    {
        return data;
    }

    public EDoorCommand getDoorCommand()
    {
        return doorCommand;
    }

    public Object getResult()
    {
        return result;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public void setDoorCommand(EDoorCommand doorCommand)
    {
        this.doorCommand = doorCommand;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }
}
