/*
 * Paints the dock background, then draws frame.backgroundImage 25 pixels from the top. An image
 * wider than the painted component is scaled down to fit; a narrower one is centred at its natural
 * size. The observer passed to drawImage comes from a cache keyed by BackgroundComponent, so
 * repeated paints reuse one wrapper. install and uninstall do nothing.
 */
package com.calvovia.mmes;

import bibliothek.gui.dock.util.BackgroundComponent;
import bibliothek.gui.dock.util.BackgroundPaint;
import bibliothek.gui.dock.util.PaintableComponent;

import com.calvovia.common.gui.util.DebugLog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
class BackgroundPainter implements BackgroundPaint {
	
	/**
	 * Maps each BackgroundComponent to its ImageObserverWrapper; entries are replaced but never
	 * removed.
	 */
	private Map cache;
	final MainWindow frame;
	
	BackgroundPainter(MainWindow frame) {
		this.frame = frame;
		cache = new HashMap();
	}
	
	@Override
	public void install(BackgroundComponent comp) {
	}
	
	@Override
	public void uninstall(BackgroundComponent comp) {
	}
	
	@Override
	public void paint(BackgroundComponent comp, PaintableComponent paintable, Graphics g) {
		paintable.paintBackground(g);

		Component cmp = paintable.getComponent();
		int x;
		
		/* If the background image is wider than the Working Area, let's resize the image */
		if (frame.backgroundImage.getWidth(null) > cmp.getWidth()) {
		
			// Leaves a 5-pixel margin on each side and keeps the aspect ratio: an 800x400 image in
			// a 600-wide component becomes 590x295, since 590*400/800 = 295. A component 10 pixels
			// wide or less gives a non-positive width, and the BufferedImage constructor then
			// throws into the catch below.
			int newWidth = cmp.getWidth() - 10;
			int newHeight = (newWidth * frame.backgroundImage.getHeight(null)) / frame.backgroundImage.getWidth(null);
	
			try {
				// The cast expects backgroundImage to be a BufferedImage; any exception here, a
				// failed cast included, is only logged, and that paint draws no image.
				BufferedImage scaled = scaleImage((BufferedImage) frame.backgroundImage, newWidth, newHeight);
	
				// this draws in the upper left
				g.drawImage(scaled, 5, 25, imageObserverFor(comp, cmp));
			}
			catch (Exception e) {
				DebugLog.log( "Exception: " + e.getMessage());
			}
			
		} else {
			// this draws the backgroundImage in the upper center
			x = (cmp.getWidth() - frame.backgroundImage.getWidth(null)) / 2;
			// For example, a 300-wide image in an 800-wide component starts at x = (800 - 300) / 2
			// = 250.
			g.drawImage(frame.backgroundImage, x, 25, imageObserverFor(comp, cmp));
		}
	}
	
	/**
	 * Redraws the whole source into a new RGB image of the requested size; a new image is built on
	 * every paint that needs scaling.
	 */
	private BufferedImage scaleImage(BufferedImage bi, int width, int height) {
		BufferedImage newImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = newImg.createGraphics();
		
		g.drawImage(bi, 0, 0, width, height, null);
		g.dispose();
		
		return newImg;
	}
	
	// Reuses one observer per background component as long as it wraps the same painted component
	private ImageObserverWrapper imageObserverFor(BackgroundComponent comp, Component paintable) {
		ImageObserverWrapper wrapper = (ImageObserverWrapper)cache.get(comp);
		if ((wrapper == null) || (wrapper.wrapped != paintable)) {
			wrapper = new ImageObserverWrapper(paintable);
			cache.put(comp, wrapper);
		}
		return wrapper;
	}
	
}
