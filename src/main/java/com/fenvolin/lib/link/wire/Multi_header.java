/*
 * Holds a list of PB_Header entries as one Wire protobuf message, in repeated field number 1.
 * Instances are made either directly or through MultiHeaderBuilder, and the private adapter turns
 * them to and from bytes, handing every list element to PB_Header.ADAPTER. Fields that arrive with
 * tags other than 1 are kept as unknown fields and written back after the list, so a decode
 * followed by an encode keeps them.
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
import java.util.List;

import okio.ByteString;

public final class Multi_header extends Message<Multi_header, Multi_header.MultiHeaderBuilder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Multi_header> ADAPTER = new MultiHeaderAdapter();

  @WireField(
      tag = 1,
      adapter = ".PB_Header#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<PB_Header> pb_data;

  public Multi_header(List<PB_Header> pb_data) {
    this(pb_data, ByteString.EMPTY);
  }

  public Multi_header(List<PB_Header> pb_data, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The list is stored through Wire's immutableCopyOf, so the message's list can't be changed
    // afterwards even if the caller keeps editing its own list.
    this.pb_data = Internal.immutableCopyOf("pb_data", pb_data);
  }

  @Override
  public MultiHeaderBuilder newBuilder() {
    MultiHeaderBuilder builder = new MultiHeaderBuilder();
    // The builder gets its own mutable copy, so adding to builder.pbData leaves this message
    // untouched.
    builder.pbData = Internal.copyOf("pb_data", pb_data);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Multi_header)) return false;
    Multi_header o = (Multi_header) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(pb_data, o.pb_data);
  }

  @Override
  public int hashCode() {
    // hashCode is the cached field inherited from Message, where 0 means not yet computed, so a
    // result of exactly 0 is worked out again on every call. A null list adds 1 here.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (pb_data != null ? pb_data.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (pb_data != null) builder.append(", pb_data=").append(pb_data);
    // Each part starts with ", ", and replacing the first two characters with the prefix drops
    // that leading separator. With a null list the builder is empty and the result is just
    // Multi_header{}.
    return builder.replace(0, 2, "Multi_header{").append('}').toString();
  }

  public static final class MultiHeaderBuilder extends Message.Builder<Multi_header, MultiHeaderBuilder> {
    public List<PB_Header> pbData;

    public MultiHeaderBuilder() {
      pbData = Internal.newMutableList();
    }

    @Override
    public Multi_header build() {
      return buildMultiHeader();
    }

    public Multi_header buildMultiHeader() {
      return new Multi_header(pbData, super.buildUnknownFields());
    }
  }

  private static final class MultiHeaderAdapter extends ProtoAdapter<Multi_header> {
    MultiHeaderAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Multi_header.class);
    }

    @Override
    public int encodedSize(Multi_header value) {
      return computeSize(value);
    }

    public int computeSize(Multi_header value) {
      // Each element is written as tag 1, a length and its bytes. Two headers of 9 bytes each take
      // 1 + 1 + 9 = 11 bytes apiece, 22 in total, plus the stored unknown fields.
      return PB_Header.ADAPTER.asRepeated().encodedSizeWithTag(1, value.pb_data)
              + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Multi_header value) throws IOException {
      encodeFields(writer, value);
    }

    public void encodeFields(ProtoWriter writer, Multi_header value) throws IOException {
      if(value.pb_data != null)
        PB_Header.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.pb_data);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Multi_header decode(ProtoReader reader) throws IOException {
      return decodeFields(reader);
    }

    public Multi_header decodeFields(ProtoReader reader) throws IOException {
      MultiHeaderBuilder builder = new MultiHeaderBuilder();

      // beginMessage returns a token that must go to endMessage after the loop, and nextTag
      // returns -1 once this message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1:
            // Each occurrence of tag 1 appends one decoded header, so entries keep their wire
            // order and duplicates are kept.
            builder.pbData.add(PB_Header.ADAPTER.decode(reader));
            break;
          default: {
            // The encoding is read first so the raw adapter consumes the right number of bytes and
            // the value can be stored for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.buildMultiHeader();
    }

    @Override
    public Multi_header redact(Multi_header value) {
      return redactFields(value);
    }

    public Multi_header redactFields(Multi_header value) {
      MultiHeaderBuilder builder = value.newBuilder();
      // Each header is redacted by its own adapter, and the unknown fields of this message are
      // then dropped.
      Internal.redactElements(builder.pbData, PB_Header.ADAPTER);
      builder.clearUnknownFields();
      return builder.buildMultiHeader();
    }
  }
}
