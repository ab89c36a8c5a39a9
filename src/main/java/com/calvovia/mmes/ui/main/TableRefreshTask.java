package com.calvovia.mmes.ui.main;

/**
 * @see Runnable
 */
class TableRefreshTask implements Runnable {

	final MovingAverageFrame owner;
	
	/**
	 * Create a TableRefreshTask Runnable.
	 * @param frame
	 */
	TableRefreshTask(MovingAverageFrame frame) {
		this.owner = frame;
	}
		
	/**
	 * @see Runnable#run()
	 */
	public void run() {
		owner.tableModel.fireTableDataChanged();	
	}

}
