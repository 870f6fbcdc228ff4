/*
 * Describes one entry of a multi-header as a Wire protobuf message: a name string (bname), a
 * version string and an opaque byte payload, with field numbers 1 to 3. Any of the three may be
 * null, which means absent, and a null field is left out of the size, the bytes, the hash and the
 * text. PBHeaderBuilder collects values for callers and for the decoder alike, and the private
 * adapter computes sizes, encodes, decodes and redacts. Unknown tags seen while decoding are
 * carried in the message and appended after the known fields on encode.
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

public final class PB_Header extends Message<PB_Header, PB_Header.PBHeaderBuilder> {
  public static final ProtoAdapter<PB_Header> ADAPTER = new PBHeaderAdapter();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants are not applied by this class's constructors or builder, so an unset
   * field stays null rather than taking these values.
   */
  public static final String DEFAULT_BNAME = "";

  public static final String DEFAULT_VERSION = "";

  public static final ByteString DEFAULT_PROTOCOL_CONTENT = ByteString.EMPTY;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String bname;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String version;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString protocol_content;

  public PB_Header(String bname, String version, ByteString protocol_content) {
    this(bname, version, protocol_content, ByteString.EMPTY);
  }

  public PB_Header(String bname, String version, ByteString protocol_content, ByteString unknownFields) {
    // The three fields are stored as given, with no null check. ByteString can't be changed, so
    // the payload is shared as is.
    super(ADAPTER, unknownFields);
    this.bname = bname;
    this.version = version;
    this.protocol_content = protocol_content;
  }

  @Override
  public PBHeaderBuilder newBuilder() {
    // Copies the three values and the unknown fields into a fresh builder, so build() on it gives
    // an equal message until something is changed.
    PBHeaderBuilder builder = new PBHeaderBuilder();
    builder.bname = bname;
    builder.version = version;
    builder.protocolContent = protocol_content;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PB_Header)) return false;
    PB_Header o = (PB_Header) other;
    // Unknown fields take part in the comparison, so two headers with the same three values but
    // different extra tags are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(bname, o.bname)
        && Internal.equals(version, o.version)
        && Internal.equals(protocol_content, o.protocol_content);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the field's hash, or 0 for null. The result is cached
      // in the inherited hashCode field unless it comes out as 0.
      result = result * 37 + (bname != null ? bname.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (protocol_content != null ? protocol_content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (bname != null) builder.append(", bname=").append(bname);
    if (version != null) builder.append(", version=").append(version);
    if (protocol_content != null) builder.append(", protocol_content=").append(protocol_content);
    // When all three fields are null the builder is empty and replace just inserts the prefix,
    // giving PB_Header{}.
    return builder.replace(0, 2, "PB_Header{").append('}').toString();
  }

  public static final class PBHeaderBuilder extends Message.Builder<PB_Header, PBHeaderBuilder> {
    public String bname;

    public String version;

    public ByteString protocolContent;

    public PBHeaderBuilder() {
    }

    public PBHeaderBuilder setBname(String bname) {
      this.bname = bname;
      return this;
    }

    public PBHeaderBuilder setVersion(String version) {
      this.version = version;
      return this;
    }

    public PBHeaderBuilder setProtocolContent(ByteString protocolContent) {
      this.protocolContent = protocolContent;
      return this;
    }

    @Override
    public PB_Header build() {
      return buildPBHeader();
    }

    public PB_Header buildPBHeader() {
      // Uses whatever was set, nulls included, together with the unknown fields gathered through
      // addUnknownField or addUnknownFields.
      return new PB_Header(bname, version, protocolContent, super.buildUnknownFields());
    }
  }

  private static final class PBHeaderAdapter extends ProtoAdapter<PB_Header> {
    PBHeaderAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, PB_Header.class);
    }

    @Override
    public int encodedSize(PB_Header value) {
      return computeSize(value);
    }

    public int computeSize(PB_Header value) {
      // Take bname "ab", no version and a 3-byte payload: the tag byte, the length byte and 2 make
      // 4, the version adds 0, and the payload adds 1 + 1 + 3 = 5, so 9 bytes plus any unknown
      // fields. This must match what encodeFields writes, because an enclosing message writes this
      // size as the length prefix.
      return (value.bname != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.bname) : 0)
              + (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.version) : 0)
              + (value.protocol_content != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.protocol_content) : 0)
              + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PB_Header value) throws IOException {
      encodeFields(writer, value);
    }

    public void encodeFields(ProtoWriter writer, PB_Header value) throws IOException {
      if(value.bname != null)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.bname);
      if(value.version != null)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version);
      if(value.protocol_content != null)
        ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.protocol_content);
      // Unknown fields are written last, after the known tags, wherever they stood in the input.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PB_Header decode(ProtoReader reader) throws IOException {
      return decodeFields(reader);
    }

    public PB_Header decodeFields(ProtoReader reader) throws IOException {
      PBHeaderBuilder builder = new PBHeaderBuilder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag appears twice, the setter keeps the last value, as protobuf does for a single
          // field.
          case 1: builder.setBname(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.setVersion(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.setProtocolContent(ProtoAdapter.BYTES.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.buildPBHeader();
    }

    @Override
    public PB_Header redact(PB_Header value) {
      return redactFields(value);
    }

    public PB_Header redactFields(PB_Header value) {
      PBHeaderBuilder builder = value.newBuilder();
      // Redaction keeps all three known fields and drops only the unknown ones.
      builder.clearUnknownFields();
      return builder.buildPBHeader();
    }
  }
}
