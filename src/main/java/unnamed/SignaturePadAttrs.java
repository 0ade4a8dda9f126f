package unnamed;

/**
 * Indices into the {@link #SignaturePad} attribute array.
 */
public final class SignaturePadAttrs {
    /**
     * Each index must equal the position of its attribute id in the SignaturePad array below, so
     * reorder both together.
     */
    public static final int SignaturePad_clearOnDoubleClick = 0;

    public static final int SignaturePad_penColor = 1;

    public static final int SignaturePad_penMaxWidth = 2;

    public static final int SignaturePad_penMinWidth = 3;

    public static final int SignaturePad_velocityFilterWeight = 4;

    /**
     * Attribute resource ids of the SignaturePad styleable, in index order.
     */
    public static final int[] SignaturePad = {
        0x7f04009a,
        0x7f0401de,
        0x7f0401df,
        0x7f0401e0,
        0x7f0402b9
    };
}
