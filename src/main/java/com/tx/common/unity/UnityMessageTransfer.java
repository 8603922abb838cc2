/*
 * Sends game messages from Java into Unity by calling UnityPlayer.UnitySendMessage. The target
 * object name and method name are fixed when the instance is built. Each call passes its string
 * unchanged as the method's single argument.
 */
package com.tx.common.unity;

import android.util.Log;

import com.tx.common.easySdk.IGameMessageTransfer;
import com.unity3d.player.UnityPlayer;

public class UnityMessageTransfer implements IGameMessageTransfer {
    private static String TAG = "UnityMessageTransfer";
    private String _recvGoName;
    private String _recvMethodName;

    // _recvGoName为unity上接收消息的对象名，_recvMethodName为在unity上的方法名
    public UnityMessageTransfer(String _recvGoName, String _recvMethodName)
    {
        this._recvGoName = _recvGoName;
        this._recvMethodName = _recvMethodName;
    }

    @Override
    public void SendGameMessageWithParameters(String parameters) {
        Log.d(TAG, "SendGameMessageWithParameters: " + parameters);
        // Unity finds the receiving object by _recvGoName and calls _recvMethodName on it with the
        // parameters string.
        UnityPlayer.UnitySendMessage(_recvGoName, _recvMethodName, parameters);
    }
}
