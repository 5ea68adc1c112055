/*
 * A single-method contract for objects that draw themselves onto a given Canvas.
 */
package com.prirorel.alabbaslivewallpaper;

import android.graphics.Canvas;

public interface Renderable {
	public void render( Canvas canvas );
}
