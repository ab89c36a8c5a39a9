package com.calvovia.mmes.ui.main;

/**
 * @see Runnable
 */
class SelectRowTask implements Runnable {

	final MovingAverageFrame owner;
	
	/**
	 * Create a SelectRowTask Runnable.
	 * @param frame
	 */
	SelectRowTask(MovingAverageFrame frame) {
		this.owner = frame;
	}
		
	/**
	 * @see Runnable#run()
	 */
	public void run() {
		owner.table.changeSelection(owner.selectedRow, 0, false, false);
	}

}
