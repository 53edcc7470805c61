/* Replacement for the visualization library's checked exception (com.qualara.vis.exception). */
package com.qualara.vis.exception;

public class VisualizationException extends Exception {
    public VisualizationException(String message) {
        super(message);
    }

    public VisualizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
