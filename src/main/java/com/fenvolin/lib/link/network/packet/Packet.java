/*
 * Turns a request into bytes and reads a response header back. The bytes are a fixed 24-byte
 * header followed by an optional body. toByteArray takes orgLength from the body, builds the
 * header with buildHeader and then appends the body. parseHeader reads the same seven fields back
 * in the same order. The write order in buildHeader and the read order in parseHeader must stay
 * identical. The command must be set to something other than UNDEFINE before serializing, or
 * buildHeader throws.
 */
package com.fenvolin.lib.link.network.packet;

import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.PacketBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.ByteString;

public class Packet {

    /**
     * 版本
     */
    private int version = 3;

    /**
     * 固定为0x20200326
     */
    public int magicNum = 0x20200326;

    /**
     * 命令
     */
    public PacketConstants.PacketCommand command = PacketConstants.PacketCommand.UNDEFINE;
    /**
     * 组合包的steam 0：普通包 1：组合包
     */
    public short mulFlag = 0;
    /**
     * 加密长度
     */
    public int encryptionLength = 0;

    /**
     * 包体长度
     */
    public int orgLength = 0;
    /**
     * 包序列号，用于绑定请求和返回的包对应关系
     */
    public int seq = 0;

    /**
     * 包体
     */
    public ByteString body;

    /**
     * An explicit seq lets a reply or ack carry the same number as the packet it answers.
     */
    public Packet(int seq){
        this.seq = seq;
    }

    public Packet(){
        // Packets with no sequence of their own take the next value from IdGenerator.
        this(IdGenerator.nextId());
    }

    /**
     * 序列化
     */
    public byte[] toByteArray(){
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();

            // 转换body
            byte[] dataContent = toBytes(this.body);
            // A 10-byte body gives orgLength 10; a null body becomes an empty array in toBytes and
            // gives 0. This must happen before buildHeader, which writes orgLength into the
            // header.
            this.orgLength = (dataContent == null ? 0 : dataContent.length);

            PacketBuffer headerBuffer = buildHeader();
            if(headerBuffer == null){
                throw new RuntimeException("Public header can not be empty");
            }
            byte[] headerContent = headerBuffer.toByteArray();
            if(headerContent == null || headerContent.length == 0){
                throw new RuntimeException("Public header data can not be empty");
            }

            // write header
            outputStream.write(headerContent);
            // write body
            if(dataContent != null && dataContent.length > 0) {
                outputStream.write(dataContent);
            }
        } catch (IOException e) {
            // On an IOException the error is only logged, and the method still returns whatever
            // bytes were written.
            LinkLog.error("packet structure errors",e);
        }finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LinkLog.warn("close ByteArrayInputStream error when toByteArray");
                }
            }
        }
        // A ByteArrayOutputStream can still be read after close, so the result is taken here,
        // outside the try.
        return outputStream.toByteArray();
    }

    private byte[] toBytes(ByteString body){
        if(body == null){
            return new byte[0];
        }
        return body.toByteArray();
    }

    private PacketBuffer buildHeader(){
        // The commands are compared by their short codes.
        if(this.command.getValue() == PacketConstants.PacketCommand.UNDEFINE.getValue())
        {
            throw new RuntimeException("命令不能为空");
        }

        // 24 bytes = version 4 + magic 4 + command 2 + mulFlag 2 + encryptionLength 4 + orgLength
        // 4 + seq 4.
        PacketBuffer header = new PacketBuffer(24);
        header.writeInt(version);
        header.writeInt(magicNum);
        header.writeShort(command.getValue());
        header.writeShort(mulFlag);
        header.writeInt(encryptionLength);
        header.writeInt(orgLength);
        header.writeInt(seq);
        return header;
    }

    /**
     * 解析公共头部字段
     */
    public void parseHeader(PacketBuffer publicHeader){
        if(publicHeader == null){
            throw new RuntimeException("数据为空，无法解析");
        }

        publicHeader.flip();

        // The fields are read in exactly the order buildHeader writes them; changing one side
        // without the other shifts every later field.
        version = publicHeader.readInt();
        magicNum = publicHeader.readInt();
        // A code with no matching constant becomes UNDEFINE rather than failing.
        command = PacketConstants.PacketCommand.fromValue(publicHeader.readShort());
        mulFlag = publicHeader.readShort();
        encryptionLength = publicHeader.readInt();
        orgLength = publicHeader.readInt();
        seq = publicHeader.readInt();
    }

    /**
     * Backs toString, so logging a packet prints every header field.
     */
    public String describe(){
        return  "mVersion: " + version + ", mMagicNum: " + magicNum + ", mCmdType: " + command + ", mMulFlag: " + mulFlag + ", mEncryptionLength: " + encryptionLength + ", mOrgLength: "
                + orgLength + ", mSeq: " + seq;
    }

    @Override
    public String toString() {
        return describe();
    }
}
