/*
 * Runtime instance of the ProtobufAnnotation annotation that carries only a tag, with the integer
 * encoding fixed at DEFAULT for equality, hashing and text form.
 */
package app.encoding;

import java.lang.annotation.Annotation;

public final class ProtobufAnnotationImpl implements ProtobufAnnotation {
    public final int tag;

    public ProtobufAnnotationImpl(int tag) {
        this.tag = tag;
    }

    public final Class<? extends Annotation> annotationType() {
        return ProtobufAnnotation.class;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProtobufAnnotationImpl)) {
            return false;
        }
        ProtobufAnnotation protobufAnnotation = (ProtobufAnnotation) obj;
        // Equality depends on the tag alone, since both sides' encoding is DEFAULT.
        return this.tag == ((ProtobufAnnotationImpl) protobufAnnotation).tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
    }

    public final int hashCode() {
        // Tag 5 hashes as (5 ^ 0xde0d66) plus a term from DEFAULT's hash, so equal tags give equal
        // hashes.
        return (this.tag ^ 0xde0d66) + (IntEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
    }

    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
    }
}
