/*
 * Holds a business name and a raw byte payload, typed TYPE_COMMON, with a version string that
 * starts as 1.0.
 */
package com.fenvolin.lib.link.message;

import com.fenvolin.lib.link.util.IdGenerator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用消息，携带业务名称(bname)与字节内容<br/>
 * 默认发送模式为{@link MessageSendMode#NO_CACHE}
 */
public class CommonMessage extends LinkMessage {

	private static final long serialVersionUID = -5455118143177436647L;

	protected static AtomicInteger mSequenceGenerator = new AtomicInteger(1);

    private MessageSendMode sendMode = MessageSendMode.NO_CACHE;
    public String mVersion = "1.0";
    private String mBName;
	private byte[] mContent;

	/**
	 * Takes the sequence number as given and leaves bname and content null; the String constructor
	 * instead draws a fresh id from IdGenerator.nextId.
	 */
	public CommonMessage(int seq){
	    super(seq);
    }

	public CommonMessage(String bname) {
		this(IdGenerator.nextId());
		this.mBName = bname;
	}

	public void setBName(String bname){
		this.mBName = bname;
	}

	public String getBName(){
		return mBName;
	}

	public String getVersion(){
		return mVersion;
	}
	
	/**
	 * Stores the array reference as passed, so later changes by the caller show through
	 * getByteContent.
	 */
	public void setContent(byte[] content){
		mContent = content;
	}

	public byte[] getByteContent(){
		return mContent;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.TYPE_COMMON;
	}

    public enum MessageSendMode {
        NO_CACHE, MEMORY_CACHE, DATABASE_CACHE;//不缓存，内存缓存，DB缓存
    }

    public MessageSendMode getSendMode(){
        return sendMode;
    }

    /**
     * Private, so code outside this class cannot change the NO_CACHE default.
     */
    private void setSendMode(MessageSendMode mode){
        sendMode = mode;
    }
    
	@Override
	public String toString(){
		return super.toString() + ", sendMode: " + sendMode + ", bname: " + mBName;
	}
}
