/*
 * Account-binding request and response share this type. The request carries userId; the response
 * carries the token and status, which MessageStore copies back onto or applies to the pending
 * request.
 */
package com.fenvolin.lib.link.message;

import com.fenvolin.lib.link.util.IdGenerator;

/**
 * 账户绑定消息，响应带回 token
 */
public class BindMessage extends LinkMessage {

    private static final long serialVersionUID = 6170355317372405514L;
    private String userId;
    private String token;
    private int status;
    private boolean isAck;

    /**
     * A new request draws its packet number from IdGenerator, while the int constructor keeps a
     * given number so a response can be matched to its request.
     */
    public BindMessage() {
        super(IdGenerator.nextId());
    }

    public BindMessage(int seq) {
        super(seq);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAck(boolean isAck) {
        this.isAck = isAck;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_BIND;
    }

    @Override
    public String toString() {
        // The token is not included in this text.
        return super.toString() + ", userId: " + userId + ", status: " + status + ", ack: " + isAck;
    }
}
