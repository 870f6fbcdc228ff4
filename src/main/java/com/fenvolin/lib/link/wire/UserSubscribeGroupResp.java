/*
 * Immutable protobuf message with one optional unsigned 32-bit field, tag 1, that also keeps any
 * unrecognized fields as raw bytes. ADAPTER does the wire work. decode reads tags into a Builder,
 * putting tag 1 into status and every other tag into the unknown fields, then calls create. sizeOf
 * and encodeTo write status only when it is non-null, followed by the unknown bytes. newBuilder
 * copies a message back into a Builder, and redact uses it to return a copy without unknown
 * fields.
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

public final class UserSubscribeGroupResp extends Message<UserSubscribeGroupResp, UserSubscribeGroupResp.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<UserSubscribeGroupResp> ADAPTER = new UserSubscribeGroupRespAdapter();

  /**
   * decode does not apply this value: when tag 1 is absent, status stays null.
   */
  public static final Integer DEFAULT_STATUS = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer status;

  public UserSubscribeGroupResp(Integer status) {
    this(status, ByteString.EMPTY);
  }

  public UserSubscribeGroupResp(Integer status, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserSubscribeGroupResp)) return false;
    UserSubscribeGroupResp o = (UserSubscribeGroupResp) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(status, o.status);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
    // message whose real hash is 0 is recomputed on each call, with the same result.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (status != null ? status.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (status != null) builder.append(", status=").append(status);
    // Each field appends a leading ", ", and replace(0, 2, ...) swaps the first one for the class
    // prefix. With status 7 this gives "UserSubscribeGroupResp{status=7}". With status null the
    // builder is empty, the prefix is inserted, and the result is "UserSubscribeGroupResp{}".
    return builder.replace(0, 2, "UserSubscribeGroupResp{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UserSubscribeGroupResp, Builder> {
    public Integer status;

    @Override
    public UserSubscribeGroupResp build() {
      return create();
    }

    public Builder setStatus(Integer status) {
      this.status = status;
      return this;
    }

    /**
     * build delegates here, so both produce a message from the current status and the unknown
     * fields collected so far.
     */
    public UserSubscribeGroupResp create() {
      return new UserSubscribeGroupResp(status, super.buildUnknownFields());
    }
  }

  private static final class UserSubscribeGroupRespAdapter extends ProtoAdapter<UserSubscribeGroupResp> {
    UserSubscribeGroupRespAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, UserSubscribeGroupResp.class);
    }

    @Override
    public int encodedSize(UserSubscribeGroupResp value) {
      return sizeOf(value);
    }

    @Override
    public void encode(ProtoWriter writer, UserSubscribeGroupResp value) throws IOException {
      encodeTo(writer, value);
    }

    public int sizeOf(UserSubscribeGroupResp value) {
      // Worked example: status 5 costs one key byte for tag 1 plus one varint byte, so 2 bytes,
      // plus the length of the unknown fields.
      return (value.status != null ? ProtoAdapter.UINT32.encodedSizeWithTag(1, value.status) : 0)
          + value.unknownFields().size();
    }

    public void encodeTo(ProtoWriter writer, UserSubscribeGroupResp value) throws IOException {
      if (value.status != null) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.status);
      // Unknown fields go out after the known field, so bytes carried through a decode are emitted
      // again on encode.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserSubscribeGroupResp decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the message bounded by beginMessage.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.setStatus(ProtoAdapter.UINT32.decode(reader)); break;
          default: {
            // An unknown tag is read with the raw adapter for its wire encoding, so it can be
            // written back unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage must be passed back to close this message's bounds.
      reader.endMessage(token);
      return builder.create();
    }

    @Override
    public UserSubscribeGroupResp redact(UserSubscribeGroupResp value) {
      // Redaction keeps status and drops only the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.create();
    }
  }
}
