/* Plain stand-in for the visualization engine (com.qualara.vis): a table made from a visualization spec and its data,
 * which feeds the processors (drawing, hit-testing, picking, table export). */
package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.processors.table.TableLayer;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Map;

public interface Visualization {
    VisualizationSpecification getSpecification();

    /** Adds (or replaces, by name) a user data source and lays the table out again. */
    void addUserSource(Source source);

    Map<String, Source> getUserSources();

    /** Every case's value of a variable. */
    String[] getColumnAsString(Object variableId) throws VisualizationException;

    int getOutputWidth(FontRenderContext frc) throws VisualizationException;

    int getOutputHeight(FontRenderContext frc) throws VisualizationException;

    /** Sets the output size; 0 means the laid-out size. */
    void setOutputSize(int width, int height);

    void setRenderingHints(Map<?, ?> hints);

    BufferedImage makeImage() throws VisualizationException;

    void runProcessor(GraphicsProcessor processor) throws VisualizationException;

    void runProcessor(InformationProcessor processor) throws VisualizationException;

    void runProcessor(TableLayer processor) throws VisualizationException;
}
