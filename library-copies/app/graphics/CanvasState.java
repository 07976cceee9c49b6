package app.graphics;

import android.graphics.Canvas;

public final class CanvasState implements Cloneable
{
	/**
	 * The state this copy was made from, so restoring can step back one level; null for the root
	 * state.
	 */
	public final CanvasState parent;
	public final Canvas canvas;

	/**
	 * -1 means the canvas was never saved for this state.
	 */
	public int saveCount = -1;
	public double scaleX;
	public double scaleY;

	public CanvasState(final CanvasState parent, final Canvas canvas)
	{
		this.parent = parent;
		this.canvas = canvas;
		this.scaleX = this.scaleY = 1d;
	}

	@Override
	public CanvasState clone()
	{
		// The copy links back to this state as its parent rather than sharing this state's parent.
		final CanvasState state = new CanvasState(this, this.canvas);

		state.scaleX = this.scaleX;
		state.scaleY = this.scaleY;
		// the copy saves the canvas at once and keeps the returned save count
		state.saveCount = this.canvas.save();

		return state;
	}
}
