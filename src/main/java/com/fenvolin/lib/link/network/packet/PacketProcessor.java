/*
 * Receives parsed incoming packets, acknowledges each one and drops repeated data packets. The
 * remaining packets are decoded on one background HandlerThread and passed to ConnectionManager,
 * ResultHolder or HeartBeatManager according to their command. The singleton, thread, handler and
 * set of seen sequence numbers are all static, so init must run before process and release resets
 * them together. The decoders log failures and return null or an empty list instead of throwing,
 * so handlers can receive null.
 */
package com.fenvolin.lib.link.network.packet;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenvolin.lib.link.AckSender;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.ResultHolder;
import com.fenvolin.lib.link.message.AckMessage;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.network.heartbeat.HeartBeatManager;
import com.fenvolin.lib.link.wire.Multi_header;
import com.fenvolin.lib.link.wire.PB_Header;
import com.fenvolin.lib.link.wire.UserLoginResp;
import com.fenvolin.lib.link.wire.UserSubscribeGroupResp;

import java.util.ArrayList;
import java.util.List;

public class PacketProcessor {

    /**
     * Replaced on each init; getInstance returns null before the first init or after release.
     */
    private static PacketProcessor instance;
    private Context context;
    /**
     * The thread and handler are shared static state created by startThread; release quits and
     * nulls both so the next startThread creates new ones.
     */
    private static HandlerThread thread;
    private static Handler handler;
    /**
     * Holds the seq of every accepted PBDATA packet. 500 is only the initial capacity; the list
     * grows without bound until release clears it, and contains scans it linearly.
     */
    private static List<Integer> receivedSeqs = new ArrayList<>(500);

    private PacketProcessor(int maxQueueSize, Context context){
        this.context = context;
        startThread();
    }

    /**
     * Calling init again first releases the old instance, which drops pending dispatches, clears
     * the seen seqs and stops the thread, before a new one is started.
     */
    public static PacketProcessor init(int maxQueueSize, Context context) {
        if (instance != null) {
            release();
        }
        instance = new PacketProcessor(maxQueueSize, context);
        return instance;
    }

    public static PacketProcessor getInstance() {
        return instance;
    }

    public static void startThread() {
        // The thread is started before its looper is requested, so the handler binds to a running
        // looper.
        if (thread == null) {
            thread = new HandlerThread("PacketProcessorThread");
            thread.start();
        }
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
    }

    public static void release(){
        if(instance != null) {
            instance = null;
        }
        if (handler != null) {
            // Passing null removes every queued DispatchTask before the thread quits.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (receivedSeqs != null) {
            receivedSeqs.clear();
        }
    }

    /**
     * Runs on the caller's thread. Every packet is acked, duplicates included, with the repeat
     * flag passed along, and only non-duplicates are queued. handler is null before init or after
     * release.
     */
    public void process(Packet packet){
        boolean isRepeat = isDuplicate(packet);
        AckSender.sendAck(context,packet.seq,isRepeat);
        //重复包丢弃
        if (!isRepeat) {
            handler.post(new DispatchTask(packet));
        }
    }

    private boolean isDuplicate(Packet packet){
        // Only PBDATA packets are deduplicated; every other command is always reported as new. For
        // example, seq 7 arriving first is recorded and returns false, and arriving again returns
        // true.
        if (packet.command == PacketConstants.PacketCommand.PBDATA) {
            if (receivedSeqs.contains(packet.seq)) {
                LinkLog.debug(packet.toString() + "");
                return true;
            }
            receivedSeqs.add(packet.seq);
        }
        return false;
    }

    /**
     * Returns null if the body fails to decode, and DispatchTask still passes that null to
     * handleCommonMessage.
     */
    private CommonMessage decodeCommonMessage(Packet packet) {
        CommonMessage msg = null;
        try{
            PB_Header pb_header = PB_Header.ADAPTER.decode(packet.body);
            msg = new CommonMessage(packet.seq);
            msg.setBName(pb_header.bname);
            msg.setContent(pb_header.protocol_content.toByteArray());
        } catch (Exception e) {
            LinkLog.debug("",e);
        }

        return msg;
    }

    private List<CommonMessage> decodeMultiMessages(Packet packet) {
        List<CommonMessage> resultList = new ArrayList<>();

        // Any mulFlag other than 1 yields an empty list. Every sub-message gets the outer packet's
        // seq, since only one ack covers the batch.
        if (packet.mulFlag == 1) {
            try {
                Multi_header multi_header = Multi_header.ADAPTER.decode(packet.body);
                List<PB_Header> subCommons = multi_header.pb_data;
                for (PB_Header pb_header : subCommons) {
                    CommonMessage commonMessage = new CommonMessage(packet.seq);
                    commonMessage.setBName(pb_header.bname);
                    commonMessage.setContent(pb_header.protocol_content.toByteArray());
                    resultList.add(commonMessage);
                }
            } catch (Exception e) {
                LinkLog.debug("",e);
            }
        }
        return resultList;
    }

