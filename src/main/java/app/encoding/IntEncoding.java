/*
 * Lists three integer encodings; ProtobufAnnotationImpl refers only to DEFAULT.
 */
package app.encoding;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED;
}
