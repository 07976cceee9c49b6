/*
 * Abstract factory that builds a SinkProducer from a RenderContext and a TaggedDispatcher.
 */
package render;

import app.dispatch.TaggedDispatcher;
import renderers.SinkProducer;

public abstract class SinkFactory {
    public abstract SinkProducer create(RenderContext renderContext, TaggedDispatcher taggedDispatcher);
}
