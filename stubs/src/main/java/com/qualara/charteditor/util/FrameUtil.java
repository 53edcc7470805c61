/* Plain stand-in for the chart editor's frame helpers (com.qualara.charteditor.util.FrameUtil): location
 * specifications of frames. */
package com.qualara.charteditor.util;

import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

public class FrameUtil {
    /** A new location of the part, fixed at the value (e.g. "20px", "0%"). */
    public static LocationSpecification createFixedLocationSpec(LocationPartType part, String value) {
        LocationSpecification location = new LocationSpecification(part);
        location.setFixedValue(new Length(value));
        return location;
    }

    /** The frame's location of the part, or null. */
    public static LocationSpecification getLocationByPart(FrameSpecification frame, LocationPartType part) {
        return frame == null ? null : frame.getLocation(part);
    }
}