    private AckMessage decodeAckMessage(Packet packet) {
        // The body is not read; the acked message's id is derived from seq alone.
        return new AckMessage(IdGenerator.seqToMessageId(packet.seq));
    }


    private BindMessage decodeBindMessage(Packet packet) {
        BindMessage bindMessage = null;

        try {
            UserLoginResp resp = UserLoginResp.ADAPTER.decode(packet.body);
            String userId = resp.userId;
            String token = resp.token;
            int status = resp.status;

            bindMessage = new BindMessage(packet.seq);
            bindMessage.setUserId(userId);
            bindMessage.setToken(token);
            bindMessage.setStatus(status);
            // The ack flag marks this message as a server response rather than a request.
            bindMessage.setAck(true);
        } catch (Exception e) {
            LinkLog.debug("",e);
        }

        return bindMessage;
    }

    private SubscribeMessage decodeSubscribeMessage(Packet packet) {
        SubscribeMessage subscribeMessage = null;

        try {
            UserSubscribeGroupResp resp = UserSubscribeGroupResp.ADAPTER.decode(packet.body);
            subscribeMessage = new SubscribeMessage(packet.seq);
            subscribeMessage.setAck(true);
            // The subscribe flag set to true separates this from the unsubscribe result, since
            // both go to handleSubscribe.
            subscribeMessage.setSubscribe(true);
            subscribeMessage.setStatus(resp.status);
        } catch (Exception e) {
            LinkLog.debug("",e);
        }
        return subscribeMessage;
    }

    private SubscribeMessage decodeUnsubscribeMessage(Packet packet) {
        SubscribeMessage subscribeMessage = null;

        try {
            UserSubscribeGroupResp resp = UserSubscribeGroupResp.ADAPTER.decode(packet.body);
            subscribeMessage = new SubscribeMessage(packet.seq);
            subscribeMessage.setAck(true);
            // The subscribe flag is set to false, which is the only difference from
            // decodeSubscribeMessage before both reach handleSubscribe.
            subscribeMessage.setSubscribe(false);
            subscribeMessage.setStatus(resp.status);

        } catch (Exception e) {
            LinkLog.debug("",e);
        }
        return subscribeMessage;
    }

    private void handleConfig(Packet packet){
    }

    /**
     * Runs on the handler thread, so packets are decoded and dispatched one at a time in the order
     * process posted them.
     */
    private class DispatchTask implements Runnable {

        private Packet packet;
        public DispatchTask(Packet packet){
            this.packet = packet;
        }

        @Override
        public void run() {
            LinkLog.debug(packet.command.toString() + "");
            switch (packet.command){
                case UNDEFINE:
                    LinkLog.debug("");

                    break;
                case PBDATA:
                    //单包
                    if (packet.mulFlag == 0) {
                        CommonMessage commonMessage = decodeCommonMessage(packet);
                        ConnectionManager.getInstance(context).handleCommonMessage(commonMessage);
                    } else if (packet.mulFlag == 1) {
                        //组合包
                        List<CommonMessage> commonMessages = decodeMultiMessages(packet);
                        ConnectionManager.getInstance(context).handleMessageList(packet.seq, commonMessages);
                    }
                    break;
                case PBDATA_ACK:
                    AckMessage ackMessage = decodeAckMessage(packet);
                    ConnectionManager.getInstance(context).handleAck(ackMessage);
                    break;
                case BIND:
                    BindMessage bindMessage = decodeBindMessage(packet);
                    ConnectionManager.getInstance(context).handleBind(bindMessage);
                    break;
                case PING:
                    // The ping reply is passed to ResultHolder under the heartbeat key.
                    ResultHolder.release("key_blocker_heartbeat",packet);
                    break;
                case KICKED:
                    break;
                case REPING:
                    // A REPING from the server is forwarded to HeartBeatManager as a reverse
                    // heartbeat.
                    HeartBeatManager.getInstance().onReverseHeartBeat();
                    break;
                case SUBSCRIBE:
                    SubscribeMessage subscribeMessage = decodeSubscribeMessage(packet);
                    ConnectionManager.getInstance(context).handleSubscribe(subscribeMessage);
                    break;
                case UNSUBSCRIBE:
                    SubscribeMessage unSubscribeMessage = decodeUnsubscribeMessage(packet);
                    ConnectionManager.getInstance(context).handleSubscribe(unSubscribeMessage);
                    break;
                case CONFIG:
                    handleConfig(packet);
                    break;
                default:
                    LinkLog.debug("");
                    break;
            }
        }
    }
}
