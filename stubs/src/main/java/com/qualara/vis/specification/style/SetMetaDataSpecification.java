/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): <setMetaData>,
   key/value pairs attached to the target's cells, stored as attributes "meta.<key>". */
package com.qualara.vis.specification.style;

public class SetMetaDataSpecification extends CellPropertySpecification {

    public void setMetaData(String key, Object value) {
        setAttr("meta." + key, value == null ? null : value.toString());
    }
}
