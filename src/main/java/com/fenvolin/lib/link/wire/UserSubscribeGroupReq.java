/*
 * Defines a group-subscription request with three optional string fields, a group id, a business
 * id and a token, under protobuf tags 1 to 3, serialised through the Wire runtime. Decoding goes
 * through the nested builder's setters before an immutable message is built. Encoding writes each
 * non-null field in tag order and then appends any unknown bytes. Tags outside 1 to 3 are kept as
 * unknown fields, so a message passed through decode and encode keeps them.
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

public final class UserSubscribeGroupReq
        extends Message<UserSubscribeGroupReq, UserSubscribeGroupReq.UserSubscribeGroupReqBuilder> {
    private static final long serialVersionUID = 0L;

    /**
     * A single adapter instance is shared by all messages. Each constructor passes it to the
     * superclass, and callers use it for encoding and decoding.
     */
    public static final ProtoAdapter<UserSubscribeGroupReq> ADAPTER = new UserSubscribeGroupReqAdapter();

    public static final String DEFAULT_GROUPID = "";

    public static final String DEFAULT_BUSINESSID = "";

    public static final String DEFAULT_TOKEN = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String groupId;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String businessId;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String token;

    /**
     * Any argument may be null, meaning absent; the message starts with no unknown fields.
     */
    public UserSubscribeGroupReq(String groupId, String businessId, String token) {
        this(groupId, businessId, token, ByteString.EMPTY);
    }

    public UserSubscribeGroupReq(String groupId, String businessId, String token, ByteString unknownFields) {
        // The superclass holds the adapter and the unknown bytes. equals, hashCode, encode and
        // redact read them back through unknownFields().
        super(ADAPTER, unknownFields);
        this.groupId = groupId;
        this.businessId = businessId;
        this.token = token;
    }

    /**
     * Copies the three strings and the unknown bytes, so a changed copy still carries the extra
     * data when encoded.
     */
    public UserSubscribeGroupReqBuilder newBuilder() {
        UserSubscribeGroupReqBuilder builder = new UserSubscribeGroupReqBuilder();
        builder.groupId = groupId;
        builder.businessId = businessId;
        builder.token = token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown bytes are compared first, so messages that differ only in unknown data are unequal
     * even when all three strings match.
     */
    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserSubscribeGroupReq)) return false;
        UserSubscribeGroupReq o = (UserSubscribeGroupReq) other;
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(groupId, o.groupId)
                && Internal.equals(businessId, o.businessId)
                && Internal.equals(token, o.token);
    }

    /**
     * The value is stored in the inherited hashCode field and reused, except that a computed 0 is
     * recomputed each time. Example: with only groupId set and unknown-field hash u, the result is
     * (u*37 + groupId.hashCode())*37*37.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (groupId != null ? groupId.hashCode() : 0);
            result = result * 37 + (businessId != null ? businessId.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Absent fields add nothing. replace(0, 2, ...) turns the leading ", " into the prefix, and an
     * all-null message prints "UserSubscribeGroupReq{}".
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        if (groupId != null) builder.append(", groupId=").append(groupId);
        if (businessId != null) builder.append(", businessId=").append(businessId);
        if (token != null) builder.append(", token=").append(token);
        return builder.replace(0, 2, "UserSubscribeGroupReq{").append('}').toString();
    }

    private static final class UserSubscribeGroupReqAdapter extends ProtoAdapter<UserSubscribeGroupReq> {
        UserSubscribeGroupReqAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UserSubscribeGroupReq.class);
        }

        @Override
        public int encodedSize(UserSubscribeGroupReq value) {
            // Must match the bytes encode writes, because Wire uses this size for length-delimited
            // framing; keep both methods in step when fields change.
            return (value.groupId != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.groupId) : 0)
                    + (value.businessId != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.businessId) : 0)
                    + (value.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.token) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, UserSubscribeGroupReq value) throws IOException {
            // The order is tag 1, 2, 3 and then the raw unknown bytes, so unknown fields always
            // come after the known ones when re-encoded.
            if (value.groupId != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.groupId);
            if (value.businessId != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.businessId);
            if (value.token != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.token);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public UserSubscribeGroupReq decode(ProtoReader reader) throws IOException {
            UserSubscribeGroupReqBuilder builder = new UserSubscribeGroupReqBuilder();
            // The token from beginMessage must reach endMessage. nextTag returns -1 once this
            // message's bytes are read.
            long token = reader.beginMessage();
            int tag;
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        builder.setGroupId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.setBusinessId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.setToken(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // For any other tag, the value is read by the wire type peeked here and
                        // kept as an unknown field.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.toMessage();
        }

        @Override
        public UserSubscribeGroupReq redact(UserSubscribeGroupReq value) {
            UserSubscribeGroupReqBuilder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.toMessage();
        }
    }

    /**
     * Mutable and unchecked: the fields are public, the setters return this for chaining, and
     * build() accepts any field being null.
     */
    public static final class UserSubscribeGroupReqBuilder extends Message.Builder<UserSubscribeGroupReq, UserSubscribeGroupReqBuilder> {
        public String groupId;

        public String businessId;

        public String token;

        public UserSubscribeGroupReqBuilder() {
        }

        public UserSubscribeGroupReqBuilder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public UserSubscribeGroupReqBuilder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public UserSubscribeGroupReqBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * build() delegates here. buildUnknownFields packs the unknown data collected through
         * addUnknownField and addUnknownFields.
         */
        public UserSubscribeGroupReq toMessage() {
            return new UserSubscribeGroupReq(groupId, businessId, token, super.buildUnknownFields());
        }

        @Override
        public UserSubscribeGroupReq build() {
            return toMessage();
        }
    }
}
