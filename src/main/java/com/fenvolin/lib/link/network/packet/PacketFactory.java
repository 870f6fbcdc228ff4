/*
 * Builds the outgoing packet for each request kind by choosing the command and seq and, where the
 * request has a payload, encoding a protobuf message into the body. Data, bind, subscribe and
 * unsubscribe packets reuse the message's packet number as seq so the response can be matched to
 * it. An ack reuses the seq it acknowledges, while ping and command packets take a fresh id. All
 * the methods are stateless static helpers.
 */
package com.fenvolin.lib.link.network.packet;

import android.content.Context;

import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CMDMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.wire.EConstSourceTypes;
import com.fenvolin.lib.link.wire.PB_Header;
import com.fenvolin.lib.link.wire.UserCancelSubscribeGroupReq;
import com.fenvolin.lib.link.wire.UserLoginReq;
import com.fenvolin.lib.link.wire.UserSubscribeGroupReq;
import com.jalnelix.android.lib.ut.WDUT;

import okio.ByteString;

public class PacketFactory {

    /**
     * 创建消息数据包
     */
    public static Packet createDataPacket(CommonMessage msg){
        // The business payload is wrapped in a PB_Header that carries bname and a fixed version
        // string "1.0".
        PB_Header.PBHeaderBuilder build = new PB_Header.PBHeaderBuilder();
        build.bname = msg.getBName();
        build.version = "1.0";
        build.protocolContent = ByteString.of(msg.getByteContent());

        // Taking seq from the message lets the server's PBDATA_ACK, which echoes this seq, be
        // traced back to the message.
        Packet packet = new Packet(msg.getPacketNum());
        packet.command = PacketConstants.PacketCommand.PBDATA;
        // The encoded PB_Header becomes the packet body; Packet.toByteArray later sets orgLength
        // from its length.
        packet.body = ByteString.of(PB_Header.ADAPTER.encode(build.build()));
        return packet;
    }

    /**
     * 创建消息ACK包
     */
    public static Packet createAckPacket(int seq){
        // seq is the received packet's seq, and there is no body, so the ack is a bare 24-byte
        // header.
        Packet packet = new Packet(seq);
        packet.command = PacketConstants.PacketCommand.PBDATA_ACK;
        return packet;
    }

    /**
     * 创建绑定包
     */
    public static Packet createBindPacket(Context context, BindMessage msg){
        UserLoginReq.UserLoginReqBuilder builder = new UserLoginReq.UserLoginReqBuilder();
        // The app is identified by its package name.
        builder.appId = context.getPackageName();
        builder.cUid = WDUT.getCUIDSync();
        builder.userId = msg.getUserId();
        // The source type is fixed to the native Android client constant.
        builder.sourceType = EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR;

        // The bind reply arrives with this seq, and decodeBindMessage copies it into the resulting
        // BindMessage.
        Packet packet = new Packet(msg.getPacketNum());
        packet.command = PacketConstants.PacketCommand.BIND;
        packet.body = ByteString.of(UserLoginReq.ADAPTER.encode(builder.build()));
        return packet;
    }

    /**
     * 创建ping包
     */
    public static Packet createPingPacket(){
        // The no-arg constructor gives the ping a fresh id from IdGenerator.
        Packet packet = new Packet();
        packet.command = PacketConstants.PacketCommand.PING;
        return packet;
    }

    /**
     * 创建订阅包
     */
    public static Packet createSubscribePacket(Context context, SubscribeMessage msg){
        UserSubscribeGroupReq.UserSubscribeGroupReqBuilder builder = new UserSubscribeGroupReq.UserSubscribeGroupReqBuilder();
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        // The token is whatever the ConnectionManager singleton currently holds.
        builder.token = connectionManager.getToken();
        builder.groupId = msg.getGroupId();
        builder.businessId = msg.getBusinessId();

        Packet packet = new Packet(msg.getPacketNum());
        packet.command = PacketConstants.PacketCommand.SUBSCRIBE;
        packet.body =  ByteString.of(UserSubscribeGroupReq.ADAPTER.encode(builder.build()));
        return packet;
    }

    /**
     * 创建取消订阅包
     */
    public static Packet createUnsubscribePacket(Context context, SubscribeMessage msg){
        // Same fields as the subscribe request, encoded with the cancel request type and sent as
        // UNSUBSCRIBE.
        UserCancelSubscribeGroupReq.UserCancelSubscribeGroupReqBuilder builder = new UserCancelSubscribeGroupReq.UserCancelSubscribeGroupReqBuilder();
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        builder.token = connectionManager.getToken();
        builder.groupId = msg.getGroupId();
        builder.businessId = msg.getBusinessId();

        Packet packet = new Packet(msg.getPacketNum());
        packet.command = PacketConstants.PacketCommand.UNSUBSCRIBE;
        packet.body =  ByteString.of(UserCancelSubscribeGroupReq.ADAPTER.encode(builder.build()));
        return packet;
    }

    /**
     * 创建命令包
     */
    public static Packet createCommandPacket(CMDMessage msg){
        // A fresh id is used as seq, and no body is attached.
        Packet packet = new Packet();
        packet.command = PacketConstants.PacketCommand.COMMAND;
        return packet;
    }

}
