/* Replacement for the visualization library's bad-parameter exception (com.qualara.vis.exception). */
package com.qualara.vis.exception;

public class BadParameterException extends VisualizationException {
    public BadParameterException(String message) {
        super(message);
    }

    public BadParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
