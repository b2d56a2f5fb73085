package app.encoding;

/** The protobuf field annotation; ProtobufAnnotationImpl carries its tag. */
public @interface ProtobufAnnotation {
}
