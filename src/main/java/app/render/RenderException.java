/*
 * Checked exception for rendering failures, carrying a message and optionally a cause.
 */
package app.render;

public class RenderException extends Exception {
    public RenderException(String detailMessage) {
        super(detailMessage);
    }

    public RenderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
