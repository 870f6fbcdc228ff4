/*
 * Gives each packet command the short code stored in the header's command field. getValue supplies
 * the code when a packet is written, and fromValue maps a received code back to a constant.
 */
package com.fenvolin.lib.link.network.packet;

public class PacketConstants {

    /**
     * 通信的命令
     */
    public static enum PacketCommand {
        /**
         * The default command of a new Packet and the fallback for unknown codes; buildHeader
         * refuses to send it.
         */
        UNDEFINE((short)0),
        PBDATA((short)1),
        PBDATA_ACK((short)2),
        BIND((short)3),
        PING((short)4),
        KICKED((short)5),
        REPING((short)6),
        SUBSCRIBE((short)7),
        UNSUBSCRIBE((short)8),
        CONFIG((short)9),
        COMMAND((short)15),
        ;

        private short mValue;
        PacketCommand(short value){
            this.mValue = value;
        }
        public short getValue(){
            return this.mValue;
        }
        /**
         * For example, fromValue(15) returns COMMAND, while 10 falls to default and returns
         * UNDEFINE, as do 0 and every unlisted code.
         */
        public static PacketCommand fromValue(short value) {
            switch (value) {
                case 1:
                    return PBDATA;
                case 2:
                    return PBDATA_ACK;
                case 3:
                    return BIND;
                case 4:
                    return PING;
                case 5:
                    return KICKED;
                case 6:
                    return REPING;
                case 7:
                    return SUBSCRIBE;
                case 8:
                    return UNSUBSCRIBE;
                case 9:
                    return CONFIG;
                case 15:
                    return COMMAND;
                default:
                    return UNDEFINE;
            }
        }
    }
}
