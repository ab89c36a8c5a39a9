package com.calvovia.mmes;

import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.broker2.TopicMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WindowMenuAction extends AbstractAction {
	
	final MainWindow frame;
	
	WindowMenuAction(MainWindow frame) {
		this.frame = frame;
	}

	@Override
    public void actionPerformed(ActionEvent evt) {
		// Rebuilds from scratch: two fixed items, a separator, then one item per stored connection
		// in store order. Each item reports to the frame, as the items built with the menu bar do.
		frame.favoritesMenu.removeAll();
		frame.favoritesMenu.add(frame.addFavoriteItem);
		frame.favoritesMenu.add(frame.organizeFavoritesItem);
		frame.favoritesMenu.addSeparator();
		ConnectionEntry[] list = frame.queueManagerStore.getFavorites();
		for (int x=0; x<list.length; x++) {
    		TopicMenuItem item = new TopicMenuItem(list[x], list[x].getBrokerName());
    		frame.favoritesMenu.add(item);
    		item.addActionListener(frame);
        }
	}
	
}
