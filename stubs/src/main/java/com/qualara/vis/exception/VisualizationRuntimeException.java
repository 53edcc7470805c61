/* Replacement for the visualization library's unchecked exception (com.qualara.vis.exception). */
package com.qualara.vis.exception;

public class VisualizationRuntimeException extends RuntimeException {
    public VisualizationRuntimeException(String message) {
        super(message);
    }

    public VisualizationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
