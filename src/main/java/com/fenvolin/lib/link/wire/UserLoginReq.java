/*
 * Defines a login request message with four optional fields, which the Wire protobuf runtime can
 * encode and decode. Instances are immutable. A nested builder collects values, and the private
 * adapter turns a message into tagged protobuf bytes and back, passing decoded values through the
 * builder's setters before it builds. The wire tags are 1, 2, 3 and 6, and a null field is left
 * out of the output. Tags the adapter does not know, and source type numbers the enum adapter
 * cannot map, are kept as unknown fields, so a decode followed by an encode carries them along.
 */
package com.fenvolin.lib.link.wire;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class UserLoginReq
        extends Message<UserLoginReq, UserLoginReq.UserLoginReqBuilder> {
    private static final long serialVersionUID = 0L;

    /**
     * One adapter instance is shared by every message: the constructor passes it to the
     * superclass, and callers use it to serialise or parse this type.
     */
    public static final ProtoAdapter<UserLoginReq> ADAPTER = new UserLoginReqAdapter();

    public static final String DEFAULT_APPID = "";

    public static final String DEFAULT_USERID = "";

    public static final String DEFAULT_CUID = "";

    public static final EConstSourceTypes DEFAULT_SOURCE_TYPE = EConstSourceTypes.CLIENT_TYPE_H5;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String appId;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String userId;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String cUid;

    /**
     * Tags 4 and 5 are not declared here, so such fields arriving on the wire go to the decoder's
     * default branch and are kept as unknown fields.
     */
    @WireField(
            tag = 6,
            adapter = ".EConstSourceTypes#ADAPTER"
    )
    public final EConstSourceTypes source_type;

    /**
     * Any argument may be null, meaning that field is absent; the message starts with no unknown
     * fields.
     */
    public UserLoginReq(String appId, String userId, String cUid,
                        EConstSourceTypes source_type) {
        this(appId, userId, cUid, source_type, ByteString.EMPTY);
    }

    public UserLoginReq(String appId, String userId, String cUid,
                        EConstSourceTypes source_type, ByteString unknownFields) {
        // The superclass keeps the adapter and the unknown bytes, which later feed unknownFields()
        // in equals, hashCode, encode and redact.
        super(ADAPTER, unknownFields);
        this.appId = appId;
        this.userId = userId;
        this.cUid = cUid;
        this.source_type = source_type;
    }

    /**
     * Copies all four values plus the unknown bytes, so a modified copy still re-encodes the extra
     * data. The builder's field is named sourceType, not source_type.
     */
    public UserLoginReqBuilder newBuilder() {
        UserLoginReqBuilder builder = new UserLoginReqBuilder();
        builder.appId = appId;
        builder.userId = userId;
        builder.cUid = cUid;
        builder.sourceType = source_type;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown bytes are compared as well, so two messages with the same four values but different
     * unknown data are not equal.
     */
    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserLoginReq)) return false;
        UserLoginReq o = (UserLoginReq) other;
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(appId, o.appId)
                && Internal.equals(userId, o.userId)
                && Internal.equals(cUid, o.cUid)
                && Internal.equals(source_type, o.source_type);
    }

    /**
     * The result is cached in the hashCode field inherited from Message. A computed value of 0
     * looks the same as "not yet computed", so it is recomputed on each call. For example, with
     * only appId set and unknown-field hash u, the result is (u*37 + appId.hashCode())*37*37*37.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (appId != null ? appId.hashCode() : 0);
            result = result * 37 + (userId != null ? userId.hashCode() : 0);
            result = result * 37 + (cUid != null ? cUid.hashCode() : 0);
            result = result * 37 + (source_type != null ? source_type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Each present field adds ", name=value". replace(0, 2, ...) swaps the first leading ", " for
     * the prefix. With every field null, the empty buffer becomes "UserLoginReq{}".
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        if (appId != null) builder.append(", appId=").append(appId);
        if (userId != null) builder.append(", userId=").append(userId);
        if (cUid != null) builder.append(", cUid=").append(cUid);
        if (source_type != null) builder.append(", source_type=").append(source_type);
        return builder.replace(0, 2, "UserLoginReq{").append('}').toString();
    }

    private static final class UserLoginReqAdapter extends ProtoAdapter<UserLoginReq> {
        UserLoginReqAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UserLoginReq.class);
        }

        /**
         * Must match encode byte for byte, because Wire uses this size for length prefixes; any
         * field added to one method has to be added to the other.
         */
        @Override
        public int encodedSize(UserLoginReq value) {
            return (value.appId != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.appId) : 0)
                    + (value.userId != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId) : 0)
                    + (value.cUid != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.cUid) : 0)
                    + (value.source_type != null ? EConstSourceTypes.ADAPTER.encodedSizeWithTag(6, value.source_type) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, UserLoginReq value) throws IOException {
            // Known fields are written in tag order and the raw unknown bytes last, so after a
            // round trip the unknown fields follow the known ones, whatever their original
            // position.
            if (value.appId != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appId);
            if (value.userId != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId);
            if (value.cUid != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cUid);
            if (value.source_type != null) EConstSourceTypes.ADAPTER.encodeWithTag(writer, 6, value.source_type);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public UserLoginReq decode(ProtoReader reader) throws IOException {
            UserLoginReqBuilder builder = new UserLoginReqBuilder();
            // The token from beginMessage has to be handed back to endMessage. nextTag returns -1
            // once this message's bytes are used up.
            long token = reader.beginMessage();
            int tag;
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        // If a tag repeats, the setter overwrites the earlier value, so the last
                        // occurrence wins.
                        builder.setAppId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.setUserId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.setCUid(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        // If the number has no matching enum constant, it is stored as a VARINT
                        // unknown field under tag 6 so it is re-encoded rather than lost.
                        // source_type keeps any earlier value, or stays null.
                        try {
                            builder.setSourceType(EConstSourceTypes.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    default:
                        // The raw adapter reads the value by its wire type so the field can be
                        // kept and written again unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.toMessage();
        }

        @Override
        public UserLoginReq redact(UserLoginReq value) {
            UserLoginReqBuilder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.toMessage();
        }
    }

    /**
     * A mutable holder with public fields. The setters return this for chaining. Nothing is
     * validated, so a built message may have any field null.
     */
    public static final class UserLoginReqBuilder extends Message.Builder<UserLoginReq, UserLoginReqBuilder> {
        public String appId;

        public String userId;

        public String cUid;

        public EConstSourceTypes sourceType;

        public UserLoginReqBuilder() {
        }

        public UserLoginReqBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public UserLoginReqBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserLoginReqBuilder setCUid(String cUid) {
            this.cUid = cUid;
            return this;
        }

        public UserLoginReqBuilder setSourceType(EConstSourceTypes sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /**
         * build() delegates here. buildUnknownFields packs whatever addUnknownField and
         * addUnknownFields collected.
         */
        public UserLoginReq toMessage() {
            return new UserLoginReq(appId, userId, cUid, sourceType, super.buildUnknownFields());
        }

        @Override
        public UserLoginReq build() {
            return toMessage();
        }
    }
}
