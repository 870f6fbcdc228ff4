/*
 * Defines a login response message with a user id, a token and a status, encoded and decoded
 * through the Wire protobuf runtime. The decoder fills the nested builder tag by tag (2, 3 and 4)
 * and then builds an immutable message. The encoder writes each present field in tag order,
 * followed by any unknown bytes. Unrecognised tags, including tag 1, are kept as unknown fields,
 * and a null field counts as absent.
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

public final class UserLoginResp
        extends Message<UserLoginResp, UserLoginResp.UserLoginRespBuilder> {
    private static final long serialVersionUID = 0L;

    /**
     * The shared adapter is passed to the superclass by every instance and is used by callers to
     * serialise or parse this type.
     */
    public static final ProtoAdapter<UserLoginResp> ADAPTER = new UserLoginRespAdapter();

    public static final String DEFAULT_USERID = "";

    public static final String DEFAULT_TOKEN = "";

    public static final Integer DEFAULT_STATUS = 0;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String userId;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String token;

    /**
     * Sent as an unsigned 32-bit varint but held in a signed Integer. A wire value of 4294967295
     * decodes to -1 and encodes back to the same five-byte varint.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer status;

    /**
     * Any argument may be null; the message starts with no unknown fields.
     */
    public UserLoginResp(String userId, String token, Integer status) {
        this(userId, token, status, ByteString.EMPTY);
    }

    public UserLoginResp(String userId, String token, Integer status, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.userId = userId;
        this.token = token;
        this.status = status;
    }

    /**
     * Copies the three values and the unknown bytes, so an edited copy re-encodes with the same
     * extra data.
     */
    public UserLoginRespBuilder newBuilder() {
        UserLoginRespBuilder builder = new UserLoginRespBuilder();
        builder.userId = userId;
        builder.token = token;
        builder.status = status;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown bytes take part in the comparison, so messages that differ only in unknown data are
     * not equal.
     */
    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserLoginResp)) return false;
        UserLoginResp o = (UserLoginResp) other;
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(userId, o.userId)
                && Internal.equals(token, o.token)
                && Internal.equals(status, o.status);
    }

    /**
     * Cached in the inherited hashCode field; a result of 0 is recomputed on every call. Example:
     * with only status set to 5 and unknown-field hash u, the result is u*37*37*37 + 5.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (userId != null ? userId.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            result = result * 37 + (status != null ? status.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * The first ", " is replaced by the prefix. If all three fields are null, the output is
     * "UserLoginResp{}".
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        if (userId != null) builder.append(", userId=").append(userId);
        if (token != null) builder.append(", token=").append(token);
        if (status != null) builder.append(", status=").append(status);
        return builder.replace(0, 2, "UserLoginResp{").append('}').toString();
    }

    private static final class UserLoginRespAdapter extends ProtoAdapter<UserLoginResp> {
        UserLoginRespAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UserLoginResp.class);
        }

        @Override
        public int encodedSize(UserLoginResp value) {
            // Has to agree with encode, since Wire uses this size to write the message's length
            // prefix.
            return (value.userId != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.userId) : 0)
                    + (value.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.token) : 0)
                    + (value.status != null ? ProtoAdapter.UINT32.encodedSizeWithTag(4, value.status) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, UserLoginResp value) throws IOException {
            // Null fields are skipped, and the unknown bytes are appended after the known fields.
            if (value.userId != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.userId);
            if (value.token != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.token);
            if (value.status != null) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.status);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public UserLoginResp decode(ProtoReader reader) throws IOException {
            UserLoginRespBuilder builder = new UserLoginRespBuilder();
            // The token from beginMessage must be passed to endMessage. nextTag returns -1 at the
            // end of this message.
            long token = reader.beginMessage();
            int tag;
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 2:
                        // If a tag is repeated, the setter keeps only the last value read.
                        builder.setUserId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.setToken(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.setStatus(ProtoAdapter.UINT32.decode(reader));
                        break;
                    default:
                        // Covers every other tag, including 1. The value is read by its wire type
                        // and kept, so it is written again on encode.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.toMessage();
        }

        @Override
        public UserLoginResp redact(UserLoginResp value) {
            UserLoginRespBuilder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.toMessage();
        }
    }

    /**
     * The builder's fields are public and its setters chain. No field is required, so build() may
     * produce a message with all fields null.
     */
    public static final class UserLoginRespBuilder extends Message.Builder<UserLoginResp, UserLoginRespBuilder> {
        public String userId;

        public String token;

        public Integer status;

        public UserLoginRespBuilder() {
        }

        public UserLoginRespBuilder setUserId(String userId){
            this.userId=userId;
            return this;
        }

        public UserLoginRespBuilder setToken(String token){
            this.token=token;
            return this;
        }

        public UserLoginRespBuilder setStatus(Integer status){
            this.status=status;
            return this;
        }

        /**
         * build() calls this. buildUnknownFields returns the bytes gathered by addUnknownField and
         * addUnknownFields.
         */
        public UserLoginResp toMessage() {
            return new UserLoginResp(userId, token, status, super.buildUnknownFields());
        }

        @Override
        public UserLoginResp build() {
            return toMessage();
        }
    }
}
