/*
 * ImageObserver that passes every imageUpdate call unchanged to the wrapped observer and returns
 * its answer; BackgroundPainter compares the wrapped field to decide whether to reuse a wrapper.
 */
package com.calvovia.mmes;

import java.awt.Image;
import java.awt.image.ImageObserver;

class ImageObserverWrapper implements ImageObserver {
	
	ImageObserver wrapped;
	
	public ImageObserverWrapper(ImageObserver o) {
		wrapped = o;
	}
	
	@Override
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		return wrapped.imageUpdate(img, flags, x, y, w, h);
	}
	
}
