/* Plain stand-in for the chart editor's extension store (com.qualara.charteditor.util.ExtensionResolver): keeps
 * lists of specifications by name (e.g. the title frames) in an <extension> of the visualization, as their ids. */
package com.qualara.charteditor.util;

import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.LinkedList;

public class ExtensionResolver {
    /** Records the specification under the name; add = append to the list, else replace it. */
    public static void putSpecInExtension(VisualizationSpecification vis, Specification spec, String name, boolean add) {
        ExtensionSpecification[] extensions = vis.getExtensionSpecifications();
        ExtensionSpecification ext;
        if (extensions.length > 0) {
            ext = extensions[0];
        } else {
            ext = new ExtensionSpecification();
            vis.addChild(ext);
        }
        String ids = ext.get(name);
        ext.put(name, add && ids != null && !ids.isEmpty() ? ids + ";" + spec.getId() : spec.getId());
    }

    /** The specifications recorded under the name that are still in the visualization, in order. */
    public static LinkedList<Specification> findTheSpecs(VisualizationSpecification vis, String name) {
        LinkedList<Specification> specs = new LinkedList<Specification>();
        for (ExtensionSpecification ext : vis.getExtensionSpecifications()) {
            String ids = ext.get(name);
            for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(";")) {
                Specification spec = vis.getSpecification(id);
                if (spec != null) {
                    specs.add(spec);
                }
            }
        }
        return specs;
    }
}
