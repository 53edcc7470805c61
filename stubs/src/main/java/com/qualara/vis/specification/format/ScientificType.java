/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): when numbers use scientific notation (useScientific). */
package com.qualara.vis.specification.format;

public enum ScientificType { TRUE, FALSE, WHEN_NEEDED }
