/*
 * Base class for outputs. Subclasses must supply open and createState. By default write, reset and
 * bind do nothing and onEvent returns false. isTerminal is true only for instances of
 * TextRenderer.
 */
package render;

import bindings.RenderBinding;
import events.RenderEvent;
import renderers.RenderSession;
import renderers.TextRenderer;

public abstract class OutputSink {
    public void write(CharSequence charSequence) {
    }

    public boolean isTerminal() {
        return this instanceof TextRenderer;
    }

    public abstract RenderSession open(RenderContext renderContext);

    public boolean onEvent(RenderEvent renderEvent) {
        return false;
    }

    public abstract RenderEvent createState();

    public void reset() {
    }

    public void bind(RenderBinding renderBinding) {
    }
}
