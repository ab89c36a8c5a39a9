package com.calvovia.mmes;

import com.calvovia.mmes.export.TopicReportWriter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

class RunSelectedAction extends AbstractAction {
	
	final MessagePanel owner;
	
	RunSelectedAction(MessagePanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Selected rows are view positions; getMessageIndex turns each into the message index the
		// writer receives, in selection order.
		final int[] rows = owner.table.getSelectedRows();

		final ArrayList indexList = new ArrayList ();
		for (int i=0; i<rows.length; i++) {
			final int row = rows[i];
			indexList.add(owner.tableModel.getMessage(row));
        }

		// An empty selection still starts the writer with an empty list; reportDialog is cleared
		// without waiting for it.
		new TopicReportWriter(owner.profile, owner.topicInfo, indexList, owner.reportDialog.buildReportRequest(), 
			owner.bundle, owner.frame).start();
		owner.reportDialog = null;
	}

}
