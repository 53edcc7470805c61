/* Replacement for the visualization library's specification model (com.qualara.vis.specification): a frame grouping other frames
   (the caption and footnote label frames). Element name "container". */
package com.qualara.vis.specification;

/** A frame holding frames. */
public class ContainerFrameSpecification extends FrameSpecification {
    public ContainerFrameSpecification() {
    }

    public void addFrame(FrameSpecification frame) {
        addChild(frame);
    }

    public ExtensionSpecification[] getExtensionSpecifications() {
        return children(ExtensionSpecification.class);
    }

    public void addExtension(ExtensionSpecification extension) {
        addChild(extension);
    }
}
