/*
 * UIBridge that puts a BackgroundPainter on the station of one working area and passes the offered
 * paint through for every other station. add and remove do nothing, so only set has an effect.
 */
package com.calvovia.mmes;

import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.station.StationBackgroundComponent;
import bibliothek.gui.dock.util.BackgroundPaint;
import bibliothek.gui.dock.util.UIBridge;
import bibliothek.gui.dock.util.UIValue;

class WorkingAreaBackground implements UIBridge {
	
	final CWorkingArea area;
	final MainWindow frame;
	
	WorkingAreaBackground(MainWindow frame, CWorkingArea area) {
		this.frame = frame;
		this.area = area;
	}
	
	@Override
	public void add(String id, UIValue value) {
		// Intentionally empty
	}
	
	public void applyBackground(String id, BackgroundPaint paint, UIValue value) {
		// The cast expects each value to be a StationBackgroundComponent. Each set call for the
		// matching station creates a new BackgroundPainter.
		StationBackgroundComponent component = (StationBackgroundComponent)value;
		if (area.getStation() == component.getStation()) {
			value.set(new BackgroundPainter(frame));
		} else {
			value.set(paint);
		}
	}
	
	@Override
	public void remove(String id, UIValue value) {
		// Intentionally empty
	}
	
	@Override
	public void set(String id, Object object, UIValue value) {
		applyBackground(id, (BackgroundPaint)object, value);
	}
	
}
