/*
 * A LinkMessage carrying one short command code, with its sequence id drawn from
 * IdGenerator.nextId and its type fixed as TYPE_COMMAND.
 */
package com.fenvolin.lib.link.message;

import com.fenvolin.lib.link.util.IdGenerator;

/**
 * 客户端命令消息
 */
public class CMDMessage extends LinkMessage {
	private static final long serialVersionUID = -8520172762779478638L;
	private short mCommand;

	public CMDMessage(short command){
		super(IdGenerator.nextId());
		this.mCommand = command;
	}
	
	@Override
	public MessageType getMessageType() {
		return MessageType.TYPE_COMMAND;
	}

	public short getCommand() {
		return mCommand;
	}

	@Override
	public String toString(){
		return super.toString() + ", command: " + mCommand;
	}
}
