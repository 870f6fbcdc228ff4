/*
 * Carries a subscribe request or its acknowledgement for a group and business id, together with a
 * token and a status.
 */
package com.fenvolin.lib.link.message;

import com.fenvolin.lib.link.util.IdGenerator;

public class SubscribeMessage extends LinkMessage {

	private static final long serialVersionUID = 8499358282037198674L;
	private String token;
	private String groupId;
	private String businessId;
	private boolean isAck;
	private boolean isSubscribe;
	private int status;
	
	/**
	 * For a known sequence number. Every field keeps its Java default until set: null strings,
	 * false flags and status 0.
	 */
	public SubscribeMessage(int seq) {
		super(seq);
	}
	
	/**
	 * Draws a new sequence id from IdGenerator.nextId for an outgoing request.
	 */
	public SubscribeMessage(String groupId, String businessId){
		super(IdGenerator.nextId());
		this.groupId = groupId;
		this.businessId = businessId;
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	public String getToken(){
		return token;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	
	public boolean isAck() {
		return isAck;
	}

	public void setAck(boolean isAck) {
		this.isAck = isAck;
	}

	public boolean isSubscribe() {
		return isSubscribe;
	}

	public void setSubscribe(boolean isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public MessageType getMessageType() {
		// The isAck flag alone picks the type, so the same object reports TYPE_SUBSCRIBE_ACK after
		// setAck(true); isSubscribe plays no part here.
		return isAck ? MessageType.TYPE_SUBSCRIBE_ACK : MessageType.TYPE_SUBSCRIBE;
	}

	@Override
	public String toString() {
		return super.toString() + ", token: " + token + ", groupId: " + groupId + ", businessId: " + businessId + ", status: " + status;
	}

}
