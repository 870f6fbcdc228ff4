/*
 * Carries a request to cancel a subscription to a group as a Wire protobuf message with three
 * string fields: the group id (1), a business id (2) and a token (3). Callers fill
 * UserCancelSubscribeGroupReqBuilder and call build, or use a constructor. The private adapter
 * then sizes and writes the message, and reads it back by feeding each decoded field into a new
 * builder. Null means a field is absent and is skipped when sizing, encoding, hashing and
 * printing, and tags other than 1 to 3 survive a decode and are written again after the known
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

public final class UserCancelSubscribeGroupReq extends Message<UserCancelSubscribeGroupReq, UserCancelSubscribeGroupReq.UserCancelSubscribeGroupReqBuilder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<UserCancelSubscribeGroupReq> ADAPTER = new UserCancelSubscribeGroupReqAdapter();

  /**
   * These defaults are never applied here: a field left unset stays null and is not sent.
   */
  public static final String DEFAULT_GROUPID = "";

  public static final String DEFAULT_BUSINESSID = "";

  public static final String DEFAULT_TOKEN = "";

  /**
   * 群id号
   */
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

  /**
   * 用户信息验证字段
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String token;

  public UserCancelSubscribeGroupReq(String groupId, String businessId, String token) {
    this(groupId, businessId, token, ByteString.EMPTY);
  }

  /**
   * The unknown fields are passed to Message, which keeps them for unknownFields(). The three
   * strings are stored as given.
   */
  public UserCancelSubscribeGroupReq(String groupId, String businessId, String token, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.groupId = groupId;
    this.businessId = businessId;
    this.token = token;
  }

  @Override
  public UserCancelSubscribeGroupReqBuilder newBuilder() {
    // Starting from newBuilder and calling one setter gives a copy with that field changed and the
    // rest, unknown fields included, kept.
    UserCancelSubscribeGroupReqBuilder builder = new UserCancelSubscribeGroupReqBuilder();
    builder.groupId = groupId;
    builder.businessId = businessId;
    builder.token = token;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserCancelSubscribeGroupReq)) return false;
    UserCancelSubscribeGroupReq o = (UserCancelSubscribeGroupReq) other;
    // Compares the unknown fields first, then each string, with null equal only to null.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(groupId, o.groupId)
        && Internal.equals(businessId, o.businessId)
        && Internal.equals(token, o.token);
  }

  @Override
  public int hashCode() {
    // The cached hash lives in the inherited field, where 0 means not computed yet, so the fold
    // runs again whenever the true result is 0.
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

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (groupId != null) builder.append(", groupId=").append(groupId);
    if (businessId != null) builder.append(", businessId=").append(businessId);
    if (token != null) builder.append(", token=").append(token);
    // Each present field adds a leading comma and space, and replacing the first two characters
    // turns that into the class prefix. With only groupId "g1" set, the text is
    // UserCancelSubscribeGroupReq{groupId=g1}.
    return builder.replace(0, 2, "UserCancelSubscribeGroupReq{").append('}').toString();
  }

  public static final class UserCancelSubscribeGroupReqBuilder extends Message.Builder<UserCancelSubscribeGroupReq, UserCancelSubscribeGroupReqBuilder> {
    public String groupId;

    public String businessId;

    public String token;

    public UserCancelSubscribeGroupReqBuilder() {
    }

    public UserCancelSubscribeGroupReqBuilder setGroupId(String groupId) {
      this.groupId = groupId;
      return this;
    }

    public UserCancelSubscribeGroupReqBuilder setBusinessId(String businessId) {
      this.businessId = businessId;
      return this;
    }

    public UserCancelSubscribeGroupReqBuilder setToken(String token) {
      this.token = token;
      return this;
    }

    @Override
    public UserCancelSubscribeGroupReq build() {
      return buildUserCancelSubscribeGroupReq();
    }

    public UserCancelSubscribeGroupReq buildUserCancelSubscribeGroupReq() {
      // buildUnknownFields gathers what addUnknownField and addUnknownFields collected, so a
      // decoded message keeps any tags it did not recognise.
      return new UserCancelSubscribeGroupReq(groupId, businessId, token, super.buildUnknownFields());
    }
  }

  private static final class UserCancelSubscribeGroupReqAdapter extends ProtoAdapter<UserCancelSubscribeGroupReq> {
    UserCancelSubscribeGroupReqAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, UserCancelSubscribeGroupReq.class);
    }

    @Override
    public int encodedSize(UserCancelSubscribeGroupReq value) {
      return computeSize(value);
    }

    public int computeSize(UserCancelSubscribeGroupReq value) {
      // With groupId "g1", businessId null and token "t", this is 1 + 1 + 2 = 4 plus 1 + 1 + 1 =
      // 3, so 7 bytes before unknown fields.
      return (value.groupId != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.groupId) : 0)
              + (value.businessId != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.businessId) : 0)
              + (value.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.token) : 0)
              + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserCancelSubscribeGroupReq value) throws IOException {
      encodeFields(writer, value);
    }

    public void encodeFields(ProtoWriter writer, UserCancelSubscribeGroupReq value) throws IOException {
      // Known fields go out in tag order 1, 2, 3, followed by the unknown bytes, and the output
      // length must equal computeSize.
      if(value.groupId != null)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.groupId);
      if(value.businessId != null)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.businessId);
      if(value.token != null)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.token);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserCancelSubscribeGroupReq decode(ProtoReader reader) throws IOException {
      return decodeFields(reader);
    }

    public UserCancelSubscribeGroupReq decodeFields(ProtoReader reader) throws IOException {
      UserCancelSubscribeGroupReqBuilder builder = new UserCancelSubscribeGroupReqBuilder();
      // This local token belongs to the reader and is unrelated to the message's token field. It
      // must be handed back to endMessage after the loop.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value through its setter, so the last one on the
          // wire wins.
          case 1: builder.setGroupId(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.setBusinessId(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.setToken(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // peekFieldEncoding tells the raw adapter how many bytes the unrecognised field spans,
            // so reading goes on at the next tag.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.buildUserCancelSubscribeGroupReq();
    }

    @Override
    public UserCancelSubscribeGroupReq redact(UserCancelSubscribeGroupReq value) {
      return redactFields(value);
    }

    public UserCancelSubscribeGroupReq redactFields(UserCancelSubscribeGroupReq value) {
      UserCancelSubscribeGroupReqBuilder builder = value.newBuilder();
      // Redaction drops only the unknown fields; groupId, businessId and token are kept as they
      // were.
      builder.clearUnknownFields();
      return builder.buildUserCancelSubscribeGroupReq();
    }
  }
}
