package com.tx.common.easySdk;

/**
 * Carries one packed message ({"method_name": ..., "method_params": ...}) to the game side.
 */
public interface IGameMessageTransfer {
	void SendGameMessageWithParameters(String parameters);
}
