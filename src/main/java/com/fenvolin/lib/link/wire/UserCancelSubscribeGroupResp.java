/*
 * Carries the reply to a group subscription cancel as a Wire protobuf message with one unsigned
 * 32-bit status in field number 1. The builder holds the status until build, and the private
 * adapter encodes it as a varint and decodes it back through a fresh builder. Unrecognised tags
 * are kept and written again after the status. A null status means absent and is left out of the
 * bytes, the hash and the text.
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

public final class UserCancelSubscribeGroupResp extends Message<UserCancelSubscribeGroupResp, UserCancelSubscribeGroupResp.UserCancelSubscribeGroupRespBuilder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<UserCancelSubscribeGroupResp> ADAPTER = new UserCancelSubscribeGroupRespAdapter();

  /**
   * DEFAULT_STATUS is not applied here: an unset status stays null, while an explicit 0 is still
   * written.
   */
  public static final Integer DEFAULT_STATUS = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer status;

  public UserCancelSubscribeGroupResp(Integer status) {
    this(status, ByteString.EMPTY);
  }

  /**
   * The status is stored as given, with no range check.
   */
  public UserCancelSubscribeGroupResp(Integer status, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
  }

  @Override
  public UserCancelSubscribeGroupRespBuilder newBuilder() {
    UserCancelSubscribeGroupRespBuilder builder = new UserCancelSubscribeGroupRespBuilder();
    builder.status = status;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserCancelSubscribeGroupResp)) return false;
    UserCancelSubscribeGroupResp o = (UserCancelSubscribeGroupResp) other;
    // A status of 0 and a null status compare unequal, since Internal.equals treats null as equal
    // only to null.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Folds the status into the unknown-fields hash. The cached field treats 0 as not yet
      // computed.
      result = result * 37 + (status != null ? status.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    // With a null status the result is just UserCancelSubscribeGroupResp{}.
    return builder.replace(0, 2, "UserCancelSubscribeGroupResp{").append('}').toString();
  }

  public static final class UserCancelSubscribeGroupRespBuilder extends Message.Builder<UserCancelSubscribeGroupResp, UserCancelSubscribeGroupRespBuilder> {
    public Integer status;

    public UserCancelSubscribeGroupRespBuilder() {
    }

    public UserCancelSubscribeGroupRespBuilder setStatus(Integer status) {
      this.status = status;
      return this;
    }

    @Override
    public UserCancelSubscribeGroupResp build() {
      return buildUserCancelSubscribeGroupResp();
    }

    public UserCancelSubscribeGroupResp buildUserCancelSubscribeGroupResp() {
      // Combines the status with the unknown fields collected while decoding or copied by
      // newBuilder.
      return new UserCancelSubscribeGroupResp(status, super.buildUnknownFields());
    }
  }

  private static final class UserCancelSubscribeGroupRespAdapter extends ProtoAdapter<UserCancelSubscribeGroupResp> {
    UserCancelSubscribeGroupRespAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, UserCancelSubscribeGroupResp.class);
    }

    @Override
    public int encodedSize(UserCancelSubscribeGroupResp value) {
      return computeSize(value);
    }

    public int computeSize(UserCancelSubscribeGroupResp value) {
      // A varint uses one byte per 7 bits. Status 5 takes the tag byte 0x08 plus one byte, 2 in
      // all, and status 300 takes 1 + 2 = 3.
      return (value.status != null ? ProtoAdapter.UINT32.encodedSizeWithTag(1, value.status) : 0)
              + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserCancelSubscribeGroupResp value) throws IOException {
      encodeFields(writer, value);
    }

    public void encodeFields(ProtoWriter writer, UserCancelSubscribeGroupResp value) throws IOException {
      // Only null is skipped, so status 0 is written explicitly as the two bytes 0x08 0x00.
      if(value.status != null)
        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.status);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserCancelSubscribeGroupResp decode(ProtoReader reader) throws IOException {
      return decodeFields(reader);
    }

    public UserCancelSubscribeGroupResp decodeFields(ProtoReader reader) throws IOException {
      UserCancelSubscribeGroupRespBuilder builder = new UserCancelSubscribeGroupRespBuilder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier status, so the last one on the wire wins.
          case 1: builder.setStatus(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            // The encoding is read first so the raw adapter consumes exactly the unknown field's
            // bytes and keeps its value for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.buildUserCancelSubscribeGroupResp();
    }

    @Override
    public UserCancelSubscribeGroupResp redact(UserCancelSubscribeGroupResp value) {
      return redactFields(value);
    }

    public UserCancelSubscribeGroupResp redactFields(UserCancelSubscribeGroupResp value) {
      UserCancelSubscribeGroupRespBuilder builder = value.newBuilder();
      // Only the unknown fields are dropped; the status is kept.
      builder.clearUnknownFields();
      return builder.buildUserCancelSubscribeGroupResp();
    }
  }
}
